package standin.ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.co.midetix.andconnectwi.gatt.ADGattUUID;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;

/**
 * Stands in for the UW-302 activity tracker: command channel (write / notify) and the data
 * service (Date Time write, data notify). On "start" it reports the number of chunks, then sends
 * its activity sectors (0x50 0x27, 20 records of 12 bytes, in 13 packets of 20 bytes) in chunks
 * of 10 and 3 packets, one chunk per "next" request, each after a progress report; on "end" it
 * reports the end of the transfer. It advertises 2 bytes of manufacturer data; any other command
 * is taken as the set-up profile and answered with the profile acknowledgement (command 0x20).
 */
public class UW302TrackerStandIn extends GattDeviceStandIn {
    private final List<byte[]> sectors = new ArrayList<>();
    private final List<byte[][]> chunks = new ArrayList<>();
    private int total;
    /** The last Date Time the app wrote, or null. */
    public byte[] clock;
    /** The last set-up profile command the app wrote, or null. */
    public byte[] profile;

    public UW302TrackerStandIn(String address) {
        super(address, "UW-302BLE");
        service(ADGattUUID.AndCustomtrackerService, ADGattUUID.AndCustomtrackerChar1, PROPERTY_WRITE | PROPERTY_NOTIFY);
        service(ADGattUUID.AndCustomtrackerService2, ADGattUUID.DateTime, PROPERTY_WRITE,
                ADGattUUID.AndCustomtrackerService2Char2, PROPERTY_NOTIFY);
        scanRecord = new byte[]{0x03, (byte) 0xFF, 0x01, 0x02};
    }

    /** One activity sector of up to 20 records: {year, month, day, hour, minute, steps, kcal}. */
    public UW302TrackerStandIn activity(int[]... records) {
        byte[] sector = new byte[260];
        sector[0] = 0x50;
        sector[1] = 0x27;
        for (int k = 0; k < records.length; k++) {
            int[] r = records[k];
            long t = packTime(r[0], r[1], r[2], r[3], r[4]);
            for (int i = 0; i < 4; i++) sector[3 + 12 * k + i] = (byte) (t >> (24 - 8 * i));
            sector[8 + 12 * k] = (byte) r[5];
            sector[11 + 12 * k] = (byte) r[6];
        }
        sectors.add(sector);
        return this;
    }

    /** Bits as the string positions 0..31 the tracker uses: year-2005 split 3+3, month-1, day, hour, minute. */
    static long packTime(int year, int month, int day, int hour, int minute) {
        String y = bits(year - 2005, 6);
        String s = y.substring(3) + bits(month - 1, 4) + bits(day, 5) + bits(hour, 5) + bits(minute, 6) + "000000" + y.substring(0, 3);
        return Long.parseLong(s, 2);
    }

    private static String bits(int v, int n) {
        String b = Integer.toBinaryString(v);
        while (b.length() < n) b = "0" + b;
        return b;
    }

    @Override
    protected void onWrite(UUID c, byte[] v) {
        if (ADGattUUID.DateTime.equals(c)) {
            clock = v;
        } else if (ADGattUUID.AndCustomtrackerChar1.equals(c)) {
            if (Arrays.equals(v, new byte[]{0x04, 0x01, 0x58, 0x00, 0x00})) {
                chunks.clear();
                for (byte[] s : sectors) {
                    chunks.add(packets(s, 0, 10));
                    chunks.add(packets(s, 10, 13));
                }
                total = chunks.size();
                report(0, total);
                nextChunk();
            } else if (Arrays.equals(v, new byte[]{0x03, 0x01, 0x58, 0x01})) {
                nextChunk();
            } else if (Arrays.equals(v, new byte[]{0x03, 0x01, 0x58, 0x03})) {
                send(ADGattUUID.AndCustomtrackerService, ADGattUUID.AndCustomtrackerChar1, new byte[]{0x04, 0x00, 0x58, 0x03});
            } else {
                profile = v;
                send(ADGattUUID.AndCustomtrackerService, ADGattUUID.AndCustomtrackerChar1, new byte[]{0x04, 0x00, 0x20, 0x00, 0x00});
            }
        }
    }

    private static byte[][] packets(byte[] sector, int from, int to) {
        byte[][] p = new byte[to - from][];
        for (int i = from; i < to; i++) p[i - from] = Arrays.copyOfRange(sector, 20 * i, 20 * i + 20);
        return p;
    }

    private void nextChunk() {
        if (chunks.isEmpty()) return;
        report(1, chunks.size());
        for (byte[] p : chunks.remove(0)) {
            send(ADGattUUID.AndCustomtrackerService2, ADGattUUID.AndCustomtrackerService2Char2, p);
        }
    }

    private void report(int type, int count) {
        send(ADGattUUID.AndCustomtrackerService, ADGattUUID.AndCustomtrackerChar1,
                new byte[]{0x08, 0x00, 0x58, (byte) type, 0, 0, (byte) (count >> 8), (byte) count});
    }
}
