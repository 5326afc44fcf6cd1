/*
 * Robolectric tests of ScanRecord.parseFromBytes on advertising data written as hex. Each
 * structure is a length byte, a type byte and length - 1 data bytes. The tests check that service
 * UUIDs are gathered from every list in order, that the first manufacturer data is kept, that a
 * zero length ends parsing, and that truncated or null input yields null.
 */
package zalvotia.net.cn.ianemometerlibrary.scandecoder;

import static org.junit.Assert.*;

import android.os.ParcelUuid;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanRecordTest {

    private static byte[] hex(String s) {
        // The leading "01" stops BigInteger from dropping leading zero bytes or adding a sign
        // byte; it is then cut off, e.g. "0003" becomes 01 00 03 and then 00 03.
        byte[] b = new BigInteger("01" + s.replace(" ", ""), 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    private static ParcelUuid uuid(String s) {
        // An 8-digit value is expanded to the full 128-bit form with the standard Bluetooth base
        // UUID.
        return ParcelUuid.fromString(s.length() == 8 ? s + "-0000-1000-8000-00805f9b34fb" : s);
    }

    @Test // Every structure read; 16-, 32- and 128-bit lists (complete or not), first manufacturer data, stop at length 0
    public void severalStructures() {
        // UUIDs are little-endian: B0FF gives ffb0 and 78563412 gives 12345678; the 128-bit list
        // is read in reverse byte order; the odd byte after B0FF adds no UUID; the second
        // manufacturer block 02FF99 is ignored; the 00 length ends parsing, so 0303B1FF is never
        // read.
        ScanRecord r = ScanRecord.parseFromBytes(hex("020106 0403B0FF01 05020F180A18 050578563412 0504EFBEADDE"
                + " 1107FFEEDDCCBBAA99887766554433221100 1106FB349B5F80000080001000000DBC0000"
                + " 05FF3412AABB 02FF99 00 0303B1FF"));
        assertEquals(Arrays.asList(uuid("0000ffb0"), uuid("0000180f"), uuid("0000180a"), uuid("12345678"),
                uuid("deadbeef"), uuid("00112233-4455-6677-8899-aabbccddeeff"), uuid("0000bc0d")),
                r.getServiceUuids());
        // The manufacturer data keeps all four bytes after the type, the first two included.
        assertArrayEquals(hex("3412AABB"), r.getManufacturerSpecificData());
    }

    @Test // Truncated record gives null, empty records give no UUIDs and no manufacturer data
    public void truncatedOrEmpty() {
        // A structure that claims 5 bytes but has only 3 left makes the whole record null, as does
        // a lone length byte with nothing after it.
        assertNull(ScanRecord.parseFromBytes(hex("020106 0503B0FF")));
        assertNull(ScanRecord.parseFromBytes(hex("02")));
        assertNull(ScanRecord.parseFromBytes(null));
        // An empty array, a record that starts with a zero length, and one holding only flags all
        // parse, with no UUIDs.
        for (byte[] bytes : new byte[][]{new byte[0], hex("00 0303B0FF"), hex("020106")}) {
            ScanRecord r = ScanRecord.parseFromBytes(bytes);
            assertEquals(Collections.emptyList(), r.getServiceUuids());
            assertNull(r.getManufacturerSpecificData());
        }
    }
}
