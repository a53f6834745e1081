/*
 * Runs the library as an app would, against whatever port -Dport names. For each call it prints
 * the code, the code's English text, the exchange record and the result. Nothing is asserted, so
 * the test only shows the output.
 */
package FendaTor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example, run as an app would run it, on the port given by -Dport:
 * python3 stubs/card_device.py /tmp/card0 &
 * mvn -q test -Dtest=Example -Dport=/tmp/card0
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private static void show(String call, int code, String[] record, String result) {
        System.out.println(call + " -> " + code + " (" + K720_Serial.ErrorCode(code, 1) + ") " + result);
        // Uses print rather than println because the record already ends each frame with CR LF.
        System.out.print(record[0]);
    }

    @Test
    public void run() {
        // Starts as an empty string so that the first show, after GetDllVersion, which never
        // receives the record, prints nothing instead of null.
        String[] record = {""};
        K720_Serial.CopyContext(RuntimeEnvironment.getApplication());
        K720_Serial.K720_CommOpen(System.getProperty("port"));

        String[] dll = new String[1];
        show("K720_GetDllVersion", K720_Serial.K720_GetDllVersion(dll), record, dll[0]);
        byte[] version = new byte[40];
        show("K720_GetVersion", K720_Serial.K720_GetVersion((byte) 0, version, record), record,
                K720_Serial.ByteToString(version, 40).trim());
        byte[] state = new byte[3];
        show("K720_Query", K720_Serial.K720_Query((byte) 0, state, record), record,
                K720_Serial.ByteArrayToString(state, 3));
        byte[] id = new byte[4];
        show("K720_S50GetCardID", K720_Serial.K720_S50GetCardID((byte) 0, id, record), record,
                K720_Serial.ByteArrayToString(id, 4));
        // This text is exactly sixteen ASCII bytes, one full block.
        byte[] data = "K720 block data!".getBytes();
        show("K720_S50WriteBlock", K720_Serial.K720_S50WriteBlock((byte) 0, (byte) 1, (byte) 2, data, record),
                record, K720_Serial.ByteArrayToString(data, 16));
        byte[] read = new byte[16];
        show("K720_S50ReadBlock", K720_Serial.K720_S50ReadBlock((byte) 0, (byte) 1, (byte) 2, read, record),
                record, K720_Serial.ByteArrayToString(read, 16));

        K720_Serial.K720_CommClose();
    }
}
