/*
 * Checks ParseData's static helpers against fixed byte inputs, one test per group; the tests share
 * no state, so their order does not matter.
 */
package zalvotia.net.cn.ianemometerlibrary.utils;

import static org.junit.Assert.*;
import static zalvotia.net.cn.ianemometerlibrary.utils.ParseData.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseDataTest {

    @Test // Unsigned hex without padding, bit strings, hex lists and padding
    public void hexAndBitStrings() {
        // The byte is read unsigned, so -1 gives FF, and 5 stays one digit; addZero is what pads
        // to two.
        assertEquals("FF", binaryToHex((byte) -1));
        assertEquals("5", binaryToHex((byte) 5));
        assertEquals("3A", binaryToHex((byte) 0x3A));
        assertEquals("10000001", byteToBit((byte) 0x81));
        assertEquals("00000000", byteToBit((byte) 0));
        // Here each byte gets two lowercase digits, followed by a space.
        assertEquals("0a ff ", byte2HexStr(new byte[]{10, -1}));
        assertEquals("", byte2HexStr(null));
        assertEquals("[1, AB]", getBroadInfo(new byte[]{1, (byte) 0xAB}));
        assertEquals("[]", getBroadInfo(new byte[0]));
        assertEquals("05", addZero("5"));
        assertEquals("12", addZero("12"));
    }

    @Test // Big-endian unsigned values (tenths in the array form) and half-open sub-arrays
    public void valuesAndSubBytes() {
        // High byte first: 0x012C = 1 * 256 + 44 = 300, which the array form divides to 30.0.
        assertEquals(30.0, getData(0, 1, new byte[]{1, 0x2C}), 0);
        assertEquals(6553.5, getData(2, 1, new byte[]{0, -1, -1}), 0);
        assertEquals(300, getData((byte) 1, (byte) 0x2C));
        assertEquals(65534, getData((byte) -1, (byte) -2));
        assertArrayEquals(new byte[]{2, 3}, subBytes(new byte[]{1, 2, 3, 4}, 1, 3));
        assertNull(subBytes(new byte[]{1, 2}, 0, 3));
    }

    @Test // Firmware version yyyy-MM-dd-X and reversed broadcast address
    public void versionAndAddress() {
        // Byte 1 is 0x3A: its high nibble 3 plus 2015 gives 2018 and its low nibble 10 the month;
        // then day 5 and byte 3 in hex.
        assertEquals("2018-10-05-B", getVersion(new byte[]{9, 0x3A, 5, 0x0B}, 1, 4));
        assertEquals("2015-01-31-FF", getVersion(new byte[]{1, 31, -1}, 0, 3));
        assertEquals("2015-10-01-0", getVersion(new byte[]{0x0A, 1, 0}, 0, 3));
        assertNull(getVersion(new byte[]{1}, 0, 3));
        // Bytes 2 to 7 come out last first; five bytes are too few and give null.
        assertEquals("AB:05:04:03:02:01", getBroadAddress(new byte[]{9, 9, 1, 2, 3, 4, 5, (byte) 0xAB}));
        assertNull(getBroadAddress(new byte[]{1, 2, 3, 4, 5}));
    }

    @Test // Hex pairs to text; odd digits and bytes below 0x10 add nothing
    public void textFromHex() {
        assertEquals("ABC", convertHexToString("414243"));
        assertEquals("AB", convertHexToString("41424"));
        assertEquals("AB", getManuData(new byte[]{0x41, 0x05, 0x42}));
    }
}
