// Stand-in for the speech SDK's recognition result, under the short name SpeechModule calls
// (j.j.a.c_2): a() is the chunk's JSON, e.g. {"sn":1,"ls":false,"ws":[{"cw":[{"w":"你好"}]}]}.
package j.j.a;

public class c_2 {

    private final String json;

    public c_2(String json) {
        this.json = json;
    }

    public String a() {
        return json;
    }
}
