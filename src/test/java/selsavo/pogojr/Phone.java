package selsavo.pogojr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the phone's part in the tests: starts the screen that the app asks for, lets time pass,
 * and presses the buttons of the dialog on top.
 */
final class Phone {
    private Phone() {
    }

    /**
     * Starts the app as after a new launch, with Bluetooth on. Robolectric keeps static fields
     * between tests, so the static state a new process would have is set first.
     */
    static ConnectionSelection startApp() {
        PogoServices.clearDeviceNames();
        CollectData.setBattery(0);
        WarningLevels.setCurrentUnit("C");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildActivity(SplashScreen.class).setup();
        return scanned();
    }

    /** Lets the splash's 8 s scan run out and opens the list it asks for. */
    static ConnectionSelection scanned() {
        idle(8000);
        return open(ConnectionSelection.class).get();
    }

    /** Starts the activity that was asked for last, checking that it is of this type. */
    static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static List<String> names(ConnectionSelection screen) {
        ListView list = screen.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add((String) list.getItemAtPosition(i));
        }
        return names;
    }

    /** Taps a name in the list; the connection comes up only when time passes. */
    static void tap(ConnectionSelection screen, String name) {
        ListView list = screen.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(names(screen).indexOf(name));
    }

    static ActivityController<SampleScreen> connect(ConnectionSelection screen, String name) {
        tap(screen, name);
        idle(SensorStandIn.CONNECT_MS);
        return open(SampleScreen.class);
    }

    /** Connects to a PM sensor with a middling reading: the way to SampleScreen's buttons. */
    static ActivityController<SampleScreen> sampleScreen() {
        SensorStandIn.advertise("PM-1", 0.253, 1.2, 21.5, 3800);
        return connect(startApp(), "PM-1");
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(0);
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle(0);
    }
}
