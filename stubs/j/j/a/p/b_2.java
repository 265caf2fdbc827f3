// Stand-in for the speech SDK's recognizer dialog listener, under the short names SpeechModule
// calls (j.j.a.p.b_2): b(result, isLast) a result chunk, a(error) an error.
package j.j.a.p;

import j.j.a.c_2;
import j.j.a.e_2;

public interface b_2 {
    void b(c_2 result, boolean isLast);

    void a(e_2 error);
}
