/*
 * Lets the user edit the twelve warning thresholds of the current warning profile: moisture, EC
 * and temperature, each as clow, low, high and chigh. On each resume, setTextWithWarnings fills
 * the fields from WarningLevels with two decimals. Temperatures are shown in the unit held there:
 * Celsius as stored, or Fahrenheit through CtoF. The F and C labels switch that unit and refill
 * the form. Save parses all twelve fields, turns Fahrenheit temperatures back into Celsius, checks
 * each group is strictly increasing and moisture lies within 0 to 100, then stores a comma-joined
 * string under the current profile name and closes. Any failed check shows a toast and leaves the
 * screen open with the typed values.
 */
package selsavo.pogojr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class WarningEditScreen extends AppCompatActivity {

    // private Text Boxes for data
    private EditText edit_moisture_clow_warning;
    private EditText edit_moisture_low_warning;
    private EditText edit_moisture_high_warning;
    private EditText edit_moisture_chigh_warning;
    private EditText edit_ec_clow_warning;
    private EditText edit_ec_low_warning;
    private EditText edit_ec_high_warning;
    private EditText edit_ec_chigh_warning;
    private EditText edit_temp_clow_warning;
    private EditText edit_temp_low_warning;
    private EditText edit_temp_high_warning;
    private EditText edit_temp_chigh_warning;
    private Button cancel_edit_warnings_button;
    private Button save_edit_warnings_button;
    private TextView edit_warnings_current_profile;
    private TextView units_select_f;
    private TextView units_select_c;
    /**
     * Services object taken from CollectData in onResume; this activity registers itself with it
     * and unregisters in onDestroy.
     */
    private PogoServices pogo;
    /**
     * Parsed values from the form, kept as fields so the save listener can fill, convert and check
     * them in steps. The four temperature values are in the displayed unit until the Fahrenheit
     * branch converts them to Celsius.
     */
    private double newMoistureClow;
    private double newMoistureLow;
    private double newMoistureHigh;
    private double newMoistureChigh;
    private double newEcClow;
    private double newEcLow;
    private double newEcHigh;
    private double newEcChigh;
    private double newTempClow;
    private double newTempLow;
    private double newTempHigh;
    private double newTempChigh;

    @Override
    protected void onPause(){
        super.onPause();
        System.out.println("on pause happened");
    }

    @Override
    protected void onDestroy() {
        // Undoes the addAppContext call made in onResume. pogo is assigned there, not in onCreate.
        pogo.removeAppContext(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads all twelve fields from
        // WarningLevels and replaces anything typed but not saved.
        setTextWithWarnings();
        // Label naming the profile that Save will overwrite, since saveWarningLevels uses this
        // same profile name.
        edit_warnings_current_profile.setText(WarningLevels.getCurrentWarningProfile());
        // Fetched again on each resume, and this activity is registered so a disconnect closes it.
        pogo = CollectData.getPogoServices();
        pogo.addAppContext(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning_edit_screen);

        // link to the settings parts
        edit_moisture_clow_warning = (EditText) findViewById(R.id.edit_moisture_clow_warning);
        edit_moisture_low_warning = (EditText) findViewById(R.id.edit_moisture_low_warning);
        edit_moisture_high_warning = (EditText) findViewById(R.id.edit_moisture_high_warning);
        edit_moisture_chigh_warning = (EditText) findViewById(R.id.edit_moisture_chigh_warning);
        edit_ec_clow_warning = (EditText) findViewById(R.id.edit_ec_clow_warning);
        edit_ec_low_warning = (EditText) findViewById(R.id.edit_ec_low_warning);
        edit_ec_high_warning = (EditText) findViewById(R.id.edit_ec_high_warning);
        edit_ec_chigh_warning = (EditText) findViewById(R.id.edit_ec_chigh_warning);
        edit_temp_clow_warning = (EditText) findViewById(R.id.edit_temp_clow_warning);
        edit_temp_low_warning = (EditText) findViewById(R.id.edit_temp_low_warning);
        edit_temp_high_warning = (EditText) findViewById(R.id.edit_temp_high_warning);
        edit_temp_chigh_warning = (EditText) findViewById(R.id.edit_temp_chigh_warning);
        cancel_edit_warnings_button = (Button) findViewById(R.id.cancel_edit_warnings_button);
        save_edit_warnings_button = (Button) findViewById(R.id.save_edit_warnings_button);
        edit_warnings_current_profile = (TextView) findViewById(R.id.edit_warnings_current_profile);
        units_select_f = (TextView) findViewById(R.id.units_select_f);
        units_select_c = (TextView) findViewById(R.id.units_select_c);

        // let the farmer swap between farenheit and celsius
        // listener for when farenheit is pressed, show temperatures in farenheit
        units_select_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refilling after the unit change rereads stored levels for all twelve fields, not
                // just temperature, so unsaved edits in any field are lost on a unit switch.
                WarningLevels.setCurrentUnit("F");
                setTextWithWarnings();

            }
        });

        // listener for when celsius is pressed, show temperatures in celsius
        units_select_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the Fahrenheit label, but the stored Celsius values are shown unchanged.
                WarningLevels.setCurrentUnit("C");
                setTextWithWarnings();
            }
        });

        // go directly back to settings
        cancel_edit_warnings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without writing anything, so the stored profile keeps its previous
                // values.
                finish();

            }
        });

        // validate and save the edited warning levels
        save_edit_warnings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // did they enter a value for all of them? if not tell you you did not, con't let them continue
                if (   edit_moisture_clow_warning.getText().toString().matches("")
                        || edit_moisture_low_warning.getText().toString().matches("")
                        || edit_moisture_high_warning.getText().toString().matches("")
                        || edit_moisture_chigh_warning.getText().toString().matches("")
                        || edit_ec_clow_warning.getText().toString().matches("")
                        || edit_ec_low_warning.getText().toString().matches("")
                        || edit_ec_high_warning.getText().toString().matches("")
                        || edit_ec_chigh_warning.getText().toString().matches("")
                        || edit_temp_clow_warning.getText().toString().matches("")
                        || edit_temp_low_warning.getText().toString().matches("")
                        || edit_temp_high_warning.getText().toString().matches("")
                        || edit_temp_chigh_warning.getText().toString().matches("")){

                    // Reached when any field is empty; matches("") is a regex that only an empty
                    // string satisfies. Nothing is parsed or saved on this path.
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.all_warnings_required),
                            Toast.LENGTH_SHORT);

                    toast.show();

                } else { // all values are there
                    // Fields are filled with two decimals in US form, for example "35.00", which
                    // parseDouble reads back in any locale.
                    try {
                        // Fields are parsed in a fixed order. If any one fails, the catch below
                        // returns before conversion or saving, so a partial parse never reaches
                        // WarningLevels.
                        newMoistureClow = Double.parseDouble(edit_moisture_clow_warning.getText().toString());
                        newMoistureLow = Double.parseDouble(edit_moisture_low_warning.getText().toString());
                        newMoistureHigh = Double.parseDouble(edit_moisture_high_warning.getText().toString());
                        newMoistureChigh = Double.parseDouble(edit_moisture_chigh_warning.getText().toString());
                        newEcClow = Double.parseDouble(edit_ec_clow_warning.getText().toString());
                        newEcLow = Double.parseDouble(edit_ec_low_warning.getText().toString());
                        newEcHigh = Double.parseDouble(edit_ec_high_warning.getText().toString());
                        newEcChigh = Double.parseDouble(edit_ec_chigh_warning.getText().toString());

                        // Temperatures are read in whatever unit is currently displayed, because
                        // the form was filled in that unit.
                        newTempClow = Double.parseDouble(edit_temp_clow_warning.getText().toString());
                        newTempLow = Double.parseDouble(edit_temp_low_warning.getText().toString());
                        newTempHigh = Double.parseDouble(edit_temp_high_warning.getText().toString());
                        newTempChigh = Double.parseDouble(edit_temp_chigh_warning.getText().toString());
                    } catch (NumberFormatException e) {
                        // A field holding only a sign or a decimal point has no number to read.
                        Toast toast = Toast.makeText(getApplicationContext(),
                                getString(R.string.all_warnings_required),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }

                    // if the temperature is in farenheit, save everything as celsius to the warning levels
                    if (WarningLevels.getCurrentUnit().equals("F")) {
                        // convert the temperatures back to celsius when you save
                        newTempClow = (newTempClow - 32)*(5.0/9.0);
                        // Inverse of CtoF, applied to all four temperatures, for example 50 F
                        // gives (50 - 32) * 5/9 = 10 C. Because the conversion is increasing, the
                        // order check below gives the same result in either unit.
                        newTempLow = (newTempLow - 32)*(5.0/9.0);
                        newTempHigh = (newTempHigh - 32)*(5.0/9.0);
                        newTempChigh = (newTempChigh - 32)*(5.0/9.0);
                    }

                    // start your error checking :)
                    // first error: moisture warnings are not in the correct order
                    if ( (newMoistureClow < newMoistureLow) && (newMoistureLow < newMoistureHigh) && (newMoistureHigh < newMoistureChigh) ){

                        // them check if any of the values are physically impossible
                        // below zero or above one hundred
                        if ( (newMoistureClow < 0) || (newMoistureChigh > 100) ){
                            // Only the two outer moisture values need a bound check: order already
                            // holds, so clow >= 0 and chigh <= 100 put all four within 0 to 100.
                            // For example 0, 10, 50, 100 passes, while 0, 10, 50, 101 lands here.
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    getString(R.string.moisture) + " " + getString(R.string.warnings_invalid),
                                    Toast.LENGTH_SHORT);

                            toast.show();
                        } else { // now here it's good
                            // moisture warning levels are good, now check that EC is good
                            if ((newEcClow < newEcLow) && (newEcLow < newEcHigh) && (newEcHigh < newEcChigh)) { // congrats! the conductivities are good

                                // now check if temp is good
                                if ( (newTempClow < newTempLow) && (newTempLow < newTempHigh) && (newTempHigh < newTempChigh)) { // finally, all worked out
                                    // Reached only after all groups pass, with checks run in the
                                    // order moisture order, moisture range, EC, temperature. The
                                    // string order is moisture clow to chigh, EC clow to chigh,
                                    // then temperature in Celsius. Each double is appended via
                                    // Double.toString, so 35 becomes "35.0", and a converted
                                    // temperature may carry a long fraction that is written as is.
                                    String editedProfile = "";
                                    editedProfile += newMoistureClow;
                                    editedProfile += ",";
                                    editedProfile += newMoistureLow;
                                    editedProfile += ",";
                                    editedProfile += newMoistureHigh;
                                    editedProfile += ",";
                                    editedProfile += newMoistureChigh;
                                    editedProfile += ",";
                                    editedProfile += newEcClow;
                                    editedProfile += ",";
                                    editedProfile += newEcLow;
                                    editedProfile += ",";
                                    editedProfile += newEcHigh;
                                    editedProfile += ",";
                                    editedProfile += newEcChigh;
                                    editedProfile += ",";
                                    editedProfile += newTempClow;
                                    editedProfile += ",";
                                    editedProfile += newTempLow;
                                    editedProfile += ",";
                                    editedProfile += newTempHigh;
                                    editedProfile += ",";
                                    editedProfile += newTempChigh;
                                    // Overwrites the levels of the profile currently selected in
                                    // WarningLevels; no new profile is created here.
                                    WarningLevels.saveWarningLevels(WarningLevels.getCurrentWarningProfile(),editedProfile);
                                    // The screen closes only on a successful save, so every error
                                    // path keeps the user's input in place for correction.
                                    finish();
                                } else { // temperature warning levels are not in order
                                    // tell them to fix what they messed up
                                    Toast toast = Toast.makeText(getApplicationContext(),
                                            getString(R.string.temperature) + " " + getString(R.string.warnings_invalid),
                                            Toast.LENGTH_SHORT);
                                    // Comparison uses strict less-than, so two equal neighbours,
                                    // such as low 20 and high 20, fail just as a reversed pair
                                    // does.
                                    toast.show();
                                } // else

                            } else { // electrical conductivity levels are wrong
                                // EC is checked for strict order only, with no numeric bounds,
                                // unlike moisture.
                                Toast toast = Toast.makeText(getApplicationContext(),
                                        getString(R.string.ec) + " " + getString(R.string.warnings_invalid),
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            } // else
                        } // else

                    } else { // moisture warning levels are not in order
                        // Raised when the four moisture values are not strictly increasing, for
                        // example clow 10 and low 10, before any range or EC check runs.
                        Toast toast = Toast.makeText(getApplicationContext(),
                                getString(R.string.moisture) + " " + getString(R.string.warnings_invalid),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    } //else

                } // else


            }
        });

    }

    /**
     * Writes every field with Locale.US and "%.2f", for example 35 as "35.00" and 7.5 as "7.50".
     * The fields stay editable, and values saved with more decimals show rounded here.
     */
    private void setTextWithWarnings(){
        // set all the text to the current profile
        edit_moisture_clow_warning.setText(String.format(Locale.US, "%.2f",WarningLevels.getMoistureClow()), TextView.BufferType.EDITABLE);
        edit_moisture_low_warning.setText(String.format(Locale.US, "%.2f",WarningLevels.getMoistureLow()), TextView.BufferType.EDITABLE);
        edit_moisture_high_warning.setText(String.format(Locale.US, "%.2f",WarningLevels.getMoistureHigh()), TextView.BufferType.EDITABLE);
        edit_moisture_chigh_warning.setText(String.format(Locale.US, "%.2f",WarningLevels.getMoistureChigh()), TextView.BufferType.EDITABLE);
        edit_ec_clow_warning.setText(String.format(Locale.US, "%.2f",WarningLevels.getEcClow()), TextView.BufferType.EDITABLE);
        edit_ec_low_warning.setText(String.format(Locale.US, "%.2f",WarningLevels.getEcLow()), TextView.BufferType.EDITABLE);
        edit_ec_high_warning.setText(String.format(Locale.US, "%.2f",WarningLevels.getEcHigh()), TextView.BufferType.EDITABLE);
        edit_ec_chigh_warning.setText(String.format(Locale.US, "%.2f",WarningLevels.getEcChigh()), TextView.BufferType.EDITABLE);
        // Only "C" selects the Celsius branch; any other unit value shows Fahrenheit. The active
        // unit label is drawn black and the other light grey.
        if (WarningLevels.getCurrentUnit().equals("C")){
            units_select_c.setTextColor(getResources().getColor(R.color.black));
            units_select_f.setTextColor(getResources().getColor(R.color.light_grey));
            edit_temp_clow_warning.setText(String.format(Locale.US, "%.2f",WarningLevels.getTempc_clow()), TextView.BufferType.EDITABLE);
            edit_temp_low_warning.setText(String.format(Locale.US, "%.2f",WarningLevels.getTempc_low()), TextView.BufferType.EDITABLE);
            edit_temp_high_warning.setText(String.format(Locale.US, "%.2f",WarningLevels.getTempc_high()), TextView.BufferType.EDITABLE);
            edit_temp_chigh_warning.setText(String.format(Locale.US, "%.2f",WarningLevels.getTempc_chigh()), TextView.BufferType.EDITABLE);
        } else { // farenheit
            units_select_c.setTextColor(getResources().getColor(R.color.light_grey));
            units_select_f.setTextColor(getResources().getColor(R.color.black));
            // Stored levels are always Celsius and are converted only for display, for example 10
            // C shows as "50.00".
            edit_temp_clow_warning.setText(String.format(Locale.US, "%.2f",CtoF((WarningLevels.getTempc_clow()))), TextView.BufferType.EDITABLE);
            edit_temp_low_warning.setText(String.format(Locale.US, "%.2f",CtoF((WarningLevels.getTempc_low()))), TextView.BufferType.EDITABLE);
            edit_temp_high_warning.setText(String.format(Locale.US, "%.2f",CtoF((WarningLevels.getTempc_high()))), TextView.BufferType.EDITABLE);
            edit_temp_chigh_warning.setText(String.format(Locale.US, "%.2f",CtoF((WarningLevels.getTempc_chigh()))), TextView.BufferType.EDITABLE);
        }
    }

    /**
     * Celsius to Fahrenheit, for example 25 gives 25 * 1.8 + 32 = 77. The 9.0/5.0 double literals
     * matter, since integer 9/5 would be 1 and give 57 instead.
     */
    private double CtoF(double c){
        return (c*(9.0/5.0) + 32);
    }
}
