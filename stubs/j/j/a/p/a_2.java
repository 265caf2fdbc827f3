// Stand-in for the speech SDK's recognizer dialog, under the short names SpeechModule calls
// (j.j.a.p.a_2): built with an init listener, b(key, value) sets a parameter (null clears it),
// a(listener) sets its listener, show() runs a session and hands the listener what the run gave
// j_2 to recognise, dismiss() closes it. It draws no window.
package j.j.a.p;

import android.content.Context;

import j.j.a.c_2;
import j.j.a.e_2;
import j.j.a.j_2;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private final Map<String, String> parameters = new HashMap<>();
    private b_2 listener;

    public a_2(Context context, j.j.a.a_2 initListener) {
        initListener.a(j_2.initCode());
    }

    public void b(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public void show() {
        if (j_2.initCode() != 0) {
            listener.a(new e_2(j_2.initCode()));
            return;
        }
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
    }

    /** The session ended when show() handed its chunks over; nothing is left to close. */
    public void dismiss() {
    }
}
