/*
 * Runs the scan-and-connect flow as a user would: start from the splash, let the scan run, pick a
 * name, then follow the back-key, cancel and dropped-link paths back to a new scan. Each way back
 * to a scan shows up as the current screen finishing and SplashScreen being the next activity
 * started, which Phone.open checks.
 */
package selsavo.pogojr;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanConnectTest {

    @Test
    public void startWithNoSensorListsNothing() {
        // With nothing advertised, the list is present but empty.
        assertEquals(asList(), Phone.names(Phone.startApp()));
    }

    @Test
    public void scanListsOnlySensorNamesAndRescanListsThemAgain() {
        SensorStandIn.advertise("POGO-1", 0.25, 1, 20, 6550);
        // "Headphones" is left out of the list, and the two sensors keep their order.
        SensorStandIn.advertise("Headphones", 0.25, 1, 20, 6550);
        SensorStandIn.advertise("PM-2", 0.25, 1, 20, 3800);
        ConnectionSelection list = Phone.startApp();
        assertEquals(asList("POGO-1", "PM-2"), Phone.names(list));

        // Rescan closes the list and starts the splash over, and the second scan finds the same
        // two names.
        Phone.click(list, R.id.rescan_bluetooth);
        assertTrue(list.isFinishing());
        Phone.open(SplashScreen.class);
        assertEquals(asList("POGO-1", "PM-2"), Phone.names(Phone.scanned()));
    }

    @Test
    public void connectingRunsEachFamilysInitAndShowsTheName() {
        SensorStandIn pogo = SensorStandIn.advertise("POGO-1", 0.25, 1, 20, 6550);
        SensorStandIn pm = SensorStandIn.advertise("PM-2", 0.25, 1, 20, 3800);
        ConnectionSelection list = Phone.startApp();
        SampleScreen sample = Phone.connect(list, "POGO-1").get();
        assertTrue(list.isFinishing());
        assertTrue(pogo.isConnected());
        assertEquals("POGO-1", Phone.text(sample, R.id.device_name_output));

        // The PM sensor is reached through a fresh start, which also checks that a second
        // connection works after the first.
        SampleScreen pmSample = Phone.connect(Phone.startApp(), "PM-2").get();
        assertTrue(pm.isConnected());
        assertEquals("PM-2", Phone.text(pmSample, R.id.device_name_output));
        // The PM family's battery is asked for with "info" while connecting.
        assertEquals("50%", Phone.text(pmSample, R.id.battery_output));
    }

    @Test
    public void cancelWhileConnectingClosesTheConnectionAndScansAgain() {
        SensorStandIn sensor = SensorStandIn.advertise("POGO-1", 0.25, 1, 20, 6550);
        ConnectionSelection list = Phone.startApp();
        Phone.tap(list, "POGO-1");
        // The negative button of the dialog shown while connecting cancels the attempt.
        Phone.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(list.isFinishing());
        Phone.open(SplashScreen.class);
        // Waiting the full connect time shows that the cancelled link never comes up late.
        Phone.idle(SensorStandIn.CONNECT_MS);
        assertFalse(sensor.isConnected());
        assertEquals(asList("POGO-1"), Phone.names(Phone.scanned()));
    }

    @Test
    public void backKeyAsksWhetherToExitRescanOrStay() {
        SensorStandIn sensor = SensorStandIn.advertise("PM-1", 0.25, 1, 20, 3800);
        SampleScreen sample = Phone.connect(Phone.startApp(), "PM-1").get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // onKeyDown returns true: the back key is consumed and a dialog asks what to do.
        assertTrue(sample.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Negative means stay: the screen and the link both stay up.
        Phone.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(sample.isFinishing());
        assertTrue(sensor.isConnected());

        sample.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Neutral means rescan: the screen finishes, the link closes and the splash is started.
        Phone.press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(sample.isFinishing());
        assertFalse(sensor.isConnected());
        Phone.open(SplashScreen.class);
        SampleScreen again = Phone.connect(Phone.scanned(), "PM-1").get();

        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Positive means exit: the screen finishes and the link is closed.
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        assertFalse(sensor.isConnected());
    }

    @Test
    public void droppedLinkClosesEveryScreenAndScansAgain() {
        SensorStandIn sensor = SensorStandIn.advertise("PM-1", 0.25, 1, 20, 3800);
        SampleScreen sample = Phone.connect(Phone.startApp(), "PM-1").get();
        Phone.click(sample, R.id.warning_setup_button);
        WarningSetupScreen setup = Phone.open(WarningSetupScreen.class).get();
        Phone.click(setup, R.id.edit_warnings_button);
        WarningEditScreen edit = Phone.open(WarningEditScreen.class).get();

        // Dropping the link from the sensor side releases it and finishes all three open screens,
        // not only the top one.
        sensor.dropLink();
        assertTrue(sensor.isReleased());
        assertTrue(sample.isFinishing());
        assertTrue(setup.isFinishing());
        assertTrue(edit.isFinishing());
        Phone.open(SplashScreen.class);
        assertEquals(asList("PM-1"), Phone.names(Phone.scanned()));
    }
}
