package selsavo.pogojr;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Part of the sensor stand-in: Robolectric's LE scanner, which also reports the sensors that
 * SensorStandIn advertises to each scan the app starts. Registered in robolectric.properties.
 */
@Implements(BluetoothLeScanner.class)
public class SensorScannerShadow extends ShadowBluetoothLeScanner {

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        SensorStandIn.advertiseTo(callback);
    }
}
