/*
 * Covers opening and closing the port, logging to the app's files folder, timeouts and the
 * device-level calls, all against one device process started for the class. The port is opened
 * once in open() and shared by every test. Tests that close it reopen it before they end, so the
 * tests that follow still find it open in whatever order JUnit runs them.
 */
package FendaTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The port and device calls against stubs/card_device.py. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static CardDevice device;
    private final String[] record = new String[1];

    @BeforeClass
    public static void open() throws IOException {
        device = new CardDevice();
        K720_Serial.K720_CommOpen(device.path);
    }

    @AfterClass
    public static void close() throws InterruptedException {
        K720_Serial.K720_CommClose();
        device.stop();
    }

    /**
     * Linux only: returns true when any descriptor of this JVM links to the port, which shows
     * whether the library really holds it open or has released it.
     */
    private static boolean portInUse() throws IOException {
        // The path is resolved to its real target because the /proc fd links point at the real
        // file, not at the path that was given.
        Path tty = Paths.get(device.path).toRealPath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    if (Files.readSymbolicLink(fd).equals(tty))
                        return true;
                } catch (IOException gone) {
                    // the directory stream's own descriptor
                }
            }
        }
        return false;
    }

    @Test
    public void portOpensAtEitherRateClosesAndLogsToFilesFolder() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Once given the application context, the library also writes its log to log.txt in the
        // app's files folder, which the last assertions read.
        K720_Serial.CopyContext(app);
        assertEquals(0, K720_Serial.K720_CommClose());
        // CommClose returns 0 and no descriptor points at the port any more, so closing really
        // releases it.
        assertFalse(portInUse());

        assertEquals(0, K720_Serial.K720_CommOpen(device.path));
        assertEquals(0, K720_Serial.K720_Query((byte) 0, new byte[3], record));
        K720_Serial.K720_CommClose();
        // Reopening at 19200 after the plain open shows that both kinds of open work on the same
        // device.
        assertEquals(0, K720_Serial.K720_CommOpenWithBaud(device.path, 19200));
        assertTrue(portInUse());
        assertEquals(0, K720_Serial.K720_SensorQuery((byte) 0, new byte[4], record));

        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "log.txt").toPath()));
        assertTrue(log.contains("K720_CommOpenWithBaud(" + device.path + ", 19200)"));
        // The log keeps each call with its arguments and each frame in hex.
        assertTrue(log.contains("Send Data: 023030000241500312"));
        assertTrue(log.contains("Recv Data: 063030"));
    }

    @Test
    public void failedOpenIsReportedAndLeavesNoPort() {
        K720_Serial.K720_CommClose();
        // A path that does not exist gives -101, and the next call also gets -101 because no port
        // was left open.
        assertEquals(-101, K720_Serial.K720_CommOpen(device.path + "-missing"));
        assertEquals(-101, K720_Serial.K720_Query((byte) 0, new byte[3], record));
        // Reopens the real path so the other tests keep a working port.
        assertEquals(0, K720_Serial.K720_CommOpen(device.path));
    }

    @Test
    public void autoTestMacKeepsTheWholeExchange() {
        assertEquals(0, K720_Serial.K720_AutoTestMac((byte) 0, record));
        // The record holds every frame, each prefixed TX or RX and ended by CR LF: the command,
        // the device's reply, and a frame the library sends after that reply.
        assertEquals("TX: 023030000252530302\r\nRX: 063030\r\nTX: 053030\r\n", record[0]);
    }

    @Test
    public void getVersionReadsTheDeviceText() {
        byte[] version = new byte[40];
        assertEquals(0, K720_Serial.K720_GetVersion((byte) 0, version, record));
        assertEquals("K720 stand-in V1.0", K720_Serial.ByteToString(version, 18));
        // The text ends with a zero at byte 18, so ByteToString with 18 takes the text without the
        // terminator.
        assertEquals(0, version[18]);
    }

    @Test
    public void queriesReadTheStateBytes() {
        byte[] state = new byte[3];
        assertEquals(0, K720_Serial.K720_Query((byte) 0, state, record));
        assertArrayEquals(new byte[] {0x30, 0x31, 0x32}, state);
        byte[] sensors = new byte[4];
        assertEquals(0, K720_Serial.K720_SensorQuery((byte) 0, sensors, record));
        assertArrayEquals(new byte[] {0x30, 0x31, 0x32, 0x33}, sensors);
    }

    @Test
    public void sendCmdFramesTheCallersBytes() {
        assertEquals(0, K720_Serial.K720_SendCmd((byte) 0, new byte[] {'R', 'S'}, 2, record));
        // The two bytes R and S framed by SendCmd give the same first frame that AutoTestMac
        // sends.
        assertTrue(record[0].startsWith("TX: 023030000252530302\r\nRX: 063030\r\nTX: 053030"));
    }

    @Test
    public void noDeviceAtTheAddressTimesOut() {
        // No device sits at address 1, so the frame is still sent, as the record shows, and the
        // wait ends with -103.
        assertEquals(-103, K720_Serial.K720_Query((byte) 1, new byte[3], record));
        assertTrue(record[0].startsWith("TX: 023031"));
        // With the thread's interrupt flag set before the call, the call still ends in -103 rather
        // than throwing.
        Thread.currentThread().interrupt();
        assertEquals(-103, K720_Serial.K720_Query((byte) 1, new byte[3], record));
        // interrupted() confirms that the flag survived the call and also clears it, so it cannot
        // reach later tests.
        assertTrue(Thread.interrupted());
    }
}
