package selsavo.pogojr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for a soil sensor, a device that is not rebuilt here. It plays one of the two sensor
 * families over Robolectric's Bluetooth shadows: "POGO..." names (BRSP service, AT commands,
 * comma-separated replies) or "PM..." names (UART-style service, JSON replies). It is reported to
 * every scan the app starts (through SensorScannerShadow), accepts the app's connection and
 * answers what PogoServices writes with values computed from the reading its caller sets.
 *
 * POGO replies: "ATADC?5" gives the battery in mV as four digits; "000TR" gives
 * "000,0,&lt;moisture&gt;,0," then the EC; "000T2" gives "000" and the signed temperature, then the
 * short status ",0" that ends a measurement; the AT commands are answered "OK".
 * PM replies: "info" gives {"pogo_vbatt":"NNNN mV"}, "sample" gives hp_moisture, hp_ec and
 * hp_tempc, one notification each. Both families send moisture as a fraction and EC in S/m.
 * Every reply reaches the app inside the write that asked for it, as it would before the app's
 * next write on a phone.
 */
public class SensorStandIn {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** How long a connection takes to come up. */
    public static final long CONNECT_MS = 500;
    private static final List<SensorStandIn> advertised = new ArrayList<>();
    /** The run the advertised sensors belong to; each Robolectric test has its own. */
    private static Application advertisedIn;

    private final String name;
    private final BluetoothDevice device;
    private final boolean pogo;
    private final UUID rx;
    private final UUID tx;
    private double moisture;
    private double ec;
    private double tempC;
    private int batteryMv;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic txCharacteristic;

    private SensorStandIn(String name, BluetoothDevice device) {
        this.name = name;
        this.device = device;
        pogo = name.startsWith("POGO");
        rx = UUID.fromString(pogo ? "BF03260C-7205-4C25-AF43-93B1C299D159" : "6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        tx = UUID.fromString(pogo ? "18CDA784-4BD3-4370-85BB-BFED91EC86AF" : "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    }

    /**
     * Turns Bluetooth on and advertises a sensor under this name that measures the given
     * reading: moisture as a fraction (0.253 is 25.3 %), EC in dS/m, temperature in °C and the
     * battery in mV.
     */
    public static SensorStandIn advertise(String name, double moisture, double ec, double tempC, int batteryMv) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(String.format(Locale.US, "00:11:22:33:44:%02X", sensors().size()));
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(SensorStandIn::onNewGattConnection);
        SensorStandIn sensor = new SensorStandIn(name, device);
        sensor.setReading(moisture, ec, tempC, batteryMv);
        sensors().add(sensor);
        return sensor;
    }

    /** The sensors advertised in this test; those of an earlier one are gone. */
    private static List<SensorStandIn> sensors() {
        if (advertisedIn != RuntimeEnvironment.getApplication()) {
            advertised.clear();
            advertisedIn = RuntimeEnvironment.getApplication();
        }
        return advertised;
    }

    /** What the sensor measures from now on; all zeros or a battery of 0 are allowed. */
    public void setReading(double moisture, double ec, double tempC, int batteryMv) {
        this.moisture = moisture;
        this.ec = ec;
        this.tempC = tempC;
        this.batteryMv = batteryMv;
    }

    /** The sensor drops the link, as when it goes out of range. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** Whether the app holds an open connection to this sensor. */
    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Whether the app has closed its client for this sensor, releasing it. */
    public boolean isReleased() {
        return gatt != null && shadowOf(gatt).isClosed();
    }

    /** Reports every advertised sensor to a scan, shortly after it starts. */
    static void advertiseTo(final ScanCallback scan) {
        final List<SensorStandIn> sensors = new ArrayList<>(sensors());
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SensorStandIn sensor : sensors) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(sensor.device, null, -40, 0L));
            }
        });
    }

    /**
     * Runs inside connectGatt. The sensor is found by name, since the app may hold a device
     * object from an earlier scan. The connection is reported CONNECT_MS later, as on a phone,
     * unless the app has closed it by then.
     */
    private static void onNewGattConnection(BluetoothGatt gatt) {
        SensorStandIn sensor = null;
        for (SensorStandIn s : sensors()) {
            if (s.name.equals(gatt.getDevice().getName())) {
                sensor = s;
            }
        }
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        sensor.gatt = gatt;
        sensor.app = shadow.getGattCallback();
        shadow.setGattCallback(sensor.new Link());
        shadow.addDiscoverableService(sensor.service());
        final String address = sensor.device.getAddress();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!shadow.isClosed()) {
                shadow.notifyConnection(address);
            }
        }, CONNECT_MS);
    }

    private BluetoothGattService service() {
        txCharacteristic = characteristic(tx, pogo ? BluetoothGattCharacteristic.PROPERTY_INDICATE : BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        if (!pogo) {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(characteristic(rx, BluetoothGattCharacteristic.PROPERTY_WRITE));
            service.addCharacteristic(txCharacteristic);
            return service;
        }
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("DA2B84F1-6279-48DE-BDC0-AFBEA0226079"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic info = characteristic(UUID.fromString("99564A02-DC01-4D3C-B04E-3BB1EF0571B2"), BluetoothGattCharacteristic.PROPERTY_READ);
        info.setValue(name);
        service.addCharacteristic(info);
        service.addCharacteristic(characteristic(UUID.fromString("A87988B9-694C-479C-900E-95DFA6C00A24"), BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(rx, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(txCharacteristic);
        service.addCharacteristic(characteristic(UUID.fromString("FDD6B4D3-046D-4330-BDEC-1FD0C90CB43B"), BluetoothGattCharacteristic.PROPERTY_INDICATE));
        return service;
    }

    /** Notifying characteristics get the CCCD that the app writes to turn them on. */
    private static BluetoothGattCharacteristic characteristic(UUID uuid, int property) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (property == BluetoothGattCharacteristic.PROPERTY_NOTIFY || property == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /** Answers a command written to RX; writes to other characteristics get no reply. */
    private void answer(BluetoothGattCharacteristic written) {
        if (!written.getUuid().equals(rx)) {
            return;
        }
        String command = new String(written.getValue(), StandardCharsets.UTF_8).trim();
        if (!pogo) {
            if (command.equals("info")) {
                notify(String.format(Locale.US, "{\"pogo_vbatt\":\"%d mV\"}", batteryMv));
            } else if (command.equals("sample")) {
                notify(String.format(Locale.US, "{\"hp_moisture\":\"%.4f\"}", moisture));
                notify(String.format(Locale.US, "{\"hp_ec\":\"%.4f\"}", ec / 10));
                notify(String.format(Locale.US, "{\"hp_tempc\":\"%.2f\"}", tempC));
            }
        } else if (command.equals("ATADC?5")) {
            notify(String.format(Locale.US, "%04d\r\nOK\r\n", batteryMv));
        } else if (command.equals("000TR")) {
            notify(String.format(Locale.US, "000,0,%.4f,0,\r\n", moisture));
            notify(String.format(Locale.US, "%.4f\r\nOK\r\n", ec / 10));
        } else if (command.equals("000T2")) {
            notify(String.format(Locale.US, "000%+.2f\r\n", tempC));
            notify(",0\r\nOK\r\n");
        } else if (command.startsWith("AT")) {
            notify("OK\r\n");
        }
    }

    private void notify(String text) {
        txCharacteristic.setValue(text.getBytes(StandardCharsets.UTF_8));
        app.onCharacteristicChanged(gatt, txCharacteristic);
    }

    /** Sits between the shadowed connection and the app's callback, to answer each write. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            answer(c);
        }
    }
}
