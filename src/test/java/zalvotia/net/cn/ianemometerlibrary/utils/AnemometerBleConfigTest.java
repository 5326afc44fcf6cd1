/*
 * Plain JUnit tests of AnemometerBleConfig: initCmd command frames and handleBleData's decoding of
 * the meter's 14-byte display frames. frame() builds a frame from the names of lit segments and
 * indicators using the PINS table, and digits() turns a string into the segment names of
 * seven-segment digits at consecutive positions. decode() combines the two, so each test describes
 * a display by what is lit and checks the decoded AnemometerData.
 */
package zalvotia.net.cn.ianemometerlibrary.utils;

import static org.junit.Assert.*;
import static zalvotia.net.cn.ianemometerlibrary.utils.AnemometerBleConfig.*;

import java.util.Arrays;

import org.junit.Test;

import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;

public class AnemometerBleConfigTest {
    /**
     * One row for each of the 11 data bytes, naming its eight bits from the most significant; row
     * k is written to byte 11 - k, and "-" marks unused bits.
     */
    private static final String[] PINS = {"T12 T11 T10 T9 T4 T3 T2 T1", "T5 T6 T7 T8 S1 S2 S3 S4",
            "A5 F5 E5 MAX AVG G1 MIN S5", "B5 G5 C5 D5 B1 - C1 -", "A6 F6 E6 WIND A2 F2 E2 -",
            "B6 G6 C6 D6 B2 G2 C2 D2", "A7 F7 E7 CHILL A3 F3 E3 BACKLIGHT", "B7 G7 C7 D7 B3 G3 C3 D3",
            "A8 F8 E8 DP A4 F4 E4 P1", "B8 G8 C8 D8 B4 G4 C4 D4", "H6 H5 H4 H3 H2 H1 C F"};
    /**
     * Segments lit for the digits 0 through 9, by index.
     */
    private static final String[] SEGS = {"ABCDEF", "BC", "ABDEG", "ABCDG", "BCFG", "ACDFG", "ACDEFG", "ABC", "ABCDEFG", "ABCDFG"};

    private static byte[] frame(String lit) {
        byte[] f = new byte[14];
        f[0] = (byte) 0xA5;
        f[13] = (byte) 0xAA;
        for (String name : lit.trim().split(" +")) {
            for (int k = 0; k < 11; k++) {
                int bit = Arrays.asList(PINS[k].split(" ")).indexOf(name);
                // A name's index in its row gives the bit counted from the top: "T1" is last in
                // row 0, so byte 11 gets 0x80 >> 7 = 0x01.
                if (bit >= 0) f[11 - k] |= 0x80 >> bit;
            }
        }
        // The checksum is the sum of bytes 0 to 11, kept to one byte as the byte addition wraps.
        for (int i = 0; i < 12; i++) f[12] += f[i];
        return f;
    }

    private static String digits(String text, int pos) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // 'L' lights D, E and F; a space lights nothing but still takes a position. For
            // example digits("12", 6) gives " B6 C6 A7 B7 D7 E7 G7".
            String segs = c == 'L' ? "DEF" : c == ' ' ? "" : SEGS[c - '0'];
            for (char s : segs.toCharArray()) sb.append(' ').append(s).append(pos);
            pos++;
        }
        return sb.toString();
    }

    private static AnemometerData decode(String lit) {
        return handleBleData(frame(lit));
    }

    @Test // Command frames B5 key sum BB, sum kept to one byte
    public void commandFrames() {
        for (byte key : new byte[]{CHANGE_MAX_MIN, CHANGE_WIND_UNIT, GET_AVG, CHANGE_TEMP_UNIT, CONTROL_BACK_LIGHT, POWER_OFF, POWER_ON, 0x60}) {
            // The sum wraps to a byte: for key 0x60, 0xB5 + 0x60 = 0x115, which becomes 0x15.
            assertArrayEquals(new byte[]{(byte) 0xB5, key, (byte) (0xB5 + key), (byte) 0xBB}, initCmd(key));
        }
    }

    @Test // Only 14-byte frames with start/end flags and a right checksum decode
    public void badFramesGiveNull() {
        byte[] ok = frame("T1 H5 C" + digits("12", 6));
        assertNotNull(handleBleData(ok));
        // One byte short or one byte over is refused.
        assertNull(handleBleData(Arrays.copyOf(ok, 13)));
        assertNull(handleBleData(Arrays.copyOf(ok, 15)));
        byte[] bad = ok.clone();
        bad[12]++;
        assertNull(handleBleData(bad));
        bad = ok.clone();
        bad[13] = (byte) 0xAB;
        assertNull(handleBleData(bad));
        bad = ok.clone();
        // A6 is one more than A5, so raising the checksum by one keeps it right and only the start
        // flag makes the frame fail.
        bad[0] = (byte) 0xA6;
        bad[12]++;
        assertNull(handleBleData(bad));
        assertThrows(NullPointerException.class, () -> handleBleData(null));
    }

    @Test // Digits 0-9 and L, decimal points DP/P1, minus G1, blanks add nothing, time stamp
    public void digitsPointAndMinus() {
        // Positions 5 to 8 hold the wind digits and 1 to 4 the temperature digits; DP places the
        // wind's point before its last digit, giving "890.6".
        AnemometerData d = decode("DP P1" + digits("8906", 5) + digits("1234", 1));
        assertEquals("890.6", d.getWindValue());
        assertEquals("123.4", d.getTempValue());
        assertTrue(d.getTime().matches("\\d\\d:\\d\\d:\\d\\d"));
        // Blank positions add nothing, so " 57L" reads "57L"; G1 gives the temperature a minus,
        // and with P1 the point follows position 3, giving "-9.".
        d = decode("G1 P1" + digits(" 57L", 5) + digits("  9 ", 1));
        assertEquals("57L", d.getWindValue());
        assertEquals("-9.", d.getTempValue());
        // With no temperature digits lit the temperature text is empty.
        d = decode("DP" + digits("125", 6));
        assertEquals("12.5", d.getWindValue());
        assertEquals("", d.getTempValue());
        assertEquals("", decode("").getWindValue());
    }

    @Test // Units H1-H6 and C/F, MAX over MIN over AVG, 0 when none lit
    public void unitsAndModes() {
        for (int h = 1; h <= 6; h++) assertEquals(h, decode("H" + h).getWindUnit());
        // With two wind-unit marks lit, the decoded unit is the one named WIND_UNIT_MPH.
        assertEquals(AnemometerData.WIND_UNIT_MPH, decode("H6 H1").getWindUnit());
        assertEquals(AnemometerData.TEMP_UNIT_C, decode("C").getTempUnit());
        assertEquals(AnemometerData.TEMP_UNIT_F, decode("F").getTempUnit());
        // C wins when both temperature marks are lit.
        assertEquals(AnemometerData.TEMP_UNIT_C, decode("F C").getTempUnit());
        assertEquals(AnemometerData.WIND_VALUE_MAX, decode("MAX MIN AVG").getWindSpecialState());
        assertEquals(AnemometerData.WIND_VALUE_MIN, decode("MIN AVG").getWindSpecialState());
        assertEquals(AnemometerData.WIND_VALUE_AVG, decode("AVG").getWindSpecialState());
        AnemometerData none = decode("");
        assertEquals(0, none.getWindUnit() + none.getTempUnit() + none.getWindSpecialState());
    }

    @Test // Battery S4 > S3 > S2 > S1, S5 only alone; wind level is the highest bar
    public void batteryAndWindLevel() {
        // The highest of S1 to S4 sets the level, and S5 counts only when lit alone, as 5.
        assertEquals(4, decode("S1 S2 S3 S4 S5").getBatteryLevel());
        assertEquals(3, decode("S1 S3").getBatteryLevel());
        assertEquals(2, decode("S2 S5").getBatteryLevel());
        assertEquals(1, decode("S1 S5").getBatteryLevel());
        assertEquals(5, decode("S5").getBatteryLevel());
        assertEquals(0, decode("").getBatteryLevel());
        String bars = "";
        // Both a growing run of bars and a single bar give the number of the highest bar lit.
        for (int t = 1; t <= 12; t++) {
            bars += " T" + t;
            assertEquals(t, decode(bars).getWindLevel());
            assertEquals(t, decode("T" + t).getWindLevel());
        }
        assertEquals(0, decode("").getWindLevel());
    }

    @Test // WIND, CHILL and backlight indicators each read on their own
    public void indicatorFlags() {
        AnemometerData d = decode("WIND");
        assertTrue(d.isWindState() && !d.isChillState() && !d.isBackLight());
        d = decode("CHILL");
        assertTrue(!d.isWindState() && d.isChillState() && !d.isBackLight());
        d = decode("BACKLIGHT");
        assertTrue(!d.isWindState() && !d.isChillState() && d.isBackLight());
    }
}
