/*
 * Keeps one GATT link at a time and turns its notifications into whole, checked replies. A caller
 * binds through LocalBinder, calls initialize, then connect with the meter's address. The callback
 * broadcasts the link state, starts service discovery and then enables notifications on the read
 * characteristic. Commands written through writeCharacteristicCMD reach the meter only after
 * discovery, and collectReply appends each notification to replyPieces and broadcasts a reply once
 * its length and checksum hold.
 */
package com.calrazo.microlifehomea;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calrazo.microlifehomea.CommandAndCalculate.RawDataTranslate;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Holds the GATT link to the meter for ConnectBleActivity. It writes the commands to fff2, and it
 * broadcasts the link's events and each whole reply that arrives, in pieces, on fff1.
 */
public class BLEService extends Service {
    private final static UUID HM_Service = UUID.fromString(SampleGattAttributes.BLE_CHAR);
    /**
     * Every bind gets this same binder, and LocalBinder hands back this object itself, so callers
     * in the same process call its methods directly.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    // the pieces of the reply that is being received
    private final ByteArrayOutputStream replyPieces = new ByteArrayOutputStream();
    private final RawDataTranslate rawDataTranslate = new RawDataTranslate();

    public class LocalBinder extends Binder {
        BLEService getService() {
            return BLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Must run before connect: without a BluetoothManager or adapter it returns false and leaves
     * mBluetoothAdapter null, so connect then returns false.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Closes any earlier link and drops its half-received reply, so pieces of an old reply are
        // never joined to the first reply of the new link.
        close();
        replyPieces.reset();
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return true;
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public void writeCharacteristicCMD(byte[] command) {
        BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(HM_Service);
        // no link yet, or its services are not discovered yet
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristicWrite = service.getCharacteristic(ConnectBleActivity.HM_Write);
        characteristicWrite.setValue(command);
        mBluetoothGatt.writeCharacteristic(characteristicWrite);
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * A reply is whole once it holds 3 bytes plus the count in byte 2, whose upper bits are the high
     * nibble of byte 3. It is handed on only when its last byte is the low 8 bits of the sum of the
     * others.
     */
    private void collectReply(byte[] piece) {
        replyPieces.write(piece, 0, piece.length);
        byte[] reply = replyPieces.toByteArray();
        // Bytes 2 and 3 are needed before the length can be known; until then the pieces just
        // accumulate.
        if (reply.length < 4) {
            return;
        }
        // Example: for the 6 bytes 4d FF 03 05 81 D5, byte 3's high nibble is 0 and byte 2 is 3,
        // so the length is (0 << 8) + 3 + 3 = 6.
        int replyLength = (rawDataTranslate.resultOfAllDataLength(reply[3]) << 8) + (reply[2] & 0xFF) + 3;
        if (reply.length < replyLength) {
            return;
        }
        // The buffer is reset before the checksum test, so a reply that fails it is dropped whole
        // and the next piece starts a new reply.
        replyPieces.reset();
        if (rawDataTranslate.resultOfReceviceChecksum(reply, reply.length) == rawDataTranslate.resultOfDataChecksum(reply)) {
            Intent intent = new Intent("a4gbleprotocol.ACTION_DATA_AVAILABLE");
            intent.putExtra("a4gbleprotocol.EXTRA_DATA", reply);
            sendBroadcast(intent);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate("a4gbleprotocol.ACTION_GATT_CONNECTED");
                // Discovery must finish before writeCharacteristicCMD can find the service; states
                // other than connected and disconnected are ignored.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate("a4gbleprotocol.ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing is broadcast and notifications stay off, so no reply will arrive.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            broadcastUpdate("a4gbleprotocol.ACTION_GATT_SERVICES_DISCOVERED");
            // Turns on the notifications of fff1, which carry the replies.
            BluetoothGattCharacteristic characteristicRead = gatt.getService(HM_Service)
                    .getCharacteristic(ConnectBleActivity.HM_Read);
            gatt.setCharacteristicNotification(characteristicRead, true);
            BluetoothGattDescriptor descriptor = characteristicRead
                    .getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // setCharacteristicNotification only routes notifications locally; this write to the
            // client configuration descriptor is what asks the meter to send them.
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Broadcast only when the descriptor write succeeds, marking the point from which
                // replies can arrive.
                broadcastUpdate("a4gbleprotocol.DESCRIPTOR_ACT_ENABLE");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every notification goes to collectReply; the read characteristic is the only one
            // this class enables.
            collectReply(characteristic.getValue());
        }
    };
}
