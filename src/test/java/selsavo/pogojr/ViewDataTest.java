/*
 * Checks ViewData, the list of stored readings: how each row is written, deleting one or all
 * readings after a confirm dialog, and emailing them as a CSV file. Readings are written with
 * ExportData before the screen opens. stored counts what ExportData holds through the application
 * context.
 */
package selsavo.pogojr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewDataTest {

    /** Opens ViewData from SampleScreen's button with these readings stored. */
    private static ViewData viewData(Reading... readings) {
        // Goes through SampleScreen so the button that opens ViewData is exercised too. No sample
        // is taken here, so no reading from the sensor is saved.
        SampleScreen sample = Phone.sampleScreen().get();
        for (Reading r : readings) {
            new ExportData(sample).addReading(r);
        }
        Phone.click(sample, R.id.view_data_button);
        return Phone.open(ViewData.class).get();
    }

    private static int stored() {
        return new ExportData(RuntimeEnvironment.getApplication()).getAll().size();
    }

    @Test
    public void listsTheSavedReadings() {
        // Reading takes °F before °C, so the row shows 21.5 °C and 70.7 °F, with an index of 100 ×
        // 1.2 / 25.3 = 4.74.
        ViewData screen = viewData(new Reading("05/01/2026 10:00:00", 25.3, 1.2, 70.7, 21.5), new Reading("05/01/2026 11:00:00", 30, 0.9, 68, 20));
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("05/01/2026 10:00:00", ((TextView) row.findViewById(R.id.reading_title)).getText().toString());
        assertEquals("Moisture:25.3% | EC:1.2dS/m | Salinity Index:4.74 | Temp:21.5°C/70.7°F",
                ((TextView) row.findViewById(R.id.reading_subtitle)).getText().toString());
    }

    @Test
    public void tappingARowDeletesThatReadingOnConfirm() {
        ViewData screen = viewData(new Reading("05/01/2026 10:00:00", 25.3, 1.2, 70.7, 21.5), new Reading("05/01/2026 11:00:00", 30, 0.9, 68, 20));
        ListView list = screen.findViewById(android.R.id.list);
        // Position 1 is the second reading. After the confirm, only the 10:00 reading is left,
        // both in the list and in storage.
        shadowOf(list).performItemClick(1);
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ((ListView) screen.findViewById(android.R.id.list)).getCount());
        assertEquals("05/01/2026 10:00:00", new ExportData(screen).getAll().get(0).getTimestamp());
    }

    @Test
    public void clearDeletesEverythingOnConfirmAndCloses() {
        ViewData screen = viewData(new Reading("05/01/2026 10:00:00", 25.3, 1.2, 70.7, 21.5));
        // Clearing asks first, and after the confirm it empties storage and closes the screen.
        Phone.click(screen, R.id.clear_data_button);
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emailWritesTheCsvAndAttachesIt() throws Exception {
        ViewData screen = viewData(new Reading("05/01/2026 10:00:00", 25.3, 1.2, 70.7, 21.5));
        Phone.click(screen, R.id.email_data_button);
        // The email goes out through a chooser, whose inner intent carries the file as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
        File csv = new File(attached.getPath());
        // The file sits directly in external storage. Its first line is the quoted header, and
        // each reading follows in the same column order with every value quoted.
        assertEquals(Environment.getExternalStorageDirectory(), csv.getParentFile());
        assertEquals(Arrays.asList(
                "\"Sample Time\",\"Moisture(%)\",\"EC(dS/m)\",\"Salinity Index\",\"Temp(C)\",\"Temp(F)\"",
                "\"05/01/2026 10:00:00\",\"25.3\",\"1.2\",\"4.74\",\"21.5\",\"70.7\""), Files.readAllLines(csv.toPath()));
    }

    @Test
    public void emailWithNoReadingsOnlyToasts() {
        // With no readings stored, the button only shows a toast and starts no activity.
        ViewData screen = viewData();
        Phone.click(screen, R.id.email_data_button);
        assertEquals(screen.getString(R.string.no_data_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
