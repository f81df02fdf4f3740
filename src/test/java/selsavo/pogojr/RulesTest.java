/*
 * Checks the app's rules without any screen: warning profiles kept by WarningLevels, rounding and
 * the derived salinity index in Reading, battery scaling and clamping in CollectData, and how
 * PogoServices turns sensor text into CollectData values. Each test calls the static classes
 * directly and reads the result back through their getters. Tests that depend on the sensor family
 * call setPogoVersion before feeding input.
 */
package selsavo.pogojr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void warningLevelsSeedDefaultOnceAndRememberTheChosenProfile() {
        Context context = RuntimeEnvironment.getApplication();
        // A first init seeds the default profile. Its line holds four moisture, four EC and four
        // temperature limits in that order, so the critical-low moisture, critical-high EC and
        // critical-high °C checked here are its first, eighth and last numbers.
        WarningLevels.initWarningLevels(context);
        assertEquals("default", WarningLevels.getCurrentWarningProfile());
        assertEquals(16, WarningLevels.getMoistureClow(), 0);
        assertEquals(0.33, WarningLevels.getEcChigh(), 0);
        assertEquals(31, WarningLevels.getTempc_chigh(), 0);

        WarningLevels.saveWarningLevels("default", "1,2,3,4,0.1,0.2,0.3,0.4,5,6,7,8");
        WarningLevels.saveWarningLevels("wet", "30,40,60,70,0.1,0.2,2,3,5,10,30,40");
        WarningLevels.setCustomWarningLevels("wet");
        // Running init again after choosing "wet" shows that the choice outlives a fresh init, as
        // after a restart.
        WarningLevels.initWarningLevels(context);
        assertEquals("wet", WarningLevels.getCurrentWarningProfile());
        assertEquals(30, WarningLevels.getMoistureClow(), 0);

        // Going back to default loads the saved default line and is remembered too.
        WarningLevels.setDefaultWarningLevels();
        // setDefaultWarningLevels loads the line saved for default just above, so critical-low
        // moisture is now 1 rather than the seeded 16.
        assertEquals(1, WarningLevels.getMoistureClow(), 0);
        WarningLevels.initWarningLevels(context);
        assertEquals("default", WarningLevels.getCurrentWarningProfile());
    }

    @Test
    public void profileNamesAreUniqueAndOnlyDefaultSurvivesDeletion() {
        WarningLevels.initWarningLevels(RuntimeEnvironment.getApplication());
        WarningLevels.saveWarningLevels("wet", "30,40,60,70,0.1,0.2,2,3,5,10,30,40");
        assertFalse(WarningLevels.warningProfileNameUnique("wet"));
        // Name checks are case-sensitive: "wet" is taken, but "Wet" still counts as unique.
        assertTrue(WarningLevels.warningProfileNameUnique("Wet"));

        // Deleting default has no effect; the name is still listed afterwards.
        WarningLevels.deleteWarningProfile("default");
        assertTrue(WarningLevels.getWarningProfiles().contains("default"));
        WarningLevels.setCustomWarningLevels("wet");
        // This deletes the profile that is in use, and the next init falls back to default.
        WarningLevels.deleteWarningProfile("wet");
        assertFalse(WarningLevels.getWarningProfiles().contains("wet"));
        WarningLevels.initWarningLevels(RuntimeEnvironment.getApplication());
        assertEquals("default", WarningLevels.getCurrentWarningProfile());
    }

    @Test
    public void readingRoundsItsValuesAndDerivesTheSalinityIndex() {
        Reading r = new Reading();
        // Each setter rounds as it stores: moisture and temperatures to one decimal (25.36 to
        // 25.4, 21.55 to 21.6), EC to two (1.234 to 1.23).
        r.setMoisture(25.36);
        r.setEc(1.234);
        r.setTemperatureC(21.55);
        r.setTemperatureF(70.79);
        assertEquals(25.4, r.getMoisture(), 0);
        assertEquals(1.23, r.getEc(), 0);
        assertEquals(21.6, r.getTemperatureC(), 0);
        assertEquals(70.8, r.getTemperatureF(), 0);
        // The expected index matches 100 × EC / moisture on the rounded values: 100 × 1.23 / 25.4
        // = 4.84. With moisture at 0 the index is 0.
        assertEquals(4.84, r.getSalinityIndex(), 0);
        r.setMoisture(0);
        assertEquals(0, r.getSalinityIndex(), 0);

        // The constructor takes °F before °C (77, then 25), while the CSV row puts °C before °F,
        // after timestamp, moisture, EC and an index of 100 × 1.2 / 25 = 4.8.
        assertArrayEquals(new String[]{"t", "25.0", "1.2", "4.8", "25.0", "77.0"}, new Reading("t", 25, 1.2, 77, 25).getCsvString());
    }

    @Test
    public void collectDataScalesTheBatteryPerFamilyAndClampsReadings() {
        // Family 2 reads 3800 mV as 50%, and values past either end of its scale clamp to 0 and
        // 100.
        CollectData.setPogoVersion(2);
        CollectData.setBattery(3800);
        assertEquals(50, CollectData.getBattery(), 1e-9);
        CollectData.setBattery(3400);
        assertEquals(0, CollectData.getBattery(), 0);
        CollectData.setBattery(4200);
        assertEquals(100, CollectData.getBattery(), 0);

        // Family 1 uses a higher millivolt scale: 6550 is 50%, while 5000 and 8000 clamp to 0 and
        // 100.
        CollectData.setPogoVersion(1);
        CollectData.setBattery(6550);
        assertEquals(50, CollectData.getBattery(), 1e-9);
        CollectData.setBattery(5000);
        assertEquals(0, CollectData.getBattery(), 0);
        CollectData.setBattery(8000);
        assertEquals(100, CollectData.getBattery(), 0);

        // Negative moisture and EC clamp to 0, and °F is derived from °C: 25 × 1.8 + 32 = 77.
        CollectData.setMoisture(-3);
        CollectData.setEc(-1);
        CollectData.setTemperatureC(25);
        assertEquals(0, CollectData.getMoisture(), 0);
        assertEquals(0, CollectData.getEc(), 0);
        assertEquals(77, CollectData.getTemperatureF(), 0);
    }

    @Test
    public void pogoFragmentsJoinIntoOneReading() {
        PogoServices pogo = new PogoServices();
        // The reading arrives split across calls, with OK lines in between. Moisture 0.2530 and EC
        // 0.1200 come in the first line, which runs on into the next call, and +21.50 °C comes in
        // the second line. The joined values are scaled to 25.3 % and 1.2.
        pogo.processData("OK\r\n");
        pogo.processData("000,1,0.2530,2,\r\n");
        pogo.processData("0.1200\r\nOK\r\n");
        pogo.processData("000+21.50\r\n");
        pogo.processData(",0\r\n");
        assertEquals(21.5, CollectData.getTemperatureC(), 0);
        assertEquals(25.3, CollectData.getMoisture(), 1e-4);
        assertEquals(1.2, CollectData.getEc(), 1e-6);
    }

    @Test
    public void pogoBatteryIsTakenFirstThenOnlyWithoutAJump() {
        CollectData.setPogoVersion(1);
        CollectData.setBattery(0);
        PogoServices pogo = new PogoServices();
        // The first battery value is taken as it comes: 6550 gives 50%.
        pogo.processData("6550\r\nOK\r\n");
        assertEquals(50, CollectData.getBattery(), 1e-9);
        // 5800 is ignored as a jump from the accepted 6550, while 6400 is taken and gives 40%, so
        // 150 mV is 10 points on this scale.
        pogo.processData("5800");
        assertEquals(50, CollectData.getBattery(), 1e-9);
        pogo.processData("6400");
        assertEquals(40, CollectData.getBattery(), 1e-9);
    }

    @Test
    public void unreadableNumberOrShortReadingZeroesTheReadingAndBattery() {
        // There are two inputs: a battery value that is not a number, and a reading with fields
        // missing. Each pass first sets non-zero values so that the zeroing can be seen.
        for (String[] fragments : new String[][]{{"65x0"}, {"000,1,0.2530\r\n", ",0\r\n"}}) {
            CollectData.setPogoVersion(1);
            CollectData.setBattery(6550);
            CollectData.setMoisture(20);
            CollectData.setEc(1);
            CollectData.setTemperatureC(20);
            PogoServices pogo = new PogoServices();
            for (String fragment : fragments) {
                pogo.processData(fragment);
            }
            assertEquals(0, CollectData.getBattery(), 0);
            assertEquals(0, CollectData.getMoisture(), 0);
            assertEquals(0, CollectData.getEc(), 0);
            assertEquals(0, CollectData.getTemperatureC(), 0);
        }
    }

    @Test
    public void pmJsonKeysFillTheirValues() {
        CollectData.setPogoVersion(2);
        PogoServices pogo = new PogoServices();
        // The PM family sends one JSON key per message. "3710 mV" gives 35% on the family 2 scale,
        // where 3800 gave 50, so 90 mV is 15 points.
        pogo.processPogoMini2Data("{\"pogo_vbatt\":\"3710 mV\"}");
        assertEquals(35, CollectData.getBattery(), 1e-9);
        pogo.processPogoMini2Data("{\"hp_moisture\":\"0.253\"}");
        assertEquals(25.3, CollectData.getMoisture(), 1e-4);
        pogo.processPogoMini2Data("{\"hp_ec\":\"0.12\"}");
        assertEquals(1.2, CollectData.getEc(), 1e-6);
        // Text that is not JSON changes nothing, so moisture keeps its last value.
        pogo.processPogoMini2Data("not json");
        assertEquals(25.3, CollectData.getMoisture(), 1e-4);
    }
}
