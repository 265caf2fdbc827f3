// Stand-in for the speech SDK's recognizer, under the short names SpeechModule calls (j.j.a.g_2):
// i(context, initListener) creates it, d(key, value) sets a parameter (null clears it),
// l(listener) listens, m() stops listening, a() cancels the session. A session runs within l()
// and hands the listener what the run gave j_2 to recognise.
package j.j.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class g_2 {

    private final Map<String, String> parameters = new HashMap<>();

    public static g_2 i(Context context, a_2 initListener) {
        initListener.a(j_2.initCode());
        return new g_2();
    }

    public boolean d(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** Returns 0 when the session starts, or the error code that stopped it. */
    public int l(final b_2 listener) {
        if (j_2.initCode() != 0) {
            return j_2.initCode();
        }
        listener.d();
        listener.f();
        j_2.recognise(new j_2.ChunkSink() {
            @Override
            public void result(c_2 result, boolean isLast) {
                listener.b(result, isLast);
            }

            @Override
            public void error(e_2 error) {
                listener.a(error);
            }
        });
        return 0;
    }

    /** The session ended when l() handed its chunks over; nothing is left to stop. */
    public void m() {
    }

    public void a() {
    }
}
