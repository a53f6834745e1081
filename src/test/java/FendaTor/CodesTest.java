/*
 * Checks the calls that work without an open port: the library version text, the code-to-text
 * table in both languages, and the address check that refuses an address before any exchange.
 */
package FendaTor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calls that need no device: the library version, the code texts, and the address rule. */
@RunWith(RobolectricTestRunner.class)
public class CodesTest {

    @Test
    public void dllVersion() {
        String[] version = new String[1];
        assertEquals(0, K720_Serial.K720_GetDllVersion(version));
        assertEquals("K720_Dll_Andriod_V1.0.0", version[0]);
    }

    @Test
    public void errorCodeChineseForFlagZeroEnglishOtherwise() {
        assertEquals("增值失败", K720_Serial.ErrorCode(73, 0));
        assertEquals("Increase Value Failed", K720_Serial.ErrorCode(73, 1));
        assertEquals("参数错误", K720_Serial.ErrorCode(-200, 0));
        // Any flag other than 0 gives English, as flag 2 shows here.
        assertEquals("Bad Parameter", K720_Serial.ErrorCode(-200, 2));
    }

    @Test
    public void errorCodePowerTextsMatchInBothLanguages() {
        assertEquals("电源错误，过高>13v", K720_Serial.ErrorCode(5, 0));
        assertEquals("Power Error, Vlotage is exceed 13V", K720_Serial.ErrorCode(5, 1));
        assertEquals("电源错误，过低<10v", K720_Serial.ErrorCode(6, 0));
        assertEquals("Power Error, Vlotage is less than 10V", K720_Serial.ErrorCode(6, 1));
        assertEquals("主电源过低或不存在", K720_Serial.ErrorCode(7, 0));
        assertEquals("Main Power is too low or absent", K720_Serial.ErrorCode(7, 1));
    }

    @Test
    public void errorCodeDefaultsForUnknownCode() {
        // Code 9 has no text, so Chinese gives an empty string and English gives a fixed default.
        assertEquals("", K720_Serial.ErrorCode(9, 0));
        assertEquals("Undefine Error Code", K720_Serial.ErrorCode(9, 1));
    }

    @Test
    public void addressAboveFifteenIsRefusedBeforeSending() {
        String[] record = {"before"};
        assertEquals(-200, K720_Serial.K720_S50DetectCard((byte) 16, record));
        assertEquals(-200, K720_Serial.K720_AutoTestMac((byte) 16, record));
        // The record is untouched, so neither call got as far as writing an exchange text.
        assertEquals("before", record[0]);
    }
}
