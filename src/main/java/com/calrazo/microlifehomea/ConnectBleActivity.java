/*
 * Runs one Bluetooth LE session with a measuring device: it binds BLEService, connects to the
 * address passed in the launching intent, and listens for the service's GATT broadcasts only while
 * resumed. The descriptor-enabled broadcast triggers a time write. Each later data reply goes
 * through displayData, which picks the next command from the reply type and status byte. That
 * chain reads usual-mode and then diagnostic-mode history into two StringBuilders, sends a
 * disconnect command and passes both texts to DataSaveActivity. Buttons send single commands
 * through the same service. sessionEndMark and restart_proess are shared by the lifecycle
 * callbacks and the receiver to decide whether a disconnect sends the user to MainActivity and how
 * onStop tears the link down.
 */
package com.calrazo.microlifehomea;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calrazo.microlifehomea.CommandAndCalculate.AnalyzeBPMData;
import com.calrazo.microlifehomea.CommandAndCalculate.BtCommand;

import java.util.UUID;

public class ConnectBleActivity extends AppCompatActivity {
    /**
     * Intent extra keys; onCreate reads the device name and address with the first two.
     */
    public final static String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public final static String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public final static String EXTRAS_DEVICE_ROWDATA = "ROW_DATA";
    public final static String BROADCAST_BOND_STATE = "com.example.fabric.a4gbleprotocol.BROADCAST_BOND_STATE";
    /**
     * Characteristic UUIDs parsed once when the class loads, so a malformed string in
     * SampleGattAttributes fails class initialization with IllegalArgumentException.
     */
    public final static UUID HM_Read =UUID.fromString(SampleGattAttributes.BLE_READ);
    public final static UUID HM_Write =UUID.fromString(SampleGattAttributes.BLE_WRITE);
    /**
     * The value 101 marks a session that is ending on purpose, so a GATT disconnect broadcast
     * shows no lost-connection toast and does not jump to MainActivity. It starts at 100 and is
     * set to 101 in onRestart, in onStop and once DataSaveActivity is opened.
     */
    public int sessionEndMark=100;
    private String mDeviceName;
    private String mDeviceAddress;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set in onServiceConnected and cleared on service disconnect or a normal onStop; the button
     * handlers, the receiver and displayData call it without a null check, so they rely on the
     * service being bound.
     */
    private BLEService mBluetoothLeService;
    private BluetoothGattCharacteristic characteristicRead, characteristicWrite;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Parsed text from usual-mode and diagnostic-mode history replies, appended across replies
     * until displayData hands both to DataSaveActivity.
     */
    StringBuilder stringBuilder4Usual,stringBuilder4Dia;
    private EditText idet;
    private TextView resultInTextView;
    private Button readAllHistory00, write_time2bpm,readhistorydiagnist01,deviceTime0C,readUserId0D,bpmNACK91,clearAll03,writeUserId06,disconnect04;
    /**
     * Set to 1 by onRestart and back to 0 at the end of onStop, so it selects the restart teardown
     * branch only in the onStop that follows a restart.
     */
    private int restart_proess=0;
    /**
     * Tracks the most recent connect or disconnect broadcast.
     */
    private boolean mConnected = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_ble);

        resultInTextView = findViewById(R.id.textView);
        resultInTextView.setMovementMethod(new ScrollingMovementMethod());
        idet=findViewById(R.id.editText);
        // allButtonDeclare must run first, because allClickEvent sets listeners on the views it
        // looks up, which would still be null otherwise.
        allButtonDeclare();
        allClickEvent();

        // Created before the service is bound, so they exist when the first data broadcast reaches
        // displayData.
        stringBuilder4Usual = new StringBuilder();
        stringBuilder4Dia= new StringBuilder();

        final Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        // The GATT connect waits for onServiceConnected, because the service reference only
        // becomes available once binding completes.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen after it was stopped counts as a lost session. The flags make
        // the next onStop close the link without unbinding and keep disconnect broadcasts from
        // opening MainActivity a second time, while this method itself reports the loss and opens
        // MainActivity.
        restart_proess=1;
        sessionEndMark=101;
        Toast.makeText(getApplicationContext(),R.string.connect_miss,Toast.LENGTH_LONG).show();
        Intent backIntent=new Intent(ConnectBleActivity.this, MainActivity.class);
        startActivity(backIntent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("TAG","onResume_ble");
        // Registered only while resumed, so GATT broadcasts sent while the activity is paused are
        // not received and any reply arriving then is not parsed.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // On the first resume the service may not be bound yet, and onServiceConnected issues the
        // connect. Later resumes reconnect here, until onStop unbinds.
        if (mBluetoothLeService != null)
        {
            Log.d("TAG", "Connect request result=" + mBluetoothLeService.connect(mDeviceAddress));
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("TAG","onPause_ble");
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d("TAG","onStop_ble");
        // Both branches close the GATT link, but only the normal branch unbinds and forgets the
        // service, so neither onResume nor onDestroy uses it again. The text buffers are dropped,
        // and onCreate is the only place that creates new ones.
        if(restart_proess==1)
        {
            if (mBluetoothLeService != null)
            {
                mBluetoothLeService.close();
                stringBuilder4Usual=null;
                stringBuilder4Dia=null;
            }
            if (mBluetoothAdapter != null)
            {
                mBluetoothAdapter.disable();
            }
        }
        else
        {
            if (mBluetoothLeService != null)
            {
                mBluetoothLeService.close();
                unbindService(mServiceConnection);
                mBluetoothLeService = null;
                stringBuilder4Usual=null;
                stringBuilder4Dia=null;
            }
        }
        restart_proess=0;
        sessionEndMark=101;

    }

    @Override
    protected void onDestroy()
    {
        Log.d("TAG","onDestroy_ble");
        super.onDestroy();
        // After a normal onStop the service field is already null, so this unbinds only when the
        // restart branch of onStop left the binding in place.
        if (mBluetoothLeService != null)
        {
            mBluetoothLeService.close();
            unbindService(mServiceConnection);
        }


    }
//这里是用来检测按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the GATT link and opens HistoryDataActivity instead of the default back
        // handling; returning true consumes the event, so this activity is not finished here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.d("TAG","onKeyDown");
                if (mBluetoothLeService != null)
                {
                    mBluetoothLeService.close();
                }
                Intent intent=new Intent(this,HistoryDataActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service)
        {
            // The local binder hands over the service object directly; connect then uses the
            // address read from the launching intent in onCreate.
            mBluetoothLeService = ((BLEService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize())
            {
                finish();
            }
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // Called only when the service's hosting process is lost, not on unbindService.
            mBluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            // Action names are compared as plain strings and must match what BLEService broadcasts
            // and what makeGattUpdateIntentFilter registers.
            if ("a4gbleprotocol.ACTION_GATT_CONNECTED".equals(action))
            {
                Log.d("LOST_DATA","ACTION_GATT_CONNECTED");
                mConnected = true;
            } else if ("a4gbleprotocol.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d("LOST_DATA","ACTION_GATT_DISCONNECTED");
                mConnected = false;
                // Releases the GATT client on every disconnect, before deciding whether to return
                // to MainActivity.
                mBluetoothLeService.close();
                if (mBluetoothAdapter != null)
                {
                    mBluetoothAdapter.disable();
                } // 关闭蓝牙
                // Skipped when sessionEndMark is 101, so a disconnect that follows onStop, onRestart
                // or the opening of DataSaveActivity does not open MainActivity again.
                if(sessionEndMark!=101)
                {
                    Toast.makeText(getApplicationContext(),R.string.connect_miss,Toast.LENGTH_LONG).show();
                    Intent backMainActivityListIntent=new Intent(ConnectBleActivity.this, MainActivity.class);
                    startActivity(backMainActivityListIntent);
                }
            }
            else if ("a4gbleprotocol.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
            {
                Log.d("LOST_DATA",action);
            } else if ("a4gbleprotocol.GATT_STAUS_ONSERVICESDISCOVERED".equals(action))
            {
                Log.d("LOST_DATA",action);
                Log.d("BLElog", intent.getStringExtra("a4gbleprotocol.GATT_STAUS_ONSERVICESDISCOVERED"));
            } else if ("a4gbleprotocol.ACTION_DATA_AVAILABLE".equals(action))
            {
                Log.d("LOST_DATA","ACTION_DATA_AVAILABLE");
                // The raw notification bytes travel in the EXTRA_DATA extra and are parsed by
                // displayData.
                displayData(intent.getByteArrayExtra("a4gbleprotocol.EXTRA_DATA"));
            } else if ("a4gbleprotocol.DESCRIPTOR_ACT_ENABLE".equals(action))
            {
                Log.d("LOST_DATA","DESCRIPTOR_ACT_ENABLE");

                // Once the descriptor write is confirmed, the automatic sequence starts by sending
                // the time command; later replies then drive the next requests in displayData.
                mBluetoothLeService.writeCharacteristicCMD(BtCommand.writeTime2BPM());

            }
        }
    };

    /**
     * Lists the broadcast actions the receiver listens for; onResume registers the receiver with a
     * fresh filter each time.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("a4gbleprotocol.ACTION_GATT_CONNECTED");
        intentFilter.addAction("a4gbleprotocol.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("a4gbleprotocol.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("a4gbleprotocol.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("a4gbleprotocol.DESCRIPTOR_ACT_ENABLE");
        intentFilter.addAction("a4gbleprotocol.ACTION_BOND_NOT");
        return intentFilter;
    }

    private static IntentFilter bondIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Looks up each button view by id; must run before allClickEvent.
     */
    public void allButtonDeclare()
    {
        readAllHistory00= findViewById(R.id.button00);
        write_time2bpm=findViewById(R.id.button05);
        readhistorydiagnist01=findViewById(R.id.button01);
        deviceTime0C=findViewById(R.id.button02);
        readUserId0D=findViewById(R.id.buttonob);
        bpmNACK91=findViewById(R.id.button91);
        clearAll03=findViewById(R.id.button03);
        writeUserId06=findViewById(R.id.button02);
        disconnect04=findViewById(R.id.button04);
    }
    /**
     * Each button writes one prebuilt BtCommand frame through the service, outside the automatic
     * reply chain; replies still come back through displayData.
     */
    public  void allClickEvent()
    {

        readAllHistory00.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mBluetoothLeService.writeCharacteristicCMD(BtCommand.readAllDataCommandForUsual());
            }
        });

        write_time2bpm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mBluetoothLeService.writeCharacteristicCMD(BtCommand.writeTime2BPM());
            }
        });
        readhistorydiagnist01.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                mBluetoothLeService.writeCharacteristicCMD(BtCommand.readAllDataCommandFordiagnostic());
            }
        });
        deviceTime0C.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mBluetoothLeService.writeCharacteristicCMD(BtCommand.readDeviceTimeFromBTCommand());
            }
        });
        readUserId0D.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mBluetoothLeService.writeCharacteristicCMD(BtCommand.readUserIdFromBTCommand());
            }
        });
        clearAll03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBluetoothLeService.writeCharacteristicCMD(BtCommand.cleanDataForUsualAdia());
            }
        });
        disconnect04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBluetoothLeService.writeCharacteristicCMD(BtCommand.disconnectedBPM());
            }
        });
        bpmNACK91.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same usual-history read command as readAllHistory00.
                mBluetoothLeService.writeCharacteristicCMD(BtCommand.readAllDataCommandForUsual());
            }
        });
    }
    /**
     * Routes one reply by its type, the low four bits of byte 3, and uses byte 4 as a status code.
     * For example, byte 3 0x21 gives type 1 and byte 4 0x81 gives "81". The array needs at least
     * five bytes, and a reply of exactly five bytes is read as having no records.
     */
    private void displayData(byte[] mMeasuredData)
    {
        int MeasuredDataLength = mMeasuredData.length;
        int strart_measuredDataState = mMeasuredData[3] & 0x000F;
        // toHexString on the masked byte gives lowercase hex without padding, so 0x81 becomes "81"
        // and 0x05 becomes "5", matching the string compares below.
        String sMeasuredData = Integer.toHexString(mMeasuredData[4]&0x00FF );
        String cmd = String.valueOf(strart_measuredDataState);
        Log.d("display _data", cmd);
        AnalyzeBPMData analyzeBPMData=new AnalyzeBPMData();
        StringBuilder stringBuilder1=new StringBuilder();
        switch (strart_measuredDataState)
        {
            // Type 0 is the usual-mode history. An empty reply stores the marker "usn,"; either
            // way the next step requests the diagnostic history.
            case 0:
               if (MeasuredDataLength==5)
                {
                    resultInTextView.setText("does not data in bpm");

                    stringBuilder4Usual.append("usn");
                    stringBuilder4Usual.append(",");

                     mBluetoothLeService.writeCharacteristicCMD(BtCommand.readAllDataCommandFordiagnostic());
                }
                else
                {
                    // AnalyzeBPMData turns the records into text that is appended to the usual
                    // buffer; the assignment replaces the empty builder made above.
                    stringBuilder1=analyzeBPMData.historyOnUsualMode(mMeasuredData);
                    stringBuilder4Usual.append(stringBuilder1);
                    mBluetoothLeService.writeCharacteristicCMD(BtCommand.readAllDataCommandFordiagnostic());
                }
                break;
            // Type 1 is the diagnostic history and ends the read chain with a disconnect command.
            // An empty reply stores "dian,". When records arrive, both buffers go to
            // DataSaveActivity, and sessionEndMark 101 marks it opened.
            case 1:
                if (MeasuredDataLength==5)
                {
                    resultInTextView.setText("does not data in bpm");

                    stringBuilder4Dia.append("dian");
                    stringBuilder4Dia.append(",");

                    mBluetoothLeService.writeCharacteristicCMD(BtCommand.disconnectedBPM());
                }
                else
                {
                    stringBuilder1=analyzeBPMData.historyOnDiagMode(mMeasuredData);
                    stringBuilder4Dia.append(stringBuilder1);
                    mBluetoothLeService.writeCharacteristicCMD(BtCommand.disconnectedBPM());
                    String data4u=stringBuilder4Usual.toString();
                    String data4d=stringBuilder4Dia.toString();
                    Intent saveDataIntent=new Intent();
                    saveDataIntent.putExtra("usual_mode_data",data4u);
                    saveDataIntent.putExtra("dia_mode_data",data4d);
                    saveDataIntent.setClass(ConnectBleActivity.this, DataSaveActivity.class);
                    startActivity(saveDataIntent);
                    sessionEndMark=101;
                }
                break;
            // Type 3 shows byte 4 as hex: "81" sends the disconnect command, "91" sends
            // cleanDataCurrent, and other codes are only displayed.
            case 3:
                resultInTextView.setText( sMeasuredData);
                if(sMeasuredData.equals("81"))
                {

                    mBluetoothLeService.writeCharacteristicCMD(BtCommand.disconnectedBPM());
                }
                else  if(sMeasuredData.equals("91"))
                {
                    mBluetoothLeService.writeCharacteristicCMD(BtCommand.cleanDataCurrent());
                }
                break;
            // Type 4: "81" opens DataSaveActivity with whatever both buffers hold, unless type 1
            // opened it already, and "91" sends the disconnect command again.
            case 4:
                if(sMeasuredData.equals("81") && sessionEndMark!=101)
                {
                    String data4u=stringBuilder4Usual.toString();
                    String data4d=stringBuilder4Dia.toString();
                    Intent saveDataIntent=new Intent();
                    saveDataIntent.putExtra("usual_mode_data",data4u);
                    saveDataIntent.putExtra("dia_mode_data",data4d);
                    saveDataIntent.setClass(ConnectBleActivity.this, DataSaveActivity.class);
                    startActivity(saveDataIntent);
                    sessionEndMark=101;
                }
                else  if(sMeasuredData.equals("91"))
                {
                    mBluetoothLeService.writeCharacteristicCMD(BtCommand.disconnectedBPM());
                }
                break;
            // Type 5: "81" starts the history chain with the usual-mode read, and "91" sends the
            // time command again.
            case 5:
                if(sMeasuredData.equals("81"))
                {
                    mBluetoothLeService.writeCharacteristicCMD(BtCommand.readAllDataCommandForUsual());
                }
                else if (sMeasuredData.equals("91"))
                {
                    mBluetoothLeService.writeCharacteristicCMD(BtCommand.writeTime2BPM());
                }
                break;
            // Any other type is ignored.
            default:
                break;
        }
    }
    /**
     * Formats the first arrayLength bytes as two-digit lowercase hex, each followed by a space, so
     * {0x0A, 0xFF} gives "0a ff ". arrayLength must not exceed array.length, and the growing text
     * is logged after every byte.
     */
    private StringBuilder byteArrayConvertString(byte[] array, int arrayLength)
    {
        String a;
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < arrayLength; i++)
        {
            a = Integer.toHexString(array[i] & 0xFF);
            if (a.length() == 1)
            {
                a = '0' + a;
            }
            stringBuilder.append(a).append(" ");
            Log.d("track_transData", stringBuilder.toString());
        }
        return stringBuilder;
    }
}
