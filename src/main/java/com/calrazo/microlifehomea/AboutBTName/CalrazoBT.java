/*
 * Wraps either a Bluetooth device name or a service UUID, each set through its own constructor,
 * and turns it into a 1 or 0 match flag against the fixed name "WatchBP Home" or the UUID parsed
 * from SampleGattAttributes.BLE_CHAR.
 */
package com.calrazo.microlifehomea.AboutBTName;

import android.os.ParcelUuid;

import com.calrazo.microlifehomea.SampleGattAttributes;

public class CalrazoBT {
    String bt_name;
    ParcelUuid bt_uuid_fff0;

    public CalrazoBT(String ble_name) {
        bt_name = ble_name;
    }

    public CalrazoBT(ParcelUuid ble_uuid) {
        bt_uuid_fff0 = ble_uuid;
    }

    public String getBt_name() {
        return bt_name;
    }

    public void setBt_name(String bt_name) {
        this.bt_name = bt_name;
    }

    /**
     * Returns 1 only on an exact, case-sensitive match; a null name throws inside the equals call,
     * is caught, and leaves 0.
     */
    public int pareBtName() {
        int count = 0;
        try {
            if (this.getBt_name().equals("WatchBP Home")) {   //先判斷藍芽裝置的名稱是不是WatchBP Home,如果是...
                count = 1;
            } else {
                count = 0;
            }
        } catch (NullPointerException e) {

        }
        return count;
    }

    public ParcelUuid getBt_uuid_fff0() {
        return bt_uuid_fff0;
    }

    public void setBt_uuid_fff0(ParcelUuid bt_uuid_fff0) {
        this.bt_uuid_fff0 = bt_uuid_fff0;
    }

    /**
     * The UUID is parsed again on each call and compared by value.
     */
    public int pareUUid() {
        if (this.getBt_uuid_fff0().equals(ParcelUuid.fromString(SampleGattAttributes.BLE_CHAR))) {
            return 1;                       //如果藍芽裝置有fff0特徵碼的話,回傳1
        }
        return 0;
    }
}
