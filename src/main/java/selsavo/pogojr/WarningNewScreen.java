/*
 * Collects twelve threshold values and a profile name from a form, checks them, and stores them as
 * a new named profile through WarningLevels. Temperatures typed while the unit is Fahrenheit are
 * converted to Celsius before they are checked and saved. The unit choice is WarningLevels' static
 * unit: the F and C labels set it, and setUnitLabels only recolors them to match. The screen adds
 * itself to the PogoServices object from CollectData on each resume and removes itself in
 * onDestroy. Any failed check shows a toast and leaves the screen open with its fields intact.
 */
package selsavo.pogojr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class WarningNewScreen extends AppCompatActivity {
    private Button cancel_new_warnings_button, save_new_warnings_button;
    private EditText new_moisture_clow_warning, new_moisture_low_warning, new_moisture_high_warning, new_moisture_chigh_warning, new_ec_clow_warning, new_ec_low_warning, new_ec_high_warning, new_ec_chigh_warning, new_temp_clow_warning, new_temp_low_warning, new_temp_high_warning, new_temp_chigh_warning, new_warnings_profile_name;
    private TextView units_select_f, units_select_c;
    /**
     * Fetched in onResume rather than onCreate, and used by onDestroy to unregister this screen.
     */
    private PogoServices pogo;
    /**
     * Held as fields so the click listener can assign them; the four temperatures are overwritten
     * in place by the Fahrenheit conversion.
     */
    private double newMoistureClow, newMoistureLow, newMoistureHigh, newMoistureChigh, newEcClow, newEcLow, newEcHigh, newEcChigh, newTempClow, newTempLow, newTempHigh, newTempChigh;
    private String profileName = "";

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("on pause happened");
    }

    @Override
    protected void onDestroy() {
        pogo.removeAppContext(this);
        super.onDestroy();
    }

    //when we click into this new warnings screen, we want to choose the right unit labels, and register this screen with the pogo services
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the labels match a unit that may have been changed on another
        // screen since this one was last shown.
        setUnitLabels();
        pogo = CollectData.getPogoServices();
        // Called on every resume, while removal happens only once, in onDestroy.
        pogo.addAppContext(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning_new_screen);

        //create objects for our new warning editText fields
        new_moisture_clow_warning = (EditText) findViewById(R.id.new_moisture_clow_warning);
        new_moisture_low_warning = (EditText) findViewById(R.id.new_moisture_low_warning);
        new_moisture_high_warning = (EditText) findViewById(R.id.new_moisture_high_warning);
        new_moisture_chigh_warning = (EditText) findViewById(R.id.new_moisture_chigh_warning);
        new_ec_clow_warning = (EditText) findViewById(R.id.new_ec_clow_warning);
        new_ec_low_warning = (EditText) findViewById(R.id.new_ec_low_warning);
        new_ec_high_warning = (EditText) findViewById(R.id.new_ec_high_warning);
        new_ec_chigh_warning = (EditText) findViewById(R.id.new_ec_chigh_warning);
        new_temp_clow_warning = (EditText) findViewById(R.id.new_temp_clow_warning);
        new_temp_low_warning = (EditText) findViewById(R.id.new_temp_low_warning);
        new_temp_high_warning = (EditText) findViewById(R.id.new_temp_high_warning);
        new_temp_chigh_warning = (EditText) findViewById(R.id.new_temp_chigh_warning);
        new_warnings_profile_name = (EditText) findViewById(R.id.new_warnings_profile_name);

        units_select_f = (TextView) findViewById(R.id.units_select_f);
        units_select_c = (TextView) findViewById(R.id.units_select_c);

        cancel_new_warnings_button = (Button) findViewById(R.id.cancel_new_warnings_button);
        save_new_warnings_button = (Button) findViewById(R.id.save_new_warnings_button);

        //user clicked the unit fahrenheit button
        units_select_f.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Changes the unit shared through WarningLevels, so other screens that read
                // getCurrentUnit see it too; WarningLevels keeps it only in memory.
                WarningLevels.setCurrentUnit("F");
                setUnitLabels();
            }
        });

        //user clicked the unit celsius button
        units_select_c.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WarningLevels.setCurrentUnit("C");
                setUnitLabels();
            }
        });

        //dont save anything, just close out of this detail screen
        cancel_new_warnings_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        //if params validate, then save the profile and close out of this screen
        save_new_warnings_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // matches("") is true only for a truly empty field, so a field holding just spaces
                // passes here and is caught by the parse below, where Double.parseDouble trims it
                // to nothing and throws.
                if (!new_moisture_clow_warning.getText().toString().matches("") && !new_moisture_low_warning.getText().toString().matches("") && !new_moisture_high_warning.getText().toString().matches("") && !new_moisture_chigh_warning.getText().toString().matches("") && !new_ec_clow_warning.getText().toString().matches("") && !new_ec_low_warning.getText().toString().matches("") && !new_ec_high_warning.getText().toString().matches("") && !new_ec_chigh_warning.getText().toString().matches("") && !new_temp_clow_warning.getText().toString().matches("") && !new_temp_low_warning.getText().toString().matches("") && !new_temp_high_warning.getText().toString().matches("") && !new_temp_chigh_warning.getText().toString().matches("")) {

                    //set all new warning levels as doubles
                    try {
                        // All twelve are parsed before any range check, so one unreadable field
                        // rejects the whole form.
                        newMoistureClow = Double.parseDouble(new_moisture_clow_warning.getText().toString());
                        newMoistureLow = Double.parseDouble(new_moisture_low_warning.getText().toString());
                        newMoistureHigh = Double.parseDouble(new_moisture_high_warning.getText().toString());
                        newMoistureChigh = Double.parseDouble(new_moisture_chigh_warning.getText().toString());
                        newEcClow = Double.parseDouble(new_ec_clow_warning.getText().toString());
                        newEcLow = Double.parseDouble(new_ec_low_warning.getText().toString());
                        newEcHigh = Double.parseDouble(new_ec_high_warning.getText().toString());
                        newEcChigh = Double.parseDouble(new_ec_chigh_warning.getText().toString());
                        newTempClow = Double.parseDouble(new_temp_clow_warning.getText().toString());
                        newTempLow = Double.parseDouble(new_temp_low_warning.getText().toString());
                        newTempHigh = Double.parseDouble(new_temp_high_warning.getText().toString());
                        newTempChigh = Double.parseDouble(new_temp_chigh_warning.getText().toString());
                    } catch (NumberFormatException e) {
                        //a field holding only a sign or a decimal point has no number to read
                        Toast errorToast = Toast.makeText(getApplicationContext(), getString(R.string.all_warnings_required), Toast.LENGTH_SHORT);
                        errorToast.show();
                        return;
                    }

                    if (WarningLevels.getCurrentUnit().equals("F")) {
                        // Dividing by 9.0 keeps this in floating point; integer 5/9 would be 0 and
                        // zero every temperature. Example: 64.4 F gives (64.4 - 32) * 5/9.0 = 18.0
                        // C.
                        newTempClow = (newTempClow - 32) * (5/9.0);
                        newTempLow = (newTempLow - 32) * (5/9.0);
                        newTempHigh = (newTempHigh - 32) * (5/9.0);
                        newTempChigh = (newTempChigh - 32) * (5/9.0);
                    }

                    // Taken as typed with no trimming, so " default" and "default" count as
                    // different names.
                    profileName = new_warnings_profile_name.getText().toString();

                    // The name is checked before any value, so a duplicate name is reported first
                    // even when the numbers are also bad. Since initWarningLevels always stores a
                    // "default" entry, that name is refused here.
                    if (!WarningLevels.warningProfileNameUnique(profileName)) {
                        Toast errorToast = Toast.makeText(getApplicationContext(), getString(R.string.profile_name_in_use), Toast.LENGTH_SHORT);
                        errorToast.show();
                    } else if ((newMoistureClow < newMoistureLow) && (newMoistureLow < newMoistureHigh) && (newMoistureHigh < newMoistureChigh) && !(newMoistureClow < 0) && !(newMoistureChigh > 100)) {
                        // EC needs only strict rising order and has no bounds, so negative values
                        // pass.
                        if ((newEcClow < newEcLow) && (newEcLow < newEcHigh) && (newEcHigh < newEcChigh)) {
                            // Compared after conversion; the conversion keeps order, so Fahrenheit
                            // input passes or fails exactly as it was typed.
                            if ((newTempClow < newTempLow) && (newTempLow < newTempHigh) && (newTempHigh < newTempChigh)) {
                                // The empty-name case is only reached once every value check has
                                // passed.
                                if (profileName.equals("")) {
                                    Toast errorToast = Toast.makeText(getApplicationContext(), getString(R.string.valid_profile_name), Toast.LENGTH_SHORT);
                                    errorToast.show();
                                } else {
                                    //SAVE HERE
                                    String warningLine = newMoistureClow + "," + newMoistureLow + "," + newMoistureHigh + "," + newMoistureChigh + "," + newEcClow + "," + newEcLow + "," + newEcHigh + "," + newEcChigh + "," + newTempClow + "," + newTempLow + "," + newTempHigh + "," + newTempChigh;
                                    // Only stores the line; the active thresholds and
                                    // currentProfile stay as they were until
                                    // setCustomWarningLevels is called with this name.
                                    WarningLevels.saveWarningLevels(profileName, warningLine);

                                    //close out of this screen
                                    finish();
                                }
                            } else {
                                //failure, make them re-enter all of their warning levels for temperature
                                Toast errorToast = Toast.makeText(getApplicationContext(), getString(R.string.temperature) + " " + getString(R.string.warnings_invalid), Toast.LENGTH_SHORT);
                                errorToast.show();
                            }
                        } else {
                            //failure, make them re-enter all of their warning levels for ec
                            Toast errorToast = Toast.makeText(getApplicationContext(), getString(R.string.ec) + " " + getString(R.string.warnings_invalid), Toast.LENGTH_SHORT);
                            errorToast.show();
                        }
                    } else {
                        //failure, make them re-enter all of their warning levels for moisture
                        Toast errorToast = Toast.makeText(getApplicationContext(), getString(R.string.moisture) + " " + getString(R.string.warnings_invalid), Toast.LENGTH_SHORT);
                        errorToast.show();
                    }
                } else {
                    //failure, make them fill everything out
                    Toast errorToast = Toast.makeText(getApplicationContext(), getString(R.string.all_warnings_required), Toast.LENGTH_SHORT);
                    errorToast.show();
                }
            }
        });
    }

    /**
     * Any unit other than "C" highlights the F label.
     */
    private void setUnitLabels() {
        if (WarningLevels.getCurrentUnit().equals("C")) {
            units_select_c.setTextColor(getResources().getColor(R.color.black));
            units_select_f.setTextColor(getResources().getColor(R.color.light_grey));
        } else {
            units_select_f.setTextColor(getResources().getColor(R.color.black));
            units_select_c.setTextColor(getResources().getColor(R.color.light_grey));
        }
    }
}
