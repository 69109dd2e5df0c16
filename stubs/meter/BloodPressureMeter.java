/*
 * Stand-in for the blood-pressure meter, used by the tests only, under Robolectric's Bluetooth
 * shadows. It answers the app's scan, attaches to the GATT connection the app opens, and answers
 * each command written to fff2 with notifications on fff1, 20 bytes at a time, each posted to the
 * main looper. Every reply is computed from its readings by the inverse of the app's decoding.
 */
package meter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class BloodPressureMeter {
    public static final String NAME = "WatchBP Home";
    private static final UUID FFF0 = uuid("fff0"), FFF1 = uuid("fff1"), FFF2 = uuid("fff2"), CCC = uuid("2902");
    private static final byte OK = (byte) 0x81;

    private final String address;
    private final List<byte[]> usual = new ArrayList<>(), diagnostic = new ArrayList<>(), commands = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean linked, notifying;
    // the clock of the last time write, and the user id, that the meter holds
    private byte[] clock = new byte[0], userId = new byte[0];

    public BloodPressureMeter(String address) {
        this.address = address.toUpperCase();
    }

    /** Adds a usual-mode reading; flags are bits 6 and 0 of the record's byte 6. */
    public BloodPressureMeter usual(int sys, int dia, int pulse, int year, int month, int day, int hour, int minute, int flags) {
        usual.add(record(sys, dia, pulse, year, month, day, hour, minute, flags));
        return this;
    }

    public BloodPressureMeter diagnostic(int sys, int dia, int pulse, int year, int month, int day, int hour, int minute, int flags) {
        diagnostic.add(record(sys, dia, pulse, year, month, day, hour, minute, flags));
        return this;
    }

    /** The user id the meter holds, answered to a 0x0d read. */
    public BloodPressureMeter userId(String id) {
        userId = id.getBytes();
        return this;
    }

    /** Every command written to fff2, in order. */
    public List<byte[]> commands() {
        return commands;
    }

    /** In range as the meter: its name and service fff0. */
    public BluetoothDevice inRange() {
        return advertise(NAME, true);
    }

    /** In range advertising only service fff0, without a name. */
    public BluetoothDevice inRangeByServiceOnly() {
        return advertise(null, true);
    }

    /** In range as another device: another name, no fff0. */
    public BluetoothDevice inRangeAs(String otherName) {
        return advertise(otherName, false);
    }

    /** The link drops, as when the meter goes out of range. */
    public void dropLink() {
        main.post(() -> {
            linked = false;
            shadowOf(gatt).notifyDisconnection(address);
        });
    }

    private BluetoothDevice advertise(String name, boolean fff0) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.writeBytes(new byte[] {2, 0x01, 0x06});
        if (fff0) {
            adv.writeBytes(new byte[] {3, 0x03, (byte) 0xF0, (byte) 0xFF});
        }
        if (name != null) {
            byte[] n = name.getBytes();
            adv.write(n.length + 1);
            adv.write(0x09);
            adv.writeBytes(n);
        }
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, adv.toByteArray()));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos()));
        return device;
    }

    /** Runs on each GATT connection the app opens to this device. */
    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        linked = notifying = false;
        BluetoothGattService service = new BluetoothGattService(FFF0, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(FFF1, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        read.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(read);
        service.addCharacteristic(new BluetoothGattCharacteristic(FFF2, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(read);
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Wrapper());
        main.post(() -> {
            if (gatt == newGatt) {
                linked = true;
                shadowOf(newGatt).notifyConnection(address);
            }
        });
    }

    /** Answers one command written to fff2; byte 3 is the command type. */
    private void answer(byte[] cmd) {
        commands.add(cmd.clone());
        if (!linked || cmd.length < 5 || cmd[0] != 0x4d || checksum(cmd) != cmd[cmd.length - 1]) {
            return;
        }
        switch (cmd[3]) {
            case 5: // time write: year - 2000, month, day, hour, minute, second
                clock = Arrays.copyOfRange(cmd, 4, cmd.length - 1);
                send(frame(5, OK));
                break;
            case 0x0c: // device time read
                send(frame(0x0c, clock));
                break;
            case 0x0d: // user id read
                send(frame(0x0d, userId));
                break;
            case 0: // usual read: 32 header bytes with the framing ones, the records, the checksum
                send(usual.isEmpty() ? frame(0) : frame(0, history(28, usual, 0)));
                break;
            case 1: // diagnostic read: 25 header bytes, the records, 28 trailing bytes, the checksum
                send(diagnostic.isEmpty() ? frame(1) : frame(1, history(21, diagnostic, 28)));
                break;
            case 2: // clear 4d ff 03 02 03: both modes; its reply is type 3
                if (cmd[4] != 3) {
                    break;
                }
            case 3: // clear the current data
                usual.clear();
                diagnostic.clear();
                send(frame(3, OK));
                break;
            case 4: // disconnect
                send(frame(4, OK));
                dropLink();
                break;
            default: // recorded, not answered
        }
    }

    /** Header bytes after the framing ones, the records, trailing bytes. */
    private static byte[] history(int header, List<byte[]> records, int trailing) {
        byte[] body = new byte[header + 7 * records.size() + trailing];
        for (int i = 0; i < records.size(); i++) {
            System.arraycopy(records.get(i), 0, body, header + 7 * i, 7);
        }
        return body;
    }

    /** 4d ff count (count >> 8) << 4 | type body... checksum; count = the bytes after byte 2. */
    private static byte[] frame(int type, byte... body) {
        int count = body.length + 2;
        byte[] reply = new byte[count + 3];
        reply[0] = 0x4d;
        reply[1] = (byte) 0xFF;
        reply[2] = (byte) count;
        reply[3] = (byte) ((count >> 8 & 0x0F) << 4 | type);
        System.arraycopy(body, 0, reply, 4, body.length);
        reply[reply.length - 1] = checksum(reply);
        return reply;
    }

    /** Low 8 bits of the sum of all bytes but the last. */
    private static byte checksum(byte[] bytes) {
        int sum = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) sum;
    }

    private static byte[] record(int sys, int dia, int pulse, int year, int month, int day, int hour, int minute, int flags) {
        int y = year - 2000;
        return new byte[] {(byte) sys, (byte) dia, (byte) pulse, (byte) ((y & 0x0F) << 4 | month),
                (byte) (day << 3 | hour >> 2), (byte) ((hour & 3) << 6 | minute), (byte) ((y >> 4 & 1) << 7 | flags)};
    }

    /** Sends a reply on fff1 in 20-byte notifications, while linked with notifications on. */
    private void send(byte[] reply) {
        BluetoothGatt to = gatt;
        for (int i = 0; i < reply.length; i += 20) {
            byte[] chunk = Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20));
            main.post(() -> {
                if (linked && notifying && gatt == to) {
                    BluetoothGattCharacteristic c = to.getService(FFF0).getCharacteristic(FFF1);
                    c.setValue(chunk);
                    app.onCharacteristicChanged(to, c, chunk);
                }
            });
        }
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    /** Hands every callback on to the app's, and sees the writes. */
    private final class Wrapper extends BluetoothGattCallback {
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
            app.onCharacteristicWrite(g, c, s);
            if (FFF2.equals(c.getUuid()) && c.getValue() != null) {
                answer(c.getValue());
            }
        }

        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) {
            if (CCC.equals(d.getUuid())) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, s);
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int s, int state) { app.onConnectionStateChange(g, s, state); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int s) { app.onServicesDiscovered(g, s); }
        @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v) { app.onCharacteristicChanged(g, c, v); }
    }
}
