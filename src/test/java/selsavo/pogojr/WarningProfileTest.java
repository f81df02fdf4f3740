/*
 * Works the three warning screens through their buttons: WarningSetupScreen picks, shows and
 * deletes profiles and switches °C/°F, WarningEditScreen changes the current profile, and
 * WarningNewScreen adds one. Results are checked on screen, in WarningLevels, and directly in the
 * "warning_profiles" shared preferences, where each profile name maps to a line of twelve limits.
 * A line holds four moisture, four EC and four temperature limits, each group in critical low,
 * low, high, critical high order. Temperatures are stored in °C whatever unit is shown.
 */
package selsavo.pogojr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WarningProfileTest {
    /**
     * Every group in "wet" differs from default, so choosing it changes every field shown.
     */
    private static final String WET = "30,40,60,70,0.1,0.2,2,3,5,10,30,40";
    /**
     * Same order as a profile line, so the i-th value typed goes to the i-th number of the line.
     */
    private static final int[] NEW_FIELDS = {R.id.new_moisture_clow_warning, R.id.new_moisture_low_warning, R.id.new_moisture_high_warning, R.id.new_moisture_chigh_warning,
            R.id.new_ec_clow_warning, R.id.new_ec_low_warning, R.id.new_ec_high_warning, R.id.new_ec_chigh_warning,
            R.id.new_temp_clow_warning, R.id.new_temp_low_warning, R.id.new_temp_high_warning, R.id.new_temp_chigh_warning};

    /** Opens the setup screen from SampleScreen's button, with the profile "wet" stored too. */
    private static WarningSetupScreen setup() {
        // sampleScreen goes through startApp, which sets the unit to C, so each test starts in
        // Celsius.
        SampleScreen sample = Phone.sampleScreen().get();
        WarningLevels.saveWarningLevels("wet", WET);
        Phone.click(sample, R.id.warning_setup_button);
        return Phone.open(WarningSetupScreen.class).get();
    }

    private static void choose(WarningSetupScreen setup, String profile) {
        Spinner spinner = setup.findViewById(R.id.warning_select_spinner);
        spinner.setSelection(WarningLevels.getWarningProfiles().indexOf(profile));
        Phone.idle(0);
    }

    private static String stored(String profile) {
        // Reads the raw stored line without going through WarningLevels, so the written format
        // itself is checked. Returns null when the name has no line.
        return RuntimeEnvironment.getApplication().getSharedPreferences("warning_profiles", 0).getString(profile, null);
    }

    private static String invalid(Activity screen, int what) {
        // The toast expected for a bad group: the group's name, a space, then the warnings_invalid
        // text.
        return screen.getString(what) + " " + screen.getString(R.string.warnings_invalid);
    }

    /** Types a value into one field, presses save, puts the field back and returns the toast. */
    private static String saveWith(Activity screen, int save, int field, String value) {
        EditText edit = screen.findViewById(field);
        String before = edit.getText().toString();
        edit.setText(value);
        Phone.click(screen, save);
        // Putting the old text back keeps each check down to one bad field, leaving the others
        // valid for the next call.
        edit.setText(before);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void choosingAProfileShowsItsLimitsAndMakesItCurrent() {
        WarningSetupScreen setup = setup();
        // Limits are shown with two decimals; default's critical-low moisture is 16.
        assertEquals("16.00", Phone.text(setup, R.id.moisture_clow_warning));
        // Choosing in the spinner makes the profile current at once, with no save step.
        choose(setup, "wet");
        assertEquals("wet", WarningLevels.getCurrentWarningProfile());
        assertEquals("30.00", Phone.text(setup, R.id.moisture_clow_warning));
        assertEquals("70.00", Phone.text(setup, R.id.moisture_chigh_warning));
        assertEquals("0.10", Phone.text(setup, R.id.ec_clow_warning));
        assertEquals("3.00", Phone.text(setup, R.id.ec_chigh_warning));
        assertEquals("5.00", Phone.text(setup, R.id.temp_clow_warning));
        assertEquals("40.00", Phone.text(setup, R.id.temp_chigh_warning));
    }

    @Test
    public void unitsToggleBetweenCelsiusAndFahrenheitOnEveryScreen() {
        WarningSetupScreen setup = setup();
        int black = setup.getResources().getColor(R.color.black);
        // 12 °C shows as 12 × 1.8 + 32 = 53.6, moisture is unchanged, and the chosen unit's label
        // turns black.
        Phone.click(setup, R.id.units_select_f);
        assertEquals("53.60", Phone.text(setup, R.id.temp_clow_warning));
        assertEquals("16.00", Phone.text(setup, R.id.moisture_clow_warning));
        assertEquals(black, ((TextView) setup.findViewById(R.id.units_select_f)).getCurrentTextColor());

        Phone.click(setup, R.id.edit_warnings_button);
        WarningEditScreen edit = Phone.open(WarningEditScreen.class).get();
        // The edit screen opens in the unit chosen on setup, so 31 °C shows as 87.8 °F.
        assertEquals("87.80", Phone.text(edit, R.id.edit_temp_chigh_warning));
        Phone.click(edit, R.id.units_select_c);
        assertEquals("31.00", Phone.text(edit, R.id.edit_temp_chigh_warning));
        assertEquals(black, ((TextView) edit.findViewById(R.id.units_select_c)).getCurrentTextColor());

        Phone.click(setup, R.id.new_warnings_button);
        WarningNewScreen create = Phone.open(WarningNewScreen.class).get();
        Phone.click(create, R.id.units_select_f);
        // The unit is shared: choosing F on the new-profile screen sets WarningLevels' current
        // unit.
        assertEquals("F", WarningLevels.getCurrentUnit());
        assertEquals(black, ((TextView) create.findViewById(R.id.units_select_f)).getCurrentTextColor());
    }

    @Test
    public void editSavesTheCurrentProfileOrCancels() {
        WarningSetupScreen setup = setup();
        Phone.click(setup, R.id.edit_warnings_button);
        WarningEditScreen edit = Phone.open(WarningEditScreen.class).get();
        assertEquals("default", Phone.text(edit, R.id.edit_warnings_current_profile));
        ((EditText) edit.findViewById(R.id.edit_moisture_clow_warning)).setText("10");
        // Saving writes all twelve values back as doubles, hence "10.0" and "22.0", and closes the
        // screen.
        Phone.click(edit, R.id.save_edit_warnings_button);
        assertTrue(edit.isFinishing());
        assertEquals("10.0,22.0,28.0,34.0,0.15,0.2,0.28,0.33,12.0,18.0,26.0,31.0", stored("default"));

        Phone.click(setup, R.id.edit_warnings_button);
        WarningEditScreen again = Phone.open(WarningEditScreen.class).get();
        ((EditText) again.findViewById(R.id.edit_moisture_clow_warning)).setText("1");
        // Cancel closes the screen without writing, so the earlier "10.0" line stays.
        Phone.click(again, R.id.cancel_edit_warnings_button);
        assertTrue(again.isFinishing());
        assertTrue(stored("default").startsWith("10.0,"));
    }

    @Test
    public void editSavesUntouchedLevelsWhereTheDecimalSeparatorIsAComma() {
        WarningSetupScreen setup = setup();
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally even when an assertion
        // fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            Phone.click(setup, R.id.edit_warnings_button);
            WarningEditScreen edit = Phone.open(WarningEditScreen.class).get();
            // Under the German locale, saving the untouched fields must still succeed and store
            // the same numbers with dots.
            Phone.click(edit, R.id.save_edit_warnings_button);
            assertTrue(edit.isFinishing());
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("16.0,22.0,28.0,34.0,0.15,0.2,0.28,0.33,12.0,18.0,26.0,31.0", stored("default"));
    }

    @Test
    public void editRefusesBlankOrUnorderedLevels() {
        WarningSetupScreen setup = setup();
        Phone.click(setup, R.id.edit_warnings_button);
        WarningEditScreen edit = Phone.open(WarningEditScreen.class).get();
        int save = R.id.save_edit_warnings_button;
        // A blank field and a lone "-" both count as missing values, not as bad ordering.
        assertEquals(edit.getString(R.string.all_warnings_required), saveWith(edit, save, R.id.edit_ec_low_warning, ""));
        assertEquals(edit.getString(R.string.all_warnings_required), saveWith(edit, save, R.id.edit_ec_low_warning, "-"));
        // Low moisture 10 falls below the critical low of 16, a critical high of 101 is over 100,
        // EC high 0.1 is below low 0.2, and a temperature critical high of 20 is below high 26.
        assertEquals(invalid(edit, R.string.moisture), saveWith(edit, save, R.id.edit_moisture_low_warning, "10"));
        assertEquals(invalid(edit, R.string.moisture), saveWith(edit, save, R.id.edit_moisture_chigh_warning, "101"));
        assertEquals(invalid(edit, R.string.ec), saveWith(edit, save, R.id.edit_ec_high_warning, "0.1"));
        assertEquals(invalid(edit, R.string.temperature), saveWith(edit, save, R.id.edit_temp_chigh_warning, "20"));
        // After every refusal the screen stays open, and the stored line is still the seeded one
        // without ".0" suffixes, so nothing was written.
        assertFalse(edit.isFinishing());
        assertEquals("16,22,28,34,0.15,0.2,0.28,0.33,12,18,26,31", stored("default"));
    }

    @Test
    public void newProfileIsSavedInCelsiusOrCancelled() {
        WarningSetupScreen setup = setup();
        Phone.click(setup, R.id.new_warnings_button);
        WarningNewScreen create = Phone.open(WarningNewScreen.class).get();
        // Values are typed in °F, so 41, 50, 77 and 86 become 5, 10, 25 and 30 °C in storage.
        Phone.click(create, R.id.units_select_f);
        ((EditText) create.findViewById(R.id.new_warnings_profile_name)).setText("sandy");
        String[] values = {"5", "10", "20", "30", "0.1", "0.2", "0.3", "0.4", "41", "50", "77", "86"};
        for (int i = 0; i < values.length; i++) {
            ((EditText) create.findViewById(NEW_FIELDS[i])).setText(values[i]);
        }
        Phone.click(create, R.id.save_new_warnings_button);
        assertTrue(create.isFinishing());
        assertEquals("5.0,10.0,20.0,30.0,0.1,0.2,0.3,0.4,5.0,10.0,25.0,30.0", stored("sandy"));
        // Saving a new profile does not make it current.
        assertEquals("default", WarningLevels.getCurrentWarningProfile());

        Phone.click(setup, R.id.new_warnings_button);
        WarningNewScreen cancelled = Phone.open(WarningNewScreen.class).get();
        ((EditText) cancelled.findViewById(R.id.new_warnings_profile_name)).setText("other");
        Phone.click(cancelled, R.id.cancel_new_warnings_button);
        assertTrue(cancelled.isFinishing());
        // Cancel stores nothing under the typed name.
        assertFalse(WarningLevels.getWarningProfiles().contains("other"));
    }

    @Test
    public void newRefusesBlankFieldsUsedOrEmptyNamesAndUnorderedLevels() {
        WarningSetupScreen setup = setup();
        Phone.click(setup, R.id.new_warnings_button);
        WarningNewScreen create = Phone.open(WarningNewScreen.class).get();
        int save = R.id.save_new_warnings_button;
        // Typing one field leaves the rest blank, so the first refusal is for missing values.
        assertEquals(create.getString(R.string.all_warnings_required), saveWith(create, save, R.id.new_moisture_clow_warning, "1"));
        String[] values = WET.split(",");
        for (int i = 0; i < values.length; i++) {
            ((EditText) create.findViewById(NEW_FIELDS[i])).setText(values[i]);
        }
        // With all twelve fields valid, only the name is at fault: "wet" is already in use, and an
        // empty name is refused.
        assertEquals(create.getString(R.string.profile_name_in_use), saveWith(create, save, R.id.new_warnings_profile_name, "wet"));
        assertEquals(create.getString(R.string.valid_profile_name), saveWith(create, save, R.id.new_warnings_profile_name, ""));
        ((EditText) create.findViewById(R.id.new_warnings_profile_name)).setText("clay");
        // A lone "." counts as a missing value.
        assertEquals(create.getString(R.string.all_warnings_required), saveWith(create, save, R.id.new_temp_high_warning, "."));
        // Moisture high 35 is below low 40, EC critical low 5 is above low 0.2, and temperature
        // low 50 is above high 30.
        assertEquals(invalid(create, R.string.moisture), saveWith(create, save, R.id.new_moisture_high_warning, "35"));
        assertEquals(invalid(create, R.string.ec), saveWith(create, save, R.id.new_ec_clow_warning, "5"));
        assertEquals(invalid(create, R.string.temperature), saveWith(create, save, R.id.new_temp_low_warning, "50"));
        assertFalse(create.isFinishing());
        assertFalse(WarningLevels.getWarningProfiles().contains("clay"));
    }

    @Test
    public void deleteRemovesTheChosenProfileButNeverDefault() {
        WarningSetupScreen setup = setup();
        // Default is current, so delete is refused with a toast and no dialog.
        Phone.click(setup, R.id.delete_warnings_button);
        assertEquals(setup.getString(R.string.cannot_delete_message), ShadowToast.getTextOfLatestToast());

        choose(setup, "wet");
        Phone.click(setup, R.id.delete_warnings_button);
        // Deleting a chosen profile asks first. After the confirm, default becomes current and its
        // limits show again.
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(WarningLevels.getWarningProfiles().contains("wet"));
        assertEquals("default", WarningLevels.getCurrentWarningProfile());
        assertEquals("16.00", Phone.text(setup, R.id.moisture_clow_warning));
    }
}
