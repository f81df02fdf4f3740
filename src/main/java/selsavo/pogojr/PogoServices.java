/*
 * Scans for nearby Bluetooth LE devices whose names start with "POGO" or "PM", connects to one and
 * exchanges text commands and readings with it. searchConnections scans for 8 seconds into static
 * lists, then calls the splash callback. connectToDevice picks one of two UUID sets from the name
 * prefix and opens a GATT client. After that, gattCallback drives everything: for "POGO" devices a
 * three-step handshake in doNextInitStep advances as each step completes. readData sends commands,
 * and processData or processPogoMini2Data parse notifications into CollectData, which is told when
 * a reading is complete.
 */
package selsavo.pogojr;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PogoServices {
    /**
     * The seven UUID fields stay null until connectToDevice fills them from the device name, so
     * the service and characteristic lookups need a connectToDevice call first.
     */
    public UUID BRSP_SERVICE_UUID;
    private UUID BRSP_INFO_UUID;
    private UUID BRSP_MODE_UUID;
    private UUID BRSP_RX_UUID;
    private UUID BRSP_TX_UUID;
    private UUID BRSP_RTS_UUID;
    private UUID BRSP_RTS_DESCRIPTOR_UUID;

    /**
     * Mode values that setBrspMode writes as a single byte to the mode characteristic.
     */
    public final static int BRSP_MODE_IDLE = 0;
    public final static int BRSP_MODE_DATA = 1;
    public final static int BRSP_MODE_COMMAND = 2;
    public final static int BRSP_MODE_FIRMWARE_UPDATE = 4;
    /**
     * Scan length in milliseconds before the scan is stopped and the search callback runs.
     */
    private static final long SCAN_PERIOD = 8000;
    /**
     * API level that selects BluetoothLeScanner; below it the older BluetoothAdapter.startLeScan
     * path is used.
     */
    private static final int MIN_SDK = 21;

    private SampleScreen.DataReadyCallback dataReady;
    private Context mContext;

    /**
     * True when the connected name starts with "POGO"; it selects the handshake, the command
     * sequence in readData and which parser handles notifications.
     */
    private boolean pogoMini1;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mLEScanner;
    private ScanSettings settings;
    private List<ScanFilter> filters;
    private BluetoothGatt mGatt;
    private Handler mHandler;
    private SplashScreen.ConnectionCallback finishedCallback;
    /**
     * Static and shared by every instance: scan callbacks append a device and its name together,
     * so both lists start in the same order.
     */
    private static ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private static ArrayList<String> deviceNames = new ArrayList<String>();
    /**
     * Holds reply fragments joined across notifications by processData; readData empties it before
     * each "POGO" reading.
     */
    private String commandString;
    private ConnectionSelection.ConnectedCallback deviceReadyCallback;
    private float battery;
    /**
     * Contexts added here are finished and removed when the connection drops.
     */
    private ArrayList<Context> appContextArray;

    /**
     * new Handler() binds to the looper of the constructing thread, so this constructor needs a
     * thread with a Looper. Only one of the two scan callbacks is built, chosen by the running API
     * level.
     */
    public PogoServices() {
        mHandler = new Handler();
        filters = new ArrayList<ScanFilter>();
        commandString = "";
        battery = 0;
        pogoMini1 = false;
        appContextArray = new ArrayList<Context>(5);

        if (Build.VERSION.SDK_INT < MIN_SDK) {
            mLeScanCallback =
                    new BluetoothAdapter.LeScanCallback() {
                        @Override
                        public void onLeScan(final BluetoothDevice device, int rssi,
                                             byte[] scanRecord) {
                            String currentName = device.getName();
                            // A name already in deviceNames is skipped, so a device seen many
                            // times during a scan is stored once; unnamed devices are ignored.
                            if (!deviceNames.contains(currentName) && currentName != null && (currentName.startsWith("POGO") || currentName.startsWith("PM"))) {
                                deviceNames.add(currentName);
                                devices.add(device);
                            }
                        }
                    };
        } else {

            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice btDevice = result.getDevice();
                    if (btDevice != null) {
                        String currentName = btDevice.getName();
                        if (!deviceNames.contains(currentName) && currentName != null && (currentName.startsWith("POGO") || currentName.startsWith("PM"))) {
                            deviceNames.add(currentName);
                            devices.add(btDevice);
                        }
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                }

                @Override
                public void onScanFailed(int errorCode) {
                    System.out.println("onScanFailed");
                    System.out.println("Scan Failed Error Code: " + errorCode);
                }
            };
        }
    }

    /**
     * Clears the scanned names and releases the GATT client; mGatt must have been set by
     * connectToDevice first.
     */
    public void closeConnection(){
        clearDeviceNames();
        mGatt.close();
    }

    /**
     * Returns whether the write was started, not whether the device accepted it; returns false
     * when the mode characteristic is absent. The service is looked up without a null check, so a
     * connected client with discovered services is required.
     */
    public boolean setBrspMode(final int mode) {
        System.out.println("setBrspMode!! " + mode);
        boolean result = false;
        byte[] newMode = new byte[1];

        newMode[0] = (byte)mode;
        BluetoothGattService service = mGatt.getService(BRSP_SERVICE_UUID);
        BluetoothGattCharacteristic characteristicMode = service.getCharacteristic(BRSP_MODE_UUID);
        if(characteristicMode != null) {
            characteristicMode.setValue(newMode);
            result = mGatt.writeCharacteristic(characteristicMode);
        }
        return result;
    }

    public void addAppContext(Context c){
        appContextArray.add(c);
    }
    public void removeAppContext(Context c){
        appContextArray.remove(c);
    }
    public void setContext(Context c){
        mContext = c;
    }

    public static ArrayList<String> getDeviceNames() {
        return deviceNames;
    }

    /**
     * Replaces deviceNames with a new list while devices keeps its entries, so getDeviceByName can
     * still find devices from earlier scans, and a list obtained earlier from getDeviceNames keeps
     * its old contents.
     */
    public static void clearDeviceNames() {
        deviceNames = new ArrayList<>();
    }

    /**
     * Returns the first scanned device with this exact name, or null when none matches.
     */
    public static BluetoothDevice getDeviceByName(String name) {
        for (BluetoothDevice device : devices) {
            if (device.getName().equals(name)) {
                return device;
            }
        }
        return null;
    }

    /**
     * setContext must be called first, since mContext supplies the Bluetooth service. When the
     * adapter is missing or off, only a message is printed and searchComplete is never called.
     */
    public void searchConnections(SplashScreen.ConnectionCallback searchComplete) {
        finishedCallback = searchComplete;
        mHandler = new Handler();
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        //check for null BluetoothAdapter
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            System.out.println("BUETOOTHADAPTHER NULL OR NOT ENABLED!");
        } else {
            if (Build.VERSION.SDK_INT >= MIN_SDK) {
                mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                // Low-latency scanning with an empty filter list; names are filtered in
                // mScanCallback instead.
                settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
            }
            scanLeDevice(true);
        }
    }

    /**
     * With enable true, the stop is posted before the scan starts; after SCAN_PERIOD the scan
     * stops and finishedCallback runs. With false the scan stops at once and no callback runs.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT < MIN_SDK) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        finishedCallback.callbackCall();
                    } else {
                        mLEScanner.stopScan(mScanCallback);
                        finishedCallback.callbackCall();
                    }
                }
            }, SCAN_PERIOD);
            if (Build.VERSION.SDK_INT < MIN_SDK) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                mLEScanner.startScan(filters, settings, mScanCallback);
            }
        } else {
            if (Build.VERSION.SDK_INT < MIN_SDK) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                mLEScanner.stopScan(mScanCallback);
            }
        }
    }

    /**
     * A name starting with "POGO" selects version 1 and its UUID set; any other name, including
     * the "PM" ones, selects version 2.
     */
    public void connectToDevice(String deviceName, ConnectionSelection.ConnectedCallback finishedCallback) {
        BluetoothDevice device = getDeviceByName(deviceName);
        if(deviceName.startsWith("POGO")){
            pogoMini1 = true;
            CollectData.setPogoVersion(1);
            BRSP_SERVICE_UUID = UUID.fromString("DA2B84F1-6279-48DE-BDC0-AFBEA0226079");
            BRSP_INFO_UUID = UUID.fromString("99564A02-DC01-4D3C-B04E-3BB1EF0571B2");
            BRSP_MODE_UUID = UUID.fromString("A87988B9-694C-479C-900E-95DFA6C00A24");
            BRSP_RX_UUID = UUID.fromString("BF03260C-7205-4C25-AF43-93B1C299D159");
            BRSP_TX_UUID = UUID.fromString("18CDA784-4BD3-4370-85BB-BFED91EC86AF");
            BRSP_RTS_UUID = UUID.fromString("FDD6B4D3-046D-4330-BDEC-1FD0C90CB43B");
            BRSP_RTS_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        }else{
            pogoMini1 = false;
            CollectData.setPogoVersion(2);
            BRSP_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
            BRSP_RX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
            BRSP_TX_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
            BRSP_INFO_UUID = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
            // In the version 2 set, INFO, MODE and RTS share one UUID, and the shown version 2
            // path uses none of them.
            BRSP_MODE_UUID = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
            BRSP_RTS_UUID = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
            BRSP_RTS_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        }
        // A client is opened only when none exists yet; the later calls from gattCallback use the
        // stored finishedCallback.
        if (mGatt == null) {
            mGatt = device.connectGatt(mContext, false, gattCallback);
            deviceReadyCallback = finishedCallback;
        }
    }

    /**
     * Uses fixed version 2 UUIDs whatever the connected device is, and enables notifications,
     * while the "POGO" handshake writes ENABLE_INDICATION_VALUE instead.
     */
    public void enableTxMode() {
        BluetoothGattService RxService = mGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (RxService == null) {
            System.out.println("Rx service not found!");
        } else {
            BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
            if (TxChar == null) {
                System.out.println("Tx charateristic not found!");
            } else {
                mGatt.setCharacteristicNotification(TxChar, true);
                BluetoothGattDescriptor descriptor = TxChar.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Completion of this write arrives in onDescriptorWrite.
                mGatt.writeDescriptor(descriptor);
            }
        }
    }
    /**
     * Handshake progress for "POGO" devices: 0 before the first step and 3 when done; the
     * callbacks compare it with _initStepCount to decide whether to advance.
     */
    private int _initState = 0;
    private final static int _initStepCount = 3;

    /**
     * Each "POGO" step only starts an asynchronous operation; its completion callback calls this
     * method again, so step 1 ends in onDescriptorWrite and step 2 in onCharacteristicRead. For
     * other devices _initState is never advanced, so every call sends "info".
     */
    public void doNextInitStep() {
        if (!pogoMini1) {
            requestBatteryPM2();
        } else {
        _initState++;
        BluetoothGattService service = mGatt.getService(BRSP_SERVICE_UUID);
        switch (_initState) {
            case 1:
                // TX - set notifications
                System.out.println("STATE 1 HAPPENED!!");
                mGatt.setCharacteristicNotification(service.getCharacteristic(BRSP_TX_UUID), true);
                BluetoothGattDescriptor TX_CCCD = service.getCharacteristic(BRSP_TX_UUID).getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                TX_CCCD.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                mGatt.writeDescriptor(TX_CCCD);
                break;
            case 2:
                // read the BRSP info characteristic
                System.out.println("STATE 2 HAPPENED!!");
                BluetoothGattCharacteristic brspInfo = service.getCharacteristic(BRSP_INFO_UUID);
                mGatt.readCharacteristic(brspInfo);
                break;
            case 3:
                // The device is reported ready once this write is started, without waiting for its
                // result.
                setBrspMode(BRSP_MODE_COMMAND);
                System.out.println("STATE 3, Command mode");
                deviceReadyCallback.callbackCall();
                break;
            default:
                break;
        }
    }
    }

    /**
     * For "POGO" devices this blocks the calling thread for about 3000 ms: 500 in requestBattery,
     * 200 in startDataMode, 1300 here and 1000 in turnOffHp. The sleeps space out the writes,
     * which are sent without waiting for onCharacteristicWrite.
     */
    public void readData(SampleScreen.DataReadyCallback callback) {
        // The callback is stored for later: turnOffHp or processPogoMini2Data passes it to
        // CollectData.dataReady.
        dataReady = callback;
        if(pogoMini1) {
            // Empties the fragment buffer so processData starts a new reading.
            commandString = "";
            turnOnHp();
            requestBattery();
            startDataMode();
            // Replies to these packets arrive as notifications and go to processData; the 1300 ms
            // wait separates the two packets.
            sendPacket("000TR\r\n");
            waitForHp(1300);
            sendPacket("000T2\r\n");
            turnOffHp();
        }else{
            //this is a pogo mini 2
            System.out.println("new pogo!");
            sampleHp();
        }
    }

    /**
     * An interruption ends the wait early and is only printed; the thread's interrupted flag is
     * cleared by Thread.sleep when it throws.
     */
    private void waitForHp(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            System.out.println("InterruptedException while trying to sleep waiting for HP");
        }
    }

    private void startDataMode() {
        waitForHp(100);
        System.out.println("start data mode");
        setBrspMode(BRSP_MODE_DATA);
        waitForHp(100);
    }

    /**
     * processData treats any four-character reply as a battery value.
     */
    private void requestBattery() {
        waitForHp(200);
        sendPacket("ATADC?5\r\n");
        waitForHp(300);
    }
    /**
     * Sent to the receive characteristic of whichever UUID set connectToDevice chose.
     */
    public void requestBatteryPM2(){
        sendPacket("info\r\n");
    }

    /**
     * Writes "sample" to fixed version 2 UUIDs; processPogoMini2Data calls dataReady once a
     * message carrying hp_tempc arrives.
     */
    private void sampleHp(){
        System.out.println("sampleHp");
        try {
            byte[] bytes = "sample".getBytes("UTF-8");
            if (bytes != null) {
                BluetoothGattService RxService = mGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
                BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
                RxChar.setValue(bytes);
                mGatt.writeCharacteristic(RxChar);
            }
        } catch (UnsupportedEncodingException e) {
            System.out.println("encode fail");
        }

    }

    private void turnOnHp() {
        try {
            byte[] bytes = "ATSPIO,7,1,1\r\n".getBytes("UTF-8");
            if (bytes != null) {
                BluetoothGattCharacteristic Rx = mGatt.getService(BRSP_SERVICE_UUID).getCharacteristic(BRSP_RX_UUID);
                Rx.setValue(bytes);
                mGatt.writeCharacteristic(Rx);
            }
        } catch (UnsupportedEncodingException e) {
            System.out.println("encode fail");
        }
    }

    /**
     * Returns to command mode before the final packet. CollectData.dataReady is called right after
     * that write is started, not after a reply.
     */
    private void turnOffHp() {
        waitForHp(500);
        System.out.println("turn off hp");
        setBrspMode(BRSP_MODE_COMMAND);
        waitForHp(500);
        try {
            byte[] bytes = "ATSPIO,7,1,0\r\n".getBytes("UTF-8");
            if (bytes != null) {
                BluetoothGattCharacteristic Rx = mGatt.getService(BRSP_SERVICE_UUID).getCharacteristic(BRSP_RX_UUID);
                Rx.setValue(bytes);
                mGatt.writeCharacteristic(Rx);
                CollectData.dataReady(dataReady);             //only calls when last packet is sent
            }
        } catch (UnsupportedEncodingException e) {
            System.out.println("encode fail");
        }
    }

    /**
     * The only command writer that checks mGatt for null; it sends to the receive characteristic
     * of the chosen UUID set.
     */
    private void sendPacket(String strPacket) {
        System.out.println("sending packet " + strPacket);
        if (mGatt == null) {
            System.out.println("mGatt null");
        } else {
            try {
                byte[] bytes = strPacket.getBytes("UTF-8");
                if (bytes != null) {
                    BluetoothGattCharacteristic Rx = mGatt.getService(BRSP_SERVICE_UUID).getCharacteristic(BRSP_RX_UUID);
                    Rx.setValue(bytes);
                    mGatt.writeCharacteristic(Rx);
                }
            } catch (UnsupportedEncodingException e) {
                System.out.println("encode fail");
            }
        }
    }

    /**
     * The constructor sets just one of these two, by API level; scanLeDevice uses the same test to
     * pick it.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private ScanCallback mScanCallback;

    // Device connect call back
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch(newState){
                case BluetoothProfile.STATE_CONNECTED:{
                    System.out.println("STATE CONNECTED, discover services");
                    gatt.discoverServices();
                }
                break;
                // On disconnect the client is released, every registered context is finished and
                // the splash screen is started again. Each context in appContextArray must be an
                // Activity, or the cast throws.
                case BluetoothProfile.STATE_DISCONNECTED:{
                    Log.e("gattCallback", "STATE_DISCONNECTED");
                    PogoServices.clearDeviceNames();
                    gatt.close();
                    for (Iterator<Context> iter = appContextArray.iterator(); iter.hasNext(); ) {
                        Context ctx = iter.next();
                        ((Activity)ctx).finish();
                        iter.remove();
                    }
                    mContext.startActivity(new Intent(mContext, SplashScreen.class));
                }
                break;
                default:{
                    Log.e("gattCallback", "STATE_OTHER");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // For "POGO" devices this descriptor write starts the handshake: its completion
            // reaches onDescriptorWrite, which calls doNextInitStep for step 1.
            if(pogoMini1) {
                BluetoothGattService service = gatt.getService(BRSP_SERVICE_UUID);
                mGatt.setCharacteristicNotification(service.getCharacteristic(BRSP_RTS_UUID), true);
                BluetoothGattDescriptor RTS_CCCD = service.getCharacteristic(BRSP_RTS_UUID).getDescriptor(BRSP_RTS_DESCRIPTOR_UUID);
                RTS_CCCD.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                mGatt.writeDescriptor(RTS_CCCD);
            }
            else{
                enableTxMode();
                // The ready callback runs just after the notification descriptor write is started,
                // without waiting for it to finish.
                deviceReadyCallback.callbackCall();
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            System.out.println("!!!onCharacteristicWrite!");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            System.out.println("!!!!onCharacteristicRead");
            // this is where we continue with initialization
            if (_initState < _initStepCount) doNextInitStep();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){

            try {
                //if its pogo mini 1...
                if(pogoMini1) {
                    System.out.println("its a pm1!!!!");
                    //we have data waiting
                    if (_initState < _initStepCount) {
                        System.out.println("doing more steps!!");
                        doNextInitStep();
                    } else {
                        if (characteristic.getUuid().equals(BRSP_TX_UUID)) {
                            byte[] bytes = characteristic.getValue();
                            String s = new String(bytes, "UTF-8");
                            processData(s);
                        } else {
                            System.out.println("Not the one im looking for");
                        }
                    }
                    return;
                }else{
                    if(characteristic.getUuid().equals(BRSP_TX_UUID)){
                        byte[] bytes = characteristic.getValue();
                        String s = new String(bytes, "UTF-8");
                        processPogoMini2Data(s);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                System.out.println("string encode fail!");
            }
            // Reached only on the non-"POGO" path, since the "POGO" branch returns first.
            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            System.out.println("!!!!onDescriptorRead");
            // For "POGO" devices the handshake moves on only below _initStepCount; for others,
            // with _initState still 0, each call sends "info".
            if (_initState < _initStepCount) doNextInitStep();

            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            System.out.println("!!!!onDescriptorWrite");
            // Step 0 to 1 and step 1 to 2 of the "POGO" handshake are driven from here.
            if (_initState < _initStepCount) doNextInitStep();
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };

    /**
     * Each message updates one value, chosen by the first key found in the raw text, in this
     * order: battery, moisture, EC, temperature. A JSON parse failure is printed and nothing is
     * stored.
     */
    public void processPogoMini2Data(String json){
        System.out.println("incoming: " + json);
        JSONObject reader;
        try{
            reader = new JSONObject(json);
            if(json.contains("pogo_vbatt")){
                String batt = reader.getString("pogo_vbatt");
                // For example "3700 mV" becomes "3700", stored as 3700.0; any other suffix leaves
                // text that Float.parseFloat rejects, and that exception is not caught here.
                batt = batt.replace(" mV", "");
                System.out.println("pogo_vbatt!!!!!!!!!! " + batt);
                CollectData.setBattery(Float.parseFloat(batt));
            }
            else if(json.contains("hp_moisture")){
                // Scaled by 100, so 0.25 is stored as 25.0; EC below is scaled by 10.
                CollectData.setMoisture(Float.parseFloat(reader.getString("hp_moisture"))*100);
            }
            else if(json.contains("hp_ec")){
                CollectData.setEc(Float.parseFloat(reader.getString("hp_ec"))*10);
            }
            else if(json.contains("hp_tempc")){
                CollectData.setTemperatureC(Float.parseFloat(reader.getString("hp_tempc")));
                // Temperature is taken as the last value of a reading, so only this key reports
                // the reading ready.
                CollectData.dataReady(dataReady);
            }
        }catch (JSONException e){
            System.out.println(e);
        }

    }

    /**
     * Each notification arrives as its own string, so replies split over several notifications are
     * joined in commandString and parsed once a short final fragment arrives.
     */
    public void processData (String unscrubbed){
        try {
            System.out.println("processData raw string " + unscrubbed);
            // Carriage returns, line feeds and every "OK" are removed; a chunk that is nothing but
            // these leaves an empty string and is ignored.
            String dataStr = unscrubbed.replace("\r", "");
            dataStr = dataStr.replace("\n", "");
            dataStr = dataStr.replace("OK", "");

            System.out.println("data: " + dataStr);
            if (!dataStr.equals("")) {
                // Any four-character chunk is read as a battery value, even one that is part of a
                // reading.
                if (dataStr.length() == 4) {
                    double oldBattery = CollectData.getBattery();
                    battery = Float.parseFloat(dataStr);
                    if(oldBattery == 0){
                        System.out.println("first battery reading, setting " + battery);
                        CollectData.setBattery(battery);
                    }else{
                        // For "6100", battery is 6100 and newBattery is (6100 - 5800) / 15 = 20;
                        // the raw 6100, not 20, is stored when oldBattery minus 20 is at most 20.
                        double newBattery = (battery - 5800) / 15;
                        System.out.println("new battery: " + newBattery);
                        System.out.println("old battery: " + oldBattery);
                        System.out.println("battery diff " + (oldBattery - newBattery));
                        if(oldBattery - newBattery > 20){
                            //battery has changed too much between readings.. bad reading?
                            System.out.println("battery changed too much between readings!");
                        }else{
                            System.out.println("battery changed just the right amount between readings!");
                            CollectData.setBattery(battery);
                        }
                    }
                } else if (commandString.equals("")) {
                    // The first non-battery chunk starts the buffer as it is.
                    commandString = dataStr;
                } else if (dataStr.length() > 2) {
                    // A chunk starting "000+" or "000-" loses its "000" and goes in front of the
                    // buffer; any other chunk of three or more characters is appended after the
                    // first "000" is removed from the buffer.
                    boolean signedFragment = (dataStr.indexOf("000+") == 0);
                    signedFragment |= (dataStr.indexOf("000-") == 0);
                    if (signedFragment) {
                        commandString = dataStr.replaceFirst("000", "") + commandString;
                    } else {
                        commandString = commandString.replaceFirst("000", "") + dataStr;
                    }
                } else {
                    // A one- or two-character chunk ends the reading. For a buffer "00021.5,0"
                    // then ",0.31,5,-0.4" and then "9", the buffer becomes "21.5,0,0.31,5,-0.4"
                    // and the parsed text "21.5,0,0.31,5,-0.49".
                    String commandStringProcessed = commandString + dataStr;

                    String[] numbers = commandStringProcessed.split(",");

                    // Fields 0, 2 and 4 are used: with the example above, temperature 21.5,
                    // moisture 0.31 * 100 = 31.0 and EC |-0.49| * 10 = 4.9.
                    CollectData.setTemperatureC(Float.parseFloat(numbers[0]));
                    CollectData.setMoisture(Float.parseFloat(numbers[2])*100);
                    CollectData.setEc(Math.abs(Float.parseFloat(numbers[4]))*10);
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // Any unparsable number, or a reading with fewer than five fields, zeroes all four
            // stored values, battery included.
            System.out.println("Number format exception, should rerun");
            CollectData.setTemperatureC(0);
            CollectData.setMoisture(0);
            CollectData.setEc(0);
            CollectData.setBattery(0);
        }
    }
}
