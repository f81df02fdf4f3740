/*
 * Drives SampleScreen through Phone and a SensorStandIn sensor. A tap on the sample button reads
 * the connected sensor, and the test checks the text outputs, battery icon, error dialogs, saving,
 * and the five coloured bands that rate each value against the current warning profile. Band
 * checks go through lit, which reads every band's ColorDrawable: the lit band carries its own
 * colour and every other band carries DIMMED.
 */
package selsavo.pogojr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SampleTest {
    /**
     * Band view ids for each value, ordered from critical low to critical high; a band's position
     * here is the index passed to lit.
     */
    private static final int[] MOISTURE = {R.id.moisture_clow_warning, R.id.moisture_low_warning, R.id.moisture_optimal_warning, R.id.moisture_high_warning, R.id.moisture_chigh_warning};
    private static final int[] EC = {R.id.ec_clow_warning, R.id.ec_low_warning, R.id.ec_optimal_warning, R.id.ec_high_warning, R.id.ec_chigh_warning};
    private static final int[] TEMP_C = {R.id.tempc_clow_warning, R.id.tempc_low_warning, R.id.tempc_optimal_warning, R.id.tempc_high_warning, R.id.tempc_chigh_warning};
    private static final int[] TEMP_F = {R.id.tempf_clow_warning, R.id.tempf_low_warning, R.id.tempf_optimal_warning, R.id.tempf_high_warning, R.id.tempf_chigh_warning};
    /**
     * The background colour every unlit band must have.
     */
    private static final int DIMMED = 0x33000000;

    /** The colour of the one band of five that is lit, after checking that the others are dimmed. */
    private static int lit(Activity screen, int[] bands, int band) {
        // Every band is checked, so a second lit band, or none at all, fails with the index of the
        // band at fault.
        for (int i = 0; i < bands.length; i++) {
            int colour = ((ColorDrawable) screen.findViewById(bands[i]).getBackground()).getColor();
            assertEquals("band " + i, i == band, colour != DIMMED);
        }
        return ((ColorDrawable) screen.findViewById(bands[band]).getBackground()).getColor();
    }

    @Test
    public void pmSampleFillsEveryOutput() {
        // The sensor from sampleScreen gives moisture 0.253, EC 1.2, 21.5 °C and 3800 mV.
        SampleScreen sample = Phone.sampleScreen().get();
        Phone.click(sample, R.id.sample_button);
        assertEquals("25.3", Phone.text(sample, R.id.moisture_output));
        assertEquals("1.2", Phone.text(sample, R.id.ec_output));
        assertEquals("21.5", Phone.text(sample, R.id.temperature_c_output));
        // °F is derived as 21.5 × 1.8 + 32 = 70.7, and the index as 100 × 1.2 / 25.3 = 4.74.
        assertEquals("70.7", Phone.text(sample, R.id.temperature_f_output));
        assertEquals("4.74", Phone.text(sample, R.id.salinity_index_output));
        // Only the timestamp's shape is checked, with a four-digit year first, because its value
        // depends on the clock.
        assertTrue(Phone.text(sample, R.id.timestamp_output).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("50%", Phone.text(sample, R.id.battery_output));
        ImageView icon = sample.findViewById(R.id.battery_level_icon);
        // A 50% battery shows the battery_3 drawable.
        assertEquals(R.drawable.battery_3, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // In the default profile, 25.3 % lies between 22 and 28, so the middle moisture band is
        // lit, in white.
        assertEquals(Color.WHITE, lit(sample, MOISTURE, 2));
    }

    @Test
    public void pogoSampleJoinsTheSensorsFragments() {
        // A POGO sensor's reply comes in fragments, so this checks that they join up. -2.5 °C
        // gives -2.5 × 1.8 + 32 = 27.5 °F, the index is 100 × 0.8 / 31.2 = 2.56, and 6550 mV gives
        // 50%.
        SensorStandIn.advertise("POGO-1", 0.312, 0.8, -2.5, 6550);
        SampleScreen sample = Phone.connect(Phone.startApp(), "POGO-1").get();
        Phone.click(sample, R.id.sample_button);
        assertEquals("31.2", Phone.text(sample, R.id.moisture_output));
        assertEquals("0.8", Phone.text(sample, R.id.ec_output));
        assertEquals("-2.5", Phone.text(sample, R.id.temperature_c_output));
        assertEquals("27.5", Phone.text(sample, R.id.temperature_f_output));
        assertEquals("2.56", Phone.text(sample, R.id.salinity_index_output));
        assertEquals("50%", Phone.text(sample, R.id.battery_output));
    }

    @Test
    public void allZeroReadingShowsTheCommunicationError() {
        // An all-zero reading is treated as a failed read and answered with the communication
        // error dialog.
        SensorStandIn.advertise("PM-1", 0, 0, 0, 3800);
        SampleScreen sample = Phone.connect(Phone.startApp(), "PM-1").get();
        Phone.click(sample, R.id.sample_button);
        assertEquals(sample.getString(R.string.communication_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emptyPogoBatteryShowsLowBatteryAndLeavesTheOutputs() {
        // 5700 mV reads as 0% on the POGO scale. The low-battery dialog shows, and the moisture
        // output stays empty.
        SensorStandIn.advertise("POGO-1", 0.3, 1, 20, 5700);
        SampleScreen sample = Phone.connect(Phone.startApp(), "POGO-1").get();
        Phone.click(sample, R.id.sample_button);
        assertEquals(sample.getString(R.string.battery_low), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0%", Phone.text(sample, R.id.battery_output));
        assertEquals("", Phone.text(sample, R.id.moisture_output));
    }

    @Test
    public void saveStoresTheSampleOnceAndDisablesItself() {
        SampleScreen sample = Phone.sampleScreen().get();
        Button save = sample.findViewById(R.id.save_button);
        // Save stays off until a sample exists and turns off again after one save, so the same
        // sample cannot be stored twice.
        assertFalse(save.isEnabled());
        Phone.click(sample, R.id.sample_button);
        assertTrue(save.isEnabled());
        Phone.click(sample, R.id.save_button);
        assertFalse(save.isEnabled());
        // ExportData reads back what was saved: one reading, holding the same rounded values that
        // were shown.
        List<Reading> saved = new ExportData(sample).getAll();
        assertEquals(1, saved.size());
        assertEquals(25.3, saved.get(0).getMoisture(), 0);
        assertEquals(1.2, saved.get(0).getEc(), 0);
        assertEquals(21.5, saved.get(0).getTemperatureC(), 0);
        assertEquals(70.7, saved.get(0).getTemperatureF(), 0);
    }

    @Test
    public void eachValueLightsItsBandAndAThresholdBelongsToTheBandAbove() {
        SensorStandIn sensor = SensorStandIn.advertise("PM-1", 0, 0, 0, 3800);
        SampleScreen sample = Phone.connect(Phone.startApp(), "PM-1").get();
        // The default profile: moisture 16 22 28 34, EC 0.15 0.2 0.28 0.33, °C 12 18 26 31.
        double[][] readings = {{0.10, 0.10, 5}, {0.16, 0.15, 12}, {0.25, 0.25, 20}, {0.28, 0.28, 26}, {0.40, 0.50, 35}};
        // Moisture colours run from wet to dry starting at band 0. EC and temperature use the same
        // five colours reversed, hence 4 - band.
        int[] wetToDry = {0xFFA52A2A, 0xFFD3B48D, Color.WHITE, 0xFFADD8E6, 0xFF00008B};
        // Each row gives moisture as a fraction, EC and °C, and row b must light band b. For
        // example, 0.16 is exactly the 16 % limit and lights band 1, not band 0, as do EC 0.15 and
        // 12 °C.
        for (int band = 0; band < 5; band++) {
            sensor.setReading(readings[band][0], readings[band][1], readings[band][2], 3800);
            Phone.click(sample, R.id.sample_button);
            assertEquals(wetToDry[band], lit(sample, MOISTURE, band));
            assertEquals(wetToDry[4 - band], lit(sample, EC, band));
            assertEquals(wetToDry[4 - band], lit(sample, TEMP_C, band));
            // The °F band follows the °C one, because each °C reading and limit converts with the
            // same formula, which keeps their order.
            assertEquals(wetToDry[4 - band], lit(sample, TEMP_F, band));
        }
    }

    @Test
    public void returningFromSetupRatesTheLastSampleAgainstTheChosenProfile() {
        // In the default profile, 25.3 % lights moisture band 2, and EC 1.2, above 0.33, lights
        // band 4.
        ActivityController<SampleScreen> screen = Phone.sampleScreen();
        SampleScreen sample = screen.get();
        Phone.click(sample, R.id.sample_button);
        assertEquals("default", Phone.text(sample, R.id.current_warning_profile_label));
        lit(sample, MOISTURE, 2);
        lit(sample, EC, 4);

        // "wet" is stored before setup opens, so that its spinner lists it.
        WarningLevels.saveWarningLevels("wet", "30,40,60,70,0.1,0.2,2,3,5,10,30,40");
        Phone.click(sample, R.id.warning_setup_button);
        // The lifecycle is driven by hand as on a phone: the sample screen stops under setup,
        // setup is destroyed after the choice, and only then does SampleScreen restart and resume.
        // The label and bands are expected to change at that point.
        screen.pause().stop();
        ActivityController<WarningSetupScreen> setup = Phone.open(WarningSetupScreen.class);
        Spinner profiles = setup.get().findViewById(R.id.warning_select_spinner);
        profiles.setSelection(WarningLevels.getWarningProfiles().indexOf("wet"));
        Phone.idle(0);
        setup.pause().stop().destroy();
        screen.restart().resume();

        // Under "wet", 25.3 % is below 30, which lights band 0, and EC 1.2 lies between 0.2 and 2,
        // which lights band 2.
        assertEquals("wet", Phone.text(sample, R.id.current_warning_profile_label));
        lit(sample, MOISTURE, 0);
        lit(sample, EC, 2);
    }
}
