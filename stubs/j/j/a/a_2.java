// Stand-in for the speech SDK's init listener, under the short name SpeechModule calls (j.j.a.a_2):
// a(code) hears 0 when the recognizer is ready, another code when it is not.
package j.j.a;

public interface a_2 {
    void a(int code);
}
