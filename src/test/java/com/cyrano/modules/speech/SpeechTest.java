/*
 * Tests that the speech module returns recognised text to its JavaScript callback. JSON chunks,
 * each holding a sequence number sn and its words, are given to j_2.hear, and the arguments of
 * each callback are recorded as one string.
 */
package com.cyrano.modules.speech;

import static org.junit.Assert.assertEquals;

import com.cyrano.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import j.j.a.j_2;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    private static String chunk(int sn, String... words) {
        StringBuilder ws = new StringBuilder();
        for (String word : words) {
            ws.append(ws.length() == 0 ? "" : ",").append("{\"cw\":[{\"w\":\"").append(word).append("\"}]}");
        }
        return "{\"sn\":" + sn + ",\"ws\":[" + ws + "]}";
    }

    @Test
    public void startSpeechInvokesTheJsCallbackOnceWithTheWholeText() throws Exception {
        SpeechModule speech = new Host(null).module("SpeechModule");
        List<String> js = new ArrayList<>();
        speech.autoInit();
        j_2.hear(List.of(chunk(1, "明天", "送货"), chunk(2, "到店")));
        speech.startSpeech(false, args -> js.add(Arrays.toString(args)));
        speech.stopSpeech();
        // There is only one callback, after stopSpeech: success, with the words of both chunks
        // joined in sn order without separators.
        assertEquals(List.of("[true, 明天送货到店]"), js);

        Field initialised = j_2.class.getDeclaredField("initialised");
        initialised.setAccessible(true);
        // Once the static initialised flag is cleared by reflection, startSpeech is expected to
        // answer false with the failure text holding code 21001.
        initialised.setBoolean(null, false);
        js.clear();
        speech.startSpeech(false, args -> js.add(Arrays.toString(args)));
        assertEquals(List.of("[false, 初始化失败，错误码：21001]"), js);
    }

    @Test
    public void aRepeatedSnReplacesItsChunkInPlace() {
        SpeechModule speech = new Host(null).module("SpeechModule");
        List<String> js = new ArrayList<>();
        speech.autoInit();
        j_2.hear(List.of(chunk(1, "两"), chunk(2, "箱"), chunk(1, "三")));
        speech.startSpeech(true, args -> js.add(Arrays.toString(args)));
        // Chunk sn 1 arrives again after sn 2, and the last result puts its new word first instead
        // of appending it.
        assertEquals("[true, 三箱]", js.get(js.size() - 1));
    }
}
