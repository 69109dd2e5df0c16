/*
 * Starts a BLE scan from whichever of three places finds Bluetooth on and location granted:
 * onCreate, the enable-Bluetooth result, or the permission result. scanLeDevice checks both
 * conditions and the mScanning flag each time, so the scan starts at most once however these paths
 * overlap. Each result is matched by name or advertised service, and the first match stops the
 * scan, passes name and address to ConnectBleActivity and finishes this screen.
 */
package com.calrazo.microlifehomea;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ParcelUuid;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.calrazo.microlifehomea.AboutBTName.CalrazoBT;

/**
 * Searches for the meter over BLE, once Bluetooth is on and location is allowed, and hands the
 * first match to ConnectBleActivity.
 */
public class ScanBT extends AppCompatActivity {
    /**
     * Request codes that tell the two results apart in their callbacks.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 2;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private boolean mScanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_bt);
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        if (!mBluetoothAdapter.isEnabled()) {
            // While Bluetooth is off the scan waits for onActivityResult; the location check below
            // still runs, and its scanLeDevice call returns early.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
        // BLE scan results need the location permission up to Android 11.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            scanLeDevice();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user declines, nothing starts and the screen stays idle.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            scanLeDevice();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanLeDevice();
        }
    }

    // Starts only when both Bluetooth and location are ready, and only once.
    private void scanLeDevice() {
        if (mScanning || !mBluetoothAdapter.isEnabled()
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mScanning = true;
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        mBluetoothLeScanner.startScan(mScanCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops only a scan that is still running; after a match the callback has already stopped
        // it.
        if (mScanning) {
            mScanning = false;
            mBluetoothLeScanner.stopScan(mScanCallback);
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results already queued when the scan stopped are ignored, so a second match cannot
            // start another screen.
            if (!mScanning) {
                return;
            }
            // The meter is known by its name, or else by its fff0 service.
            BluetoothDevice device = result.getDevice();
            // A result of 1 from CalrazoBT counts as a match; the name can be null, as for a meter
            // advertising only its service.
            boolean isMeter = new CalrazoBT(device.getName()).pareBtName() == 1;
            ScanRecord scanRecord = result.getScanRecord();
            if (!isMeter && scanRecord != null && scanRecord.getServiceUuids() != null) {
                // Any one matching UUID among those advertised is enough.
                for (ParcelUuid uuid : scanRecord.getServiceUuids()) {
                    if (new CalrazoBT(uuid).pareUUid() == 1) {
                        isMeter = true;
                    }
                }
            }
            if (isMeter) {
                // The flag is cleared and the scan stopped before the next screen starts, so only
                // one ConnectBleActivity is opened.
                mScanning = false;
                mBluetoothLeScanner.stopScan(mScanCallback);
                Intent intent = new Intent(ScanBT.this, ConnectBleActivity.class);
                intent.putExtra(ConnectBleActivity.EXTRAS_DEVICE_NAME, device.getName());
                intent.putExtra(ConnectBleActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
                startActivity(intent);
                finish();
            }
        }
    };
}
