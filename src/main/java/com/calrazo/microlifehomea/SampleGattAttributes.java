package com.calrazo.microlifehomea;

import java.util.HashMap;

/**
 * Maps the GATT UUIDs used by the BLE device to readable names.
 */
public class SampleGattAttributes {
	/**
	 * Keys are full lowercase 128-bit UUID strings, and lookup needs an exact, case-sensitive
	 * match.
	 */
	private static HashMap<String, String> attributes = new HashMap();
	/**
	 * Standard Client Characteristic Configuration descriptor, written to turn notifications on.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	public static String BLE_CHAR = "0000fff0-0000-1000-8000-00805f9b34fb";		
	public static String BLE_READ = "0000fff1-0000-1000-8000-00805f9b34fb";	
	public static String BLE_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";	

	static {
	    attributes.put(BLE_CHAR, " ble fff0");
	    attributes.put(BLE_READ, "ble fff1 read");
	    attributes.put(BLE_WRITE, "ble fff2 write");
	}

	/**
	 * Returns defaultName for an unknown or null uuid.
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}
}
