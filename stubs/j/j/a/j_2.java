// Stand-in for the speech SDK's utility, under the short name SpeechModule calls (j.j.a.j_2):
// k(context, "appid=...") sets the SDK up. The SDK listens to a microphone and a cloud service;
// here the run says what the next session recognises: result chunks (JSON), or an error code.
package j.j.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class j_2 {

    /** The code a recognizer reports while k has not been called. */
    public static final int NOT_INITIALISED = 21001;

    private static volatile boolean initialised = false;
    private static List<String> nextChunks = new ArrayList<>();
    private static int nextError = 0;

    public static j_2 k(Context context, String params) {
        initialised = true;
        return new j_2();
    }

    /** The next session recognises these chunks, in this order. */
    public static synchronized void hear(List<String> chunks) {
        nextChunks = new ArrayList<>(chunks);
        nextError = 0;
    }

    /** The next session ends in this error. */
    public static synchronized void fail(int errorCode) {
        nextChunks = new ArrayList<>();
        nextError = errorCode;
    }

    public static int initCode() {
        return initialised ? 0 : NOT_INITIALISED;
    }

    /** Hands one session's outcome to the listener's two ends, and clears it. */
    public static synchronized void recognise(ChunkSink sink) {
        if (nextError != 0) {
            sink.error(new e_2(nextError));
        } else {
            for (int i = 0; i < nextChunks.size(); i++) {
                sink.result(new c_2(nextChunks.get(i)), i == nextChunks.size() - 1);
            }
        }
        nextChunks = new ArrayList<>();
        nextError = 0;
    }

    /** Where a session's outcome goes: the recognizer's or the dialog's listener. */
    public interface ChunkSink {
        void result(c_2 result, boolean isLast);

        void error(e_2 error);
    }
}
