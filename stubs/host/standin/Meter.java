// Stand-in for a device: the anemometer, played through Robolectric's Bluetooth shadows; not the real meter.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The meter: advertises, answers the app's GATT connection, notifies 14-byte display frames built
 * from the reading below on ffb2 and acts on the 4-byte key commands written to ffb1. Build it
 * after the host and before the app connects.
 */
public class Meter {

    public static final String ADDRESS = "00:11:22:AA:BB:CC";

    private static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The display's wiring: byte i of a frame (1-11) drives these segments, most significant bit
     * first; "-" is an unused pin.
     */
    private static final String[] WIRING = {null,
            "H6 H5 H4 H3 H2 H1 C F",
            "B8 G8 C8 D8 B4 G4 C4 D4",
            "A8 F8 E8 DP A4 F4 E4 P1",
            "B7 G7 C7 D7 B3 G3 C3 D3",
            "A7 F7 E7 CHILL A3 F3 E3 BACKLIGHT",
            "B6 G6 C6 D6 B2 G2 C2 D2",
            "A6 F6 E6 WIND A2 F2 E2 -",
            "B5 G5 C5 D5 B1 - C1 -",
            "A5 F5 E5 MAX AVG G1 MIN S5",
            "T5 T6 T7 T8 S1 S2 S3 S4",
            "T12 T11 T10 T9 T4 T3 T2 T1"};
    /** Seven-segment patterns of the characters in DIGIT_CHARS. */
    private static final String DIGIT_CHARS = "0123456789L";
    private static final String[] DIGITS = {"ABCDEF", "BC", "ABDEG", "ABCDG", "BCFG", "ACDFG",
            "ACDEFG", "ABC", "ABCDEFG", "ABCDFG", "DEF"};
    private static final String[] MARKS = {"", "MAX", "MIN", "AVG"};

    /** The reading: wind value text such as "12.5" (up to three digits, one decimal). */
    public String wind = "12.5";
    /** Wind unit 1 mph, 2 knots, 3 ft/min, 4 km/h, 5 m/s, 6 Beaufort. */
    public int windUnit = 4;
    /** Wind level bar 0-12. */
    public int level = 3;
    /** 0 none, 1 MAX, 2 MIN, 3 AVG. */
    public int mark = 0;
    public boolean windMark = true;
    public boolean chill = false;
    /** Temperature text such as "25.6" or "-3.5". */
    public String temp = "25.6";
    /** 1 C, 2 F. */
    public int tempUnit = 1;
    /** Battery 0-5. */
    public int battery = 4;
    public boolean backlight = false;
    /** Off shows no digits. */
    public boolean on = true;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;
    private byte[] lastCommand;

    public Meter() {
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(this::answer);
    }

    /**
     * Hands every running LE scan one advertisement: flags, the 16-bit service UUID ffb0 (left out
     * when withService is false) and manufacturer data (company id 0xFFFF, then "METER").
     */
    public void advertise(boolean withService) {
        byte[] flags = {2, 0x01, 0x06};
        byte[] uuids = withService ? new byte[]{3, 0x03, (byte) 0xB0, (byte) 0xFF} : new byte[0];
        byte[] manufacturer = {8, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 'M', 'E', 'T', 'E', 'R'};
        // Advertising and scan response data as the legacy scan reports them: 62 bytes, zero-padded.
        byte[] record = new byte[62];
        System.arraycopy(flags, 0, record, 0, flags.length);
        System.arraycopy(uuids, 0, record, flags.length, uuids.length);
        System.arraycopy(manufacturer, 0, record, flags.length + uuids.length, manufacturer.length);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
    }

    /**
     * Sends one display frame of the reading as a notification on ffb2, once the app has enabled
     * notifications; otherwise nothing goes out.
     */
    public void send() {
        if (!notifying) {
            return;
        }
        byte[] frame = frame();
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify, frame);
    }

    /**
     * The meter drops the link (switched off or out of range).
     */
    public void leave() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(ADDRESS);
        }
    }

    public boolean isNotifying() {
        return notifying;
    }

    /**
     * The last command frame written to ffb1, or null.
     */
    public byte[] getLastCommand() {
        return lastCommand;
    }

    /**
     * A5, segment bytes 1-11, wrapped sum of bytes 0-11, AA.
     */
    public byte[] frame() {
        Set<String> lit = new HashSet<>();
        lit.add("H" + windUnit);
        lit.add("T" + level);
        lit.add(MARKS[mark]);
        lit.add(tempUnit == 1 ? "C" : "F");
        lit.add("S" + battery);
        if (windMark) {
            lit.add("WIND");
        }
        if (chill) {
            lit.add("CHILL");
        }
        if (backlight) {
            lit.add("BACKLIGHT");
        }
        if (on) {
            showNumber(lit, wind, 5, "DP");
            boolean minus = temp.startsWith("-");
            if (minus) {
                lit.add("G1");
            }
            showNumber(lit, minus ? temp.substring(1) : temp, 1, "P1");
        }
        byte[] frame = new byte[14];
        frame[0] = (byte) 0xA5;
        for (int i = 1; i <= 11; i++) {
            String[] pins = WIRING[i].split(" ");
            for (int bit = 0; bit < 8; bit++) {
                if (lit.contains(pins[bit])) {
                    frame[i] |= 0x80 >> bit;
                }
            }
        }
        for (int i = 0; i < 12; i++) {
            frame[12] += frame[i];
        }
        frame[13] = (byte) 0xAA;
        return frame;
    }

    /**
     * Lights text such as "12.5" on digits first..first+3: the whole part right-aligned on the
     * first three, then the point and one decimal on the fourth.
     */
    private static void showNumber(Set<String> lit, String text, int first, String point) {
        int dot = text.indexOf('.');
        String whole = dot < 0 ? text : text.substring(0, dot);
        for (int k = 0; k < whole.length(); k++) {
            showDigit(lit, whole.charAt(k), first + 3 - whole.length() + k);
        }
        if (dot >= 0) {
            lit.add(point);
            showDigit(lit, text.charAt(dot + 1), first + 3);
        }
    }

    private static void showDigit(Set<String> lit, char c, int position) {
        for (char segment : DIGITS[DIGIT_CHARS.indexOf(c)].toCharArray()) {
            lit.add("" + segment + position);
        }
    }

    /**
     * Acts on a command frame B5 key checksum BB as the meter's keys would; bad frames and keys
     * other than power-on while off are ignored.
     */
    private void onCommand(byte[] command) {
        lastCommand = command;
        if (command.length != 4 || command[0] != (byte) 0xB5 || command[3] != (byte) 0xBB
                || command[2] != (byte) (command[0] + command[1])) {
            return;
        }
        int key = command[1];
        if (!on && key != 7) {
            return;
        }
        switch (key) {
            case 1:
                mark = mark == 1 ? 2 : mark == 2 ? 0 : 1;
                break;
            case 2:
                windUnit = windUnit % 6 + 1;
                break;
            case 3:
                mark = mark == 3 ? 0 : 3;
                break;
            case 4:
                double t = Double.parseDouble(temp);
                tempUnit = tempUnit == 1 ? 2 : 1;
                temp = String.format(Locale.US, "%.1f", tempUnit == 2 ? t * 9 / 5 + 32 : (t - 32) * 5 / 9);
                break;
            case 5:
                backlight = !backlight;
                break;
            case 6:
                on = false;
                break;
            case 7:
                on = true;
                break;
            default:
                break;
        }
    }

    /**
     * Answers a gatt the app made with connectGatt: offers service ffb0, stands between the gatt
     * and the app's callback, and accepts the connection after connectGatt has returned.
     */
    private void answer(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic newNotify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        newNotify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(newNotify);

        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(newNotify);
        gatt = newGatt;
        notify = newNotify;
        notifying = false;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
    }

    /**
     * Passes the shadow gatt's callbacks on to the app, so that the meter sees the descriptor and
     * every command written (the shadow reports each write once, inside the app's call).
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback target;

        Link(BluetoothGattCallback target) {
            this.target = target;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                notifying = false;
            }
            target.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            target.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            target.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(WRITE)) {
                onCommand(characteristic.getValue());
            }
            target.onCharacteristicWrite(g, characteristic, status);
        }
    }
}
