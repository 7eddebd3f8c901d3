package jp.co.midetix.fwupdater.standin;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.midetix.andconnectwi.gatt.ADGattUUID;
import jp.co.midetix.fwupdater.suota.data.Statics;
import standin.ble.UC421ScaleStandIn;

/**
 * Stands in for a UC-421 scale whose firmware can be updated: the measuring scale of
 * UC421ScaleStandIn plus the SUOTA service and a firmware revision ("UC-421_x.yy", readable once
 * the app has turned a notification on). It answers the keep-alive command on the response
 * characteristic; SUOTA writes fill an image bank block by block, each block acknowledged on the
 * status characteristic (only while the app listens to it), the end signal checks the XOR byte,
 * the reboot signal drops the link.
 */
public class UC421Device extends UC421ScaleStandIn {
    private static final int SPOTAR_CRC_ERR = 0x04;

    public final AtomicInteger keepAlives = new AtomicInteger();
    /** The image written, once the end signal found its check byte right. */
    public volatile byte[] flashed;
    public volatile boolean rebooted;

    private final byte[] revision;
    private final ByteArrayOutputStream bank = new ByteArrayOutputStream();
    private final Set<UUID> notifying = ConcurrentHashMap.newKeySet();
    private int patchLen;
    private int blockFill;

    public UC421Device(String address, String firmwareRevision) {
        super(address);
        revision = firmwareRevision.getBytes(StandardCharsets.US_ASCII);
        service(Statics.SPOTA_SERVICE_UUID, Statics.SPOTA_MEM_DEV_UUID, PROPERTY_WRITE,
                Statics.SPOTA_GPIO_MAP_UUID, PROPERTY_WRITE, Statics.SPOTA_MEM_INFO_UUID, PROPERTY_READ,
                Statics.SPOTA_PATCH_LEN_UUID, PROPERTY_WRITE,
                Statics.SPOTA_PATCH_DATA_UUID, PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE,
                Statics.SPOTA_SERV_STATUS_UUID, PROPERTY_READ | PROPERTY_NOTIFY);
    }

    @Override
    protected void onEnable(UUID c) {
        notifying.add(c);
        gatt.getService(ADGattUUID.DeviceInformationService).getCharacteristic(ADGattUUID.FirmwareRevisionString).setValue(revision);
        super.onEnable(c);
    }

    @Override
    protected void onWrite(UUID c, byte[] v) {
        if (ADGattUUID.AndCustomtrackerChar1.equals(c) && Arrays.equals(v, new byte[]{0x03, 0x01, 0x05, 0x31})) {
            keepAlives.incrementAndGet();
            send(ADGattUUID.AndCustomtrackerService, ADGattUUID.AndCustomtrackerChar2, new byte[]{0x04, 0x00, 0x05, 0x31, 0x00});
        } else if (Statics.SPOTA_MEM_DEV_UUID.equals(c)) {
            int signal = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if ((signal & 0xff000000) == Statics.MEMORY_TYPE_EXTERNAL_SPI) {
                bank.reset();
                blockFill = 0;
                status(Statics.SPOTAR_IMG_STARTED);
            } else if (signal == Statics.END_SIGNAL) {
                byte[] b = bank.toByteArray();
                byte check = 0;
                for (byte x : b) check ^= x;
                if (b.length > 1 && check == 0) flashed = Arrays.copyOf(b, b.length - 1);
                status(flashed != null ? Statics.SPOTAR_CMP_OK : SPOTAR_CRC_ERR);
            } else if (signal == Statics.REBOOT_SIGNAL) {
                rebooted = true;
                later(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
            }
        } else if (Statics.SPOTA_PATCH_LEN_UUID.equals(c)) {
            patchLen = (v[0] & 0xff) | (v[1] & 0xff) << 8;
        } else if (Statics.SPOTA_PATCH_DATA_UUID.equals(c)) {
            bank.write(v, 0, v.length);
            blockFill += v.length;
            if (blockFill >= patchLen) {
                blockFill = 0;
                status(Statics.SPOTAR_CMP_OK);
            }
        } else {
            super.onWrite(c, v);
        }
    }

    private void status(int value) {
        if (notifying.contains(Statics.SPOTA_SERV_STATUS_UUID)) {
            send(Statics.SPOTA_SERVICE_UUID, Statics.SPOTA_SERV_STATUS_UUID, new byte[]{(byte) value});
        }
    }
}
