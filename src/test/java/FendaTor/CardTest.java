/*
 * Drives each card family through detect, ID, key load, block writes and reads, value operations
 * and halt, checking every return code and the bytes read back. One device process and one open
 * port serve the whole class, so the card memory the process keeps is shared by every test in it.
 * The S70 and Ultralight tests also check that out-of-range sectors, blocks and pages give -200
 * before anything is sent.
 */
package FendaTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The S50, S70, Ultralight and CPU card calls against stubs/card_device.py. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * The device process is given this UID as 12345678, and every GetCardID call must return these
     * four bytes.
     */
    private static final byte[] UID = {0x12, 0x34, 0x56, 0x78};
    private static CardDevice device;
    /**
     * The library fills record[0] with its text record of the exchange, which begins with the TX
     * frame.
     */
    private final String[] record = new String[1];

    /**
     * Runs once for the class, and the port stays open across all its tests, so the card calls
     * below never open anything themselves.
     */
    @BeforeClass
    public static void open() throws Exception {
        device = new CardDevice("--uid", "12345678");
        K720_Serial.K720_CommOpen(device.path);
    }

    @AfterClass
    public static void close() throws InterruptedException {
        K720_Serial.K720_CommClose();
        device.stop();
    }

    /**
     * Gives sixteen distinct bytes per seed, byte i being seed + 7·i truncated to a byte; block(1)
     * starts 1, 8, 15, so a read of the wrong block does not match.
     */
    private static byte[] block(int seed) {
        byte[] data = new byte[16];
        for (int i = 0; i < 16; i++)
            data[i] = (byte) (seed + i * 7);
        return data;
    }

    /** A little-endian 4-byte amount, as the device takes it. */
    private static byte[] amount(int value) {
        // Lowest byte first: amount(1000) gives E8 03 00 00, and amount(~100) gives the two's
        // complement of 101, which is 9B FF FF FF.
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    @Test
    public void s50CardWorksThroughEveryCall() {
        byte[] id = new byte[4];
        assertEquals(0, K720_Serial.K720_S50DetectCard((byte) 0, record));
        assertEquals(0, K720_Serial.K720_S50GetCardID((byte) 0, id, record));
        assertArrayEquals(UID, id);
        byte[] key = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        assertEquals(0, K720_Serial.K720_S50LoadSecKey((byte) 0, (byte) 1, (byte) 0x30, key, record));

        byte[] read = new byte[16];
        assertEquals(0, K720_Serial.K720_S50WriteBlock((byte) 0, (byte) 1, (byte) 1, block(1), record));
        assertEquals(0, K720_Serial.K720_S50WriteBlock((byte) 0, (byte) 15, (byte) 2, block(2), record));
        assertEquals(0, K720_Serial.K720_S50ReadBlock((byte) 0, (byte) 1, (byte) 1, read, record));
        assertArrayEquals(block(1), read);
        assertEquals(0, K720_Serial.K720_S50ReadBlock((byte) 0, (byte) 15, (byte) 2, read, record));
        assertArrayEquals(block(2), read);

        // Sector 2 block 0 becomes a value block, and 1000 + 300 − 1200 leaves 100, which the read
        // below checks.
        assertEquals(0, K720_Serial.K720_S50InitValue((byte) 0, (byte) 2, (byte) 0, amount(1000), record));
        assertEquals(0, K720_Serial.K720_S50Increment((byte) 0, (byte) 2, (byte) 0, amount(300), record));
        assertEquals(0, K720_Serial.K720_S50Decrement((byte) 0, (byte) 2, (byte) 0, amount(1200), record));
        assertEquals(0, K720_Serial.K720_S50ReadBlock((byte) 0, (byte) 2, (byte) 0, read, record));
        // The value block holds the value, its bitwise inverse and the value again, in bytes 0 to
        // 11.
        assertArrayEquals(amount(100), Arrays.copyOfRange(read, 0, 4));
        assertArrayEquals(amount(~100), Arrays.copyOfRange(read, 4, 8));
        assertArrayEquals(amount(100), Arrays.copyOfRange(read, 8, 12));
        // Bytes 12 to 15 hold the block's absolute address and its inverse, twice; sector 2 block
        // 0 is 2·4 + 0 = 8.
        assertArrayEquals(new byte[] {8, ~8, 8, ~8}, Arrays.copyOfRange(read, 12, 16));
        assertEquals(0, K720_Serial.K720_S50Halt((byte) 0, record));
    }

    @Test
    public void s50IncrementOfPlainDataReturnsTheDevicesCode() {
        assertEquals(0, K720_Serial.K720_S50WriteBlock((byte) 0, (byte) 3, (byte) 1, block(3), record));
        // Sector 1 block 3 holds block(3) rather than a value layout, so the device refuses the
        // increment and its own code 73 is what the call returns.
        int code = K720_Serial.K720_S50Increment((byte) 0, (byte) 3, (byte) 1, amount(1), record);
        assertEquals(73, code);
        assertEquals("Increase Value Failed", K720_Serial.ErrorCode(code, 1));
    }

    @Test
    public void s70CardWorksInSmallAndLargeSectors() {
        byte[] id = new byte[4];
        assertEquals(0, K720_Serial.K720_S70DetectCard((byte) 0, record));
        assertEquals(0, K720_Serial.K720_S70GetCardID((byte) 0, id, record));
        assertArrayEquals(UID, id);
        byte[] key = new byte[6];
        assertEquals(0, K720_Serial.K720_S70LoadSecKey((byte) 0, (byte) 33, (byte) 0x30, key, record));

        byte[] read = new byte[16];
        assertEquals(0, K720_Serial.K720_S70WriteBlock((byte) 0, (byte) 5, (byte) 2, block(5), record));
        assertEquals(0, K720_Serial.K720_S70WriteBlock((byte) 0, (byte) 33, (byte) 15, block(33), record));
        // The write frame carries 9F because S70 sector 33 lies past the 32 four-block sectors and
        // has 16 blocks, so its block 15 is 32·4 + 16 + 15 = 159.
        assertTrue(record[0].startsWith("TX: 02303000133C349F"));
        assertEquals(0, K720_Serial.K720_S70ReadBlock((byte) 0, (byte) 5, (byte) 2, read, record));
        assertArrayEquals(block(5), read);
        assertEquals(0, K720_Serial.K720_S70ReadBlock((byte) 0, (byte) 33, (byte) 15, read, record));
        assertArrayEquals(block(33), read);
        // The S50 card is apart: its block 0x9F is still empty.
        assertEquals(0, K720_Serial.K720_S50ReadBlock((byte) 0, (byte) 39, (byte) 3, read, record));
        // On the S50, sector 39 block 3 is 39·4 + 3 = 159 as well, and no test here writes it, so
        // it reads as sixteen zeros.
        assertArrayEquals(new byte[16], read);

        // Sector 39 block 15 is a large-sector block, and −5 + 70000 − 5 = 69990 checks both a
        // negative start and an amount above 16 bits.
        assertEquals(0, K720_Serial.K720_S70InitValue((byte) 0, (byte) 39, (byte) 15, amount(-5), record));
        assertEquals(0, K720_Serial.K720_S70Increment((byte) 0, (byte) 39, (byte) 15, amount(70000), record));
        assertEquals(0, K720_Serial.K720_S70Decrement((byte) 0, (byte) 39, (byte) 15, amount(5), record));
        assertEquals(0, K720_Serial.K720_S70ReadBlock((byte) 0, (byte) 39, (byte) 15, read, record));
        assertArrayEquals(amount(69990), Arrays.copyOfRange(read, 0, 4));
        assertEquals(0, K720_Serial.K720_S70Halt((byte) 0, record));
    }

    @Test
    public void s70RefusesBlocksOutsideTheSectorBeforeSending() {
        String[] untouched = {"before"};
        byte[] data = new byte[16];
        // Sector 5 has four blocks, so block 4 is out of range, and sector 40 is past the last
        // sector, 39; record staying "before" shows each call returned before any exchange.
        assertEquals(-200, K720_Serial.K720_S70ReadBlock((byte) 0, (byte) 5, (byte) 4, data, untouched));
        assertEquals(-200, K720_Serial.K720_S70WriteBlock((byte) 0, (byte) 40, (byte) 0, data, untouched));
        assertEquals(-200, K720_Serial.K720_S70InitValue((byte) 0, (byte) 5, (byte) 4, data, untouched));
        assertEquals(-200, K720_Serial.K720_S70Increment((byte) 0, (byte) 40, (byte) 0, data, untouched));
        assertEquals("before", untouched[0]);
    }

    @Test
    public void ultralightCardWorksThroughEveryCall() {
        byte[] id = new byte[4];
        byte[] read = new byte[16];
        assertEquals(0, K720_Serial.K720_ULDetectCard((byte) 0, record));
        assertEquals(0, K720_Serial.K720_ULGetCardID((byte) 0, id, record));
        assertArrayEquals(UID, id);
        assertEquals(0, K720_Serial.K720_ULWriteBlock((byte) 0, (byte) 15, block(9), record));
        assertEquals(0, K720_Serial.K720_ULReadBlock((byte) 0, (byte) 15, read, record));
        assertArrayEquals(block(9), read);
        assertEquals(0, K720_Serial.K720_ULHalt((byte) 0, record));
        // Page 15 works above while page 16 gives -200, so 15 is the last page the library
        // accepts.
        assertEquals(-200, K720_Serial.K720_ULReadBlock((byte) 0, (byte) 16, read, record));
    }

    @Test
    public void cpuCardGivesItsAtrAndAnswersAnApdu() {
        byte[] atr = new byte[8];
        assertEquals(0, K720_Serial.K720_CPUCardPowerOn((byte) 0, atr, record));
        // Four ATR bytes come back, and the rest of the eight-byte buffer is still zero.
        assertArrayEquals(new byte[] {0x3B, 0x02, 0x14, 0x50, 0, 0, 0, 0}, atr);

        byte[] apdu = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};
        byte[] rch = new byte[1];
        byte[] answer = new byte[16];
        int[] length = new int[1];
        // 5 is the APDU length; rch[0] is expected to equal the 0x30 passed in, and length[0]
        // gives the answer's byte count.
        assertEquals(0, K720_Serial.K720_CPUAPDU((byte) 0, (byte) 0x30, 5, apdu, rch, answer, length, record));
        assertEquals(0x30, rch[0]);
        assertEquals(7, length[0]);
        // The device answers with the five command bytes followed by 90 00, which is 5 + 2 = 7
        // bytes.
        assertArrayEquals(new byte[] {0x00, (byte) 0x84, 0x00, 0x00, 0x08, (byte) 0x90, 0x00},
                Arrays.copyOf(answer, 7));
    }
}
