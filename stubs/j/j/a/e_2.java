// Stand-in for the speech SDK's error, under the short name SpeechModule calls (j.j.a.e_2):
// c(withCode) is its description, with the code appended when asked.
package j.j.a;

public class e_2 {

    private final int code;

    public e_2(int code) {
        this.code = code;
    }

    public String c(boolean withCode) {
        return "识别失败" + (withCode ? "(错误码:" + code + ")" : "");
    }
}
