package selsavo.pogojr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone's launcher would, with Robolectric as the host (it runs only inside
 * JUnit, so this is a JUnit class that surefire runs by name, never by its patterns). One sensor
 * of each family is advertised by the stand-in. It starts SplashScreen, lets the 8 s scan run
 * out, starts the screen the splash asks for, and prints that screen and the names it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        SensorStandIn.advertise("POGO-1234", 0.253, 1.2, 21.5, 6550);
        SensorStandIn.advertise("PM-5678", 0.312, 0.8, 18.25, 3800);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ConnectionSelection screen = Robolectric.buildActivity(ConnectionSelection.class, next).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        System.out.println("Sensors listed: " + list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
    }
}
