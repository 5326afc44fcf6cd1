package zalvotia.net.cn.ianemometerlibrary.scandecoder;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A BLE advertisement read from its raw bytes: a run of structures, each a length byte, then an AD
 * type byte and (length - 1) data bytes. A zero length ends the record.
 */
public class ScanRecord {

    private static final int TYPE_UUID16_INCOMPLETE = 0x02;
    private static final int TYPE_UUID16 = 0x03;
    private static final int TYPE_UUID32_INCOMPLETE = 0x04;
    private static final int TYPE_UUID32 = 0x05;
    private static final int TYPE_UUID128_INCOMPLETE = 0x06;
    private static final int TYPE_UUID128 = 0x07;
    private static final int TYPE_MANUFACTURER_SPECIFIC = 0xFF;

    /**
     * Bluetooth base UUID 00000000-0000-1000-8000-00805f9b34fb; a 16- or 32-bit UUID fills its
     * top 32 bits.
     */
    private static final long BASE_UUID_MSB = 0x0000000000001000L;
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    private final List<ParcelUuid> serviceUuids;
    private final byte[] manufacturerSpecificData;

    private ScanRecord(List<ParcelUuid> serviceUuids, byte[] manufacturerSpecificData) {
        this.serviceUuids = serviceUuids;
        this.manufacturerSpecificData = manufacturerSpecificData;
    }

    /**
     * Returns null for null bytes or a structure that runs past the end.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        byte[] manufacturerData = null;
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i++] & 0xFF;
            if (length == 0) {
                break;
            }
            int end = i + length;
            if (end > scanRecord.length) {
                return null;
            }
            int start = i + 1;
            switch (scanRecord[i] & 0xFF) {
                case TYPE_UUID16_INCOMPLETE:
                case TYPE_UUID16:
                    addUuids(uuids, scanRecord, start, end, 2);
                    break;
                case TYPE_UUID32_INCOMPLETE:
                case TYPE_UUID32:
                    addUuids(uuids, scanRecord, start, end, 4);
                    break;
                case TYPE_UUID128_INCOMPLETE:
                case TYPE_UUID128:
                    addUuids(uuids, scanRecord, start, end, 16);
                    break;
                case TYPE_MANUFACTURER_SPECIFIC:
                    if (manufacturerData == null) {
                        manufacturerData = Arrays.copyOfRange(scanRecord, start, end);
                    }
                    break;
                default:
                    break;
            }
            i = end;
        }
        return new ScanRecord(uuids, manufacturerData);
    }

    /**
     * The service UUIDs of every 16-, 32- and 128-bit list, complete or not; empty when there are
     * none.
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * The data of the first manufacturer-specific structure as on air, the 2-byte company id
     * (little-endian) included: the caller reads all of it as one value. Null when there is none.
     */
    public byte[] getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    /**
     * Adds each whole UUID of the given size found in [start, end); UUIDs are little-endian on air.
     */
    private static void addUuids(List<ParcelUuid> uuids, byte[] bytes, int start, int end, int size) {
        for (int p = start; p + size <= end; p += size) {
            UUID uuid;
            if (size == 16) {
                uuid = new UUID(littleEndian(bytes, p + 8, 8), littleEndian(bytes, p, 8));
            } else {
                uuid = new UUID(littleEndian(bytes, p, size) << 32 | BASE_UUID_MSB, BASE_UUID_LSB);
            }
            uuids.add(new ParcelUuid(uuid));
        }
    }

    private static long littleEndian(byte[] bytes, int start, int size) {
        long value = 0;
        for (int k = size - 1; k >= 0; k--) {
            value = value << 8 | (bytes[start + k] & 0xFF);
        }
        return value;
    }
}
