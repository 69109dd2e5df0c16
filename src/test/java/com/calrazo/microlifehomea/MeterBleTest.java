/*
 * Runs the real ScanBT, ConnectBleActivity, BLEService and DataSaveActivity under Robolectric
 * against a BloodPressureMeter that advertises on the shadowed adapter, records every command
 * written to it and answers them. The tests fall in three groups: finding the meter, a download
 * session through the screens, and BLEService's reassembly and checksum rules. Each test starts
 * with Bluetooth on and location granted and steps the main looper itself, so it can act between
 * the link coming up and the first reply.
 */
package com.calrazo.microlifehomea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.calrazo.microlifehomea.CommandAndCalculate.AnalyzeBPMData;
import com.calrazo.microlifehomea.CommandAndCalculate.BtCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import meter.BloodPressureMeter;

@RunWith(RobolectricTestRunner.class)
public class MeterBleTest {
    /**
     * The address the meter advertises, which ScanBT must pass to ConnectBleActivity and
     * connectedService links to.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void bluetoothOnAndLocationAllowed() {
        // Tests that need Bluetooth off or location denied undo these at their start, before any
        // screen is built.
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // ---- Find ----

    @Test
    public void scanFindsTheMeterByName() {
        // inRange advertises the meter under its name, here "WatchBP Home", so the name check in
        // onScanResult matches.
        new BloodPressureMeter(ADDRESS).inRange();
        Intent connect = scan();
        assertEquals(ConnectBleActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals("WatchBP Home", connect.getStringExtra(ConnectBleActivity.EXTRAS_DEVICE_NAME));
        assertEquals(ADDRESS, connect.getStringExtra(ConnectBleActivity.EXTRAS_DEVICE_ADDRESS));
    }

    @Test
    public void scanFindsTheMeterAdvertisingOnlyFff0() {
        // Advertises no name, so only the service UUID loop can match, and the name extra arrives
        // null.
        new BloodPressureMeter(ADDRESS).inRangeByServiceOnly();
        Intent connect = scan();
        assertEquals(ConnectBleActivity.class.getName(), connect.getComponent().getClassName());
        assertNull(connect.getStringExtra(ConnectBleActivity.EXTRAS_DEVICE_NAME));
        assertEquals(ADDRESS, connect.getStringExtra(ConnectBleActivity.EXTRAS_DEVICE_ADDRESS));
    }

    @Test
    public void scanIgnoresOtherDevices() {
        new BloodPressureMeter(ADDRESS).inRangeAs("Heart Rate");
        ScanBT scanBT = Robolectric.buildActivity(ScanBT.class).setup().get();
        // The scan is still running after the other device is reported, and no screen was started.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
        assertNull(shadowOf(scanBT).getNextStartedActivity());
    }

    @Test
    public void bluetoothOffIsAskedForAndTheScanStartsOnceTurnedOn() {
        shadowOf(adapter).setEnabled(false);
        // The enable request is started, and the location check in onCreate calls scanLeDevice,
        // which returns because the adapter is off.
        ScanBT scanBT = Robolectric.buildActivity(ScanBT.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(scanBT).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        shadowOf(scanBT).clearNextStartedActivities();
        shadowOf(adapter).setEnabled(true); // the user turns it on
        // Turning the adapter on starts nothing by itself; only the enable result calls
        // scanLeDevice again.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        new BloodPressureMeter(ADDRESS).inRange();
        // RESULT_OK for the enable request starts the scan, which then finds the meter put in
        // range just before.
        shadowOf(scanBT).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(ADDRESS, shadowOf(scanBT).getNextStartedActivity().getStringExtra(ConnectBleActivity.EXTRAS_DEVICE_ADDRESS));
    }

    @Test
    public void missingLocationIsRequestedAndTheScanStartsOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        new BloodPressureMeter(ADDRESS).inRange();
        ScanBT scanBT = Robolectric.buildActivity(ScanBT.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(scanBT).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        // With the permission denied, onCreate requests it and does not scan.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        shadowOf(scanBT).clearNextStartedActivities(); // Android's permission screen
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION); // the user allows it
        // The permission result is delivered by calling the callback directly; grantResults[0]
        // must be granted for the scan to start.
        scanBT.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(ADDRESS, shadowOf(scanBT).getNextStartedActivity().getStringExtra(ConnectBleActivity.EXTRAS_DEVICE_ADDRESS));
    }

    // ---- Download ----

    private static final int[][] USUAL = {{128, 84, 72, 2021, 3, 4, 14, 5, 0x41}, {117, 76, 64, 2015, 12, 31, 23, 59, 0x00}};
    /**
     * Rows here and in USUAL are sys, dia, pul, year, month, day, hour, minute and a flag byte
     * whose bits 6 and 0 text() prints; 0x40 gives 1 and 0.
     */
    private static final int[][] DIAGNOSTIC = {{141, 92, 80, 2030, 1, 9, 7, 30, 0x40}};

    @Test
    public void downloadReadsBothModesAndOpensDataSaveActivityWithThem() {
        // The meter holds two usual readings and one diagnostic one.
        BloodPressureMeter meter = holding(USUAL, DIAGNOSTIC);
        meter.inRange();

        // Runs scan, link, both downloads and disconnect until DataSaveActivity is started.
        Intent save = runUntilNextScreen(connect(scan()));

        assertEquals(DataSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("5 0 1 4", commandTypes(meter)); // time, usual, diagnostic, disconnect
        assertEquals(text(USUAL, ""), save.getStringExtra("usual_mode_data"));
        // the meter's 28 trailing bytes are 0, of which 21 are emitted
        assertEquals(text(DIAGNOSTIC, "0,".repeat(21)), save.getStringExtra("dia_mode_data"));
        // Two usual readings plus one diagnostic give three rows.
        assertEquals(3, rowsShown(save));
    }

    @Test
    public void emptyMeterGivesTheNoDataMarkersAndAnEmptyDataSaveActivity() {
        BloodPressureMeter meter = new BloodPressureMeter(ADDRESS);
        meter.inRange();

        Intent save = runUntilNextScreen(connect(scan()));

        assertEquals(DataSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("5 0 1 4", commandTypes(meter));
        // With nothing stored, each extra is just its mode's no-data marker, and the list shown is
        // empty.
        assertEquals("usn,", save.getStringExtra("usual_mode_data"));
        assertEquals("dian,", save.getStringExtra("dia_mode_data"));
        assertEquals(0, rowsShown(save));
    }

    @Test
    public void linkLostMidSessionToastsAndOpensMainActivity() {
        BloodPressureMeter meter = holding(USUAL, DIAGNOSTIC);
        meter.inRange();
        ActivityController<ConnectBleActivity> screen = connect(scan());
        // Dropping the link only after the first command makes the loss happen mid-session rather
        // than before it.
        runUntil(() -> !meter.commands().isEmpty()); // the session's time write arrived
        meter.dropLink();

        Intent next = runUntilNextScreen(screen);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The loss both shows the connect_miss toast and opens MainActivity, and no other screen.
        assertEquals(app.getString(R.string.connect_miss), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manualButtonsSendTheirCommandsAndTheScreenTakesEveryReply() {
        // The user id "ANNA" lets the 0x0d reply be checked below.
        BloodPressureMeter meter = new BloodPressureMeter(ADDRESS).userId("ANNA");
        meter.inRange();
        ActivityController<ConnectBleActivity> screen = connect(scan());
        runUntil(() -> !meter.commands().isEmpty()); // link up: the session's time write arrived
        int[] buttons = {R.id.button00, R.id.button05, R.id.button01, R.id.button02,
                R.id.buttonob, R.id.button91, R.id.button03, R.id.button04};
        byte[][] sent = {BtCommand.readAllDataCommandForUsual(), BtCommand.writeTime2BPM(),
                BtCommand.readAllDataCommandFordiagnostic(), BtCommand.readDeviceTimeFromBTCommand(),
                BtCommand.readUserIdFromBTCommand(), BtCommand.readAllDataCommandForUsual(),
                BtCommand.cleanDataForUsualAdia(), BtCommand.disconnectedBPM()};
        for (int i = 0; i < buttons.length; i++) {
            screen.get().findViewById(buttons[i]).performClick();
            // commands().get(0) is the session's own time write, so after button i there are i + 2
            // commands and its own is at i + 1.
            assertEquals(i + 2, meter.commands().size());
            byte[] got = meter.commands().get(i + 1);
            int n = buttons[i] == R.id.button05 ? 4 : sent[i].length; // the time write's clock: ProtocolRulesTest
            assertEquals(sent[i].length, got.length);
            // Lengths must match in full but only the first n bytes are compared; for the time
            // button n is 4, so the clock bytes are left out.
            assertArrayEquals("button " + i, Arrays.copyOf(sent[i], n), Arrays.copyOf(got, n));
        }
        looper.idle(); // the screen handles every reply, types 0x0c and 0x0d among them

        assertFalse(screen.get().isFinishing());
        // button05 is second in the list, so its write is commands().get(2); bytes 4 to 9 are the
        // clock it sent.
        byte[] clock = Arrays.copyOfRange(meter.commands().get(2), 4, 10); // the time button's write
        List<String> deviceTimeAndUserId = new ArrayList<>();
        for (byte[] reply : replies()) {
            // A reply's payload is taken as bytes 4 up to the last byte, which holds the checksum.
            if (reply[3] == 0x0c || reply[3] == 0x0d) deviceTimeAndUserId.add(Arrays.toString(Arrays.copyOfRange(reply, 4, reply.length - 1)));
        }
        // The 0x0c reply must carry the clock just written and the 0x0d reply the meter's user id,
        // in that order.
        assertEquals(Arrays.asList(Arrays.toString(clock), Arrays.toString("ANNA".getBytes())), deviceTimeAndUserId);
    }

    @Test
    public void commandTappedWhileTheMeterIsStillConnectingIsNotSent() {
        BloodPressureMeter meter = new BloodPressureMeter(ADDRESS);
        BluetoothDevice device = meter.inRange();
        ActivityController<ConnectBleActivity> screen = connect(scan());
        // A GATT object exists but discovery has not finished, so BLEService finds no service and
        // the tap is dropped.
        runUntil(() -> !shadowOf(device).getBluetoothGatts().isEmpty()); // connecting, no services yet

        screen.get().findViewById(R.id.button00).performClick();

        assertTrue(meter.commands().isEmpty());
        runUntil(() -> !meter.commands().isEmpty());
        // The first command written is still type 5, so the dropped tap did not disturb the
        // session.
        assertEquals(5, meter.commands().get(0)[3]); // the session goes on with its time write
    }

    @Test
    public void screenStoppedAndThenClosedUnbindsTheServiceOnce() {
        new BloodPressureMeter(ADDRESS).inRange();
        ActivityController<ConnectBleActivity> screen = connect(scan());
        looper.idle();
        // Stopping and then destroying the screen must unbind exactly once across both steps.
        screen.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    // ---- BLEService rules ----

    @Test
    public void serviceHandsOnAReplySplitOverNotificationsOnceWhole() {
        // 40 readings of 7 bytes plus 33 give 313 bytes, a count of 310 = 0x136, so the 1 above
        // byte 2 must come from byte 3; the values vary with i, so any misplaced piece changes the
        // parsed text.
        int[][] readings = new int[40][]; // 313 bytes: the count needs byte 3's high nibble
        for (int i = 0; i < readings.length; i++) {
            readings[i] = new int[] {100 + i, 60 + i, 50 + i, 2000 + i % 32, 1 + i % 12, 1 + i % 31, i % 24, i * 7 % 60, i % 2 * 0x41};
        }
        holding(readings, new int[0][]).inRange();
        // Linked without ConnectBleActivity, so the only command written is the one below.
        BLEService service = connectedService();

        service.writeCharacteristicCMD(BtCommand.readAllDataCommandForUsual());
        looper.idle();

        List<byte[]> replies = replies();
        assertEquals(1, replies.size());
        // One broadcast of the whole 313 bytes, however many notifications carried it.
        assertEquals(33 + 7 * 40, replies.get(0).length);
        // Parsing the reply must give back every reading in order.
        assertEquals(text(readings, ""), new AnalyzeBPMData().historyOnUsualMode(replies.get(0)).toString());
    }

    @Test
    public void serviceDropsAReplyWithABadChecksum() {
        BluetoothDevice device = new BloodPressureMeter(ADDRESS).inRange();
        connectedService();
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        byte[] bad = {0x4d, (byte) 0xFF, 0x03, 0x05, (byte) 0x81, (byte) 0xD4};
        // 0x4d + 0xFF + 0x03 + 0x05 + 0x81 = 0x1D5, whose low 8 bits 0xD5 end the good reply; the
        // bad one ends in 0xD4.
        byte[] good = {0x4d, (byte) 0xFF, 0x03, 0x05, (byte) 0x81, (byte) 0xD5};

        // The bad reply is whole at 6 bytes, so the buffer resets and the good one is collected
        // from scratch.
        notify(gatt, bad);
        notify(gatt, good);
        looper.idle();

        List<byte[]> replies = replies();
        assertEquals(1, replies.size());
        assertArrayEquals(good, replies.get(0));
    }

    // ---- Android's part and helpers ----

    private Intent scan() {
        ScanBT scanBT = Robolectric.buildActivity(ScanBT.class).setup().get();
        Intent next = shadowOf(scanBT).getNextStartedActivity();
        assertNotNull("the scan found nothing", next);
        return next;
    }

    /** Creates and resumes the screen without idling the looper, which the tests then run. */
    private ActivityController<ConnectBleActivity> connect(Intent intent) {
        // postCreate(null) is a fresh start with no saved state.
        return Robolectric.buildActivity(ConnectBleActivity.class, intent).create().start().postCreate(null).resume().postResume();
    }

    private void runUntil(BooleanSupplier done) {
        // Capped at 1000 tasks, so a session that never reaches the condition fails with "never
        // happened" rather than hanging.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            looper.runOneTask();
        }
        assertTrue("never happened", done.getAsBoolean());
    }

    /**
     * Runs the looper a task at a time until the screen starts another, then on while the meter
     * still answers and drops the link, before Android pauses and stops it. One screen must open.
     */
    private Intent runUntilNextScreen(ActivityController<ConnectBleActivity> screen) {
        ShadowActivity shadow = shadowOf(screen.get());
        runUntil(() -> shadow.peekNextStartedActivity() != null);
        // Idling lets the remaining replies and the link drop run, so a second screen started by
        // them is caught.
        looper.idle();
        Intent next = shadow.getNextStartedActivity();
        // getNextStartedActivity removes what it returns, so a null second call means exactly one
        // screen was started.
        assertNull("a second screen opened", shadow.getNextStartedActivity());
        screen.pause().stop();
        return next;
    }

    private static int rowsShown(Intent save) {
        // Builds the screen from the same intent, so the row count checks how DataSaveActivity
        // parses the extras.
        DataSaveActivity screen = Robolectric.buildActivity(DataSaveActivity.class, save).setup().get();
        return ((RecyclerView) screen.findViewById(R.id.datarecyclerview)).getAdapter().getItemCount();
    }

    private static String commandTypes(BloodPressureMeter meter) {
        StringBuilder types = new StringBuilder();
        // Byte 3 of each command, space-separated: 5 0 1 4 for a full session.
        for (byte[] c : meter.commands()) types.append(types.length() == 0 ? "" : " ").append(c[3]);
        return types.toString();
    }

    /** sys,dia,pul,year,MM,dd,HH,mm,bit6,bit0, for each reading, then the tail. */
    private static String text(int[][] readings, String tail) {
        StringBuilder s = new StringBuilder();
        for (int[] r : readings) {
            // Example: {128, 84, 72, 2021, 3, 4, 14, 5, 0x41} gives
            // "128,84,72,2021,03,04,14,05,1,1,", each field followed by a comma.
            s.append(String.format("%d,%d,%d,%d,%02d,%02d,%02d,%02d,%d,%d,",
                    r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8] >> 6 & 1, r[8] & 1));
        }
        return s.append(tail).toString();
    }

    /** The replies BLEService has broadcast. */
    private List<byte[]> replies() {
        List<byte[]> replies = new ArrayList<>();
        // Every broadcast the app sent during the test, so replies accumulate and earlier ones
        // count.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("a4gbleprotocol.ACTION_DATA_AVAILABLE".equals(sent.getAction())) {
                replies.add(sent.getByteArrayExtra("a4gbleprotocol.EXTRA_DATA"));
            }
        }
        return replies;
    }

    /** The real BLEService, bound as ConnectBleActivity binds it, linked to the meter. */
    private BLEService connectedService() {
        BLEService[] bound = new BLEService[1];
        app.bindService(new Intent(app, BLEService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((BLEService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling delivers onServiceConnected, which fills bound[0].
        looper.idle();
        // initialize comes first, as connect returns false without an adapter.
        assertTrue(bound[0].initialize());
        assertTrue(bound[0].connect(ADDRESS));
        // Lets the link come up before the test writes to it.
        looper.idle();
        return bound[0];
    }

    private static void notify(BluetoothGatt gatt, byte[] value) {
        BluetoothGattCharacteristic c = gatt.getServices().get(0).getCharacteristic(ConnectBleActivity.HM_Read);
        // The value is set on the characteristic because BLEService reads it from there, not from
        // the value argument.
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
    }

    private static BloodPressureMeter holding(int[][] usual, int[][] diagnostic) {
        BloodPressureMeter meter = new BloodPressureMeter(ADDRESS);
        // Each row fills one reading in its mode, in the field order of USUAL.
        for (int[] r : usual) meter.usual(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8]);
        for (int[] r : diagnostic) meter.diagnostic(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8]);
        return meter;
    }
}
