// Stand-in for the speech SDK's recognizer listener, under the short names SpeechModule calls
// (j.j.a.b_2): d() speech began, f() speech ended, b(result, isLast) a result chunk, a(error) an
// error, e(volume, data) the volume, c(...) other events.
package j.j.a;

import android.os.Bundle;

public interface b_2 {
    void d();

    void f();

    void b(c_2 result, boolean isLast);

    void a(e_2 error);

    void e(int volume, byte[] data);

    void c(int eventType, int arg1, int arg2, Bundle obj);
}
