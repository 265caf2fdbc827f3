// Stand-in for the Bluetooth printer SDK's PrinterPort (the files name it under
// printer.sdk.bluetooth.port and printer.sdk.core.port; this one class serves both). It plays the
// printer: connect() succeeds with a device this phone is paired with (bonded) and fails with any
// other, and the Handler it was given hears 101 (connected), 102 (connection failed), or 103 when
// a connection ends. What it is sent while connected lands, encoded in its charset, on one paper
// roll that a run reads back with readBack().
package printer.sdk.bluetooth.port;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.nio.charset.Charset;

public class PrinterPort {

    public static final int CONNECTED = 101;
    public static final int CONNECT_FAILED = 102;
    public static final int DISCONNECTED = 103;

    /** The paper: text as it prints in its charset, and each command as its bytes in hex, like <1B 40>. */
    private static final StringBuilder PAPER = new StringBuilder();

    private final BluetoothDevice device;
    private final Handler handler;
    private volatile boolean connected = false;
    private volatile String charsetName = "GBK";

    public PrinterPort(Context context, BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    public void connect() {
        connected = device.getBondState() == BluetoothDevice.BOND_BONDED;
        handler.obtainMessage(connected ? CONNECTED : CONNECT_FAILED).sendToTarget();
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            handler.obtainMessage(DISCONNECTED).sendToTarget();
        }
    }

    public String getCharsetName() {
        return charsetName;
    }

    /**
     * Its caller hands it the receipt's charset name ("设置字符集编码"): the text that follows is
     * encoded in that charset.
     */
    public void printLine(String charsetName) {
        this.charsetName = Charset.forName(charsetName).name();
    }

    public void printText(String text) {
        Charset charset = Charset.forName(charsetName);
        // What the printer can show: characters outside the charset come out as '?'.
        write(new String(text.getBytes(charset), charset));
    }

    public void sendBytes(byte[] bytes) {
        StringBuilder command = new StringBuilder("<");
        for (int i = 0; i < bytes.length; i++) {
            command.append(i == 0 ? "" : " ").append(String.format("%02X", bytes[i] & 0xFF));
        }
        write(command.append('>').toString());
    }

    private void write(String printed) {
        if (connected) {
            synchronized (PAPER) {
                PAPER.append(printed);
            }
        }
    }

    /** What was printed since the last call, and tears it off. */
    public static String readBack() {
        synchronized (PAPER) {
            String printed = PAPER.toString();
            PAPER.setLength(0);
            return printed;
        }
    }
}
