/*
 * Shows the thresholds of the selected warning profile for moisture, EC and temperature, and lets
 * the user switch, create, edit or delete profiles and toggle the temperature unit. Profile state
 * lives in the static WarningLevels: setCurrentWarnings copies its values into fields, and
 * setTextWithWarnings then renders those fields, so the two must run in that order after any
 * profile change. onResume rebuilds the spinner and text on each return to the screen, which picks
 * up changes made in the edit and new screens. It also registers the activity with the
 * PogoServices from CollectData, and onDestroy unregisters it.
 */
package selsavo.pogojr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class WarningSetupScreen extends AppCompatActivity {
    private Button editWarnings;
    private Button newWarnings;
    private Button deleteWarnings;
    /**
     * Cached copies of the current profile's values, filled by setCurrentWarnings and read by
     * setTextWithWarnings; a change in WarningLevels is not shown until both have run.
     */
    private double moisture_clow, moisture_low, moisture_high, moisture_chigh;
    private TextView moisture_clow_textview, moisture_low_textview, moisture_high_textview, moisture_chigh_textview;
    private double ec_clow, ec_low, ec_high, ec_chigh;
    private TextView ec_clow_textview, ec_low_textview, ec_high_textview, ec_chigh_textview;
    /**
     * Temperature thresholds held in Celsius, as read from the Tempc getters; conversion to
     * Fahrenheit happens only when the text is drawn.
     */
    private double temp_clow, temp_low, temp_high, temp_chigh;
    private TextView temp_clow_textview, temp_low_textview, temp_high_textview, temp_chigh_textview;
    private Spinner spinner;
    private TextView units_select_f, units_select_c;
    /**
     * Assigned in onResume rather than onCreate; onDestroy uses it to remove this activity's
     * registration.
     */
    private PogoServices pogo;

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("on pause happened");
    }

    @Override
    protected void onDestroy() {
        // Undoes the addAppContext made in onResume, before the superclass tears the activity
        // down.
        pogo.removeAppContext(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        System.out.println("warningsetupscreen onresume");
        super.onResume();
        // Spinner first, then values, then text; rebuilding on every resume makes profiles added
        // or renamed in WarningNewScreen or WarningEditScreen appear without restarting this
        // screen.
        setWarningSpinner();
        setCurrentWarnings();
        setTextWithWarnings();
        // Fetched on each resume instead of being kept from onCreate, then used to register this
        // activity.
        pogo = CollectData.getPogoServices();
        pogo.addAppContext(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning_setup_screen);
        editWarnings = (Button) findViewById(R.id.edit_warnings_button);
        newWarnings = (Button) findViewById(R.id.new_warnings_button);
        deleteWarnings = (Button) findViewById(R.id.delete_warnings_button);
        moisture_clow_textview = (TextView) findViewById(R.id.moisture_clow_warning);
        moisture_low_textview = (TextView) findViewById(R.id.moisture_low_warning);
        moisture_high_textview = (TextView) findViewById(R.id.moisture_high_warning);
        moisture_chigh_textview = (TextView) findViewById(R.id.moisture_chigh_warning);
        ec_clow_textview = (TextView) findViewById(R.id.ec_clow_warning);
        ec_low_textview = (TextView) findViewById(R.id.ec_low_warning);
        ec_high_textview = (TextView) findViewById(R.id.ec_high_warning);
        ec_chigh_textview = (TextView) findViewById(R.id.ec_chigh_warning);
        temp_clow_textview = (TextView) findViewById(R.id.temp_clow_warning);
        temp_low_textview = (TextView) findViewById(R.id.temp_low_warning);
        temp_high_textview = (TextView) findViewById(R.id.temp_high_warning);
        temp_chigh_textview = (TextView) findViewById(R.id.temp_chigh_warning);
        spinner = (Spinner) findViewById(R.id.warning_select_spinner);
        units_select_f = (TextView) findViewById(R.id.units_select_f);
        units_select_c = (TextView) findViewById(R.id.units_select_c);
        //confirmation dialog for deleting the current warning profile
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // After deletion, the spinner is rebuilt from WarningLevels' list so the
                    // deleted name drops out, and the shown values follow whatever profile
                    // WarningLevels now reports as current.
                    public void onClick(DialogInterface dialog, int which) {
                        WarningLevels.deleteWarningProfile(WarningLevels.getCurrentWarningProfile());
                        setWarningSpinner();
                        setCurrentWarnings();
                        setTextWithWarnings();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // No action; choosing No just lets the dialog close.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);

        //attach onclick listeners to buttons
        editWarnings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WarningSetupScreen.this, WarningEditScreen.class));
            }
        });
        newWarnings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WarningSetupScreen.this, WarningNewScreen.class));
            }
        });
        deleteWarnings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile named "default" can never be deleted; any other name gets the
                // confirmation dialog, and "default" gets a short toast instead.
                if(!WarningLevels.getCurrentWarningProfile().equals("default")) {
                    // Title and message are reset on every click because the one builder is shared
                    // and the current profile may differ from the last time it was shown.
                    builder.setTitle(getString(R.string.delete_button_text) + " " + WarningLevels.getCurrentWarningProfile() + "?");
                    builder.setMessage(getString(R.string.delete_profile_message) + " " + WarningLevels.getCurrentWarningProfile() + "?");
                    builder.show();
                } else {
                    Toast errorToast = Toast.makeText(getApplicationContext(), getString(R.string.cannot_delete_message), Toast.LENGTH_SHORT);
                    errorToast.show();
                }

            }
        });
        units_select_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the display unit changes. The stored values are already Celsius, so
                // setCurrentWarnings is not needed and setTextWithWarnings alone redraws the
                // temperatures.
                WarningLevels.setCurrentUnit("F");
                setTextWithWarnings();
            }
        });
        units_select_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningLevels.setCurrentUnit("C");
                setTextWithWarnings();
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The position indexes the same list the adapter was built from, so it relies on
                // getWarningProfiles keeping its order since setWarningSpinner ran. With profiles
                // ["default", "tomato"], picking position 1 makes "tomato" the active profile.
                WarningLevels.setCustomWarningLevels(WarningLevels.getWarningProfiles().get(position));
                setCurrentWarnings();
                setTextWithWarnings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

    }

    /**
     * Builds a fresh adapter from the profile list each time, so it reflects additions and
     * deletions, and selects the current profile's entry.
     */
    private void setWarningSpinner() {
        List<String> warningProfileArray = WarningLevels.getWarningProfiles();
        ArrayAdapter<String> warningProfiles = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, warningProfileArray);
        warningProfiles.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(warningProfiles);
        // Setting the selection can fire onItemSelected, which applies the same profile again and
        // redraws the values.
        spinner.setSelection(warningProfileArray.indexOf(WarningLevels.getCurrentWarningProfile()));
    }

    private void setCurrentWarnings() {
        //set warning levels with selected profile
        moisture_clow = WarningLevels.getMoistureClow();
        moisture_low = WarningLevels.getMoistureLow();
        moisture_high = WarningLevels.getMoistureHigh();
        moisture_chigh = WarningLevels.getMoistureChigh();
        ec_clow = WarningLevels.getEcClow();
        ec_low = WarningLevels.getEcLow();
        ec_high = WarningLevels.getEcHigh();
        ec_chigh = WarningLevels.getEcChigh();
        temp_clow = WarningLevels.getTempc_clow();
        temp_low = WarningLevels.getTempc_low();
        temp_high = WarningLevels.getTempc_high();
        temp_chigh = WarningLevels.getTempc_chigh();
    }

    private void setTextWithWarnings() {
        // "%.02f" gives two decimals, so 35.456 shows as "35.46"; String.format uses the default
        // locale, so the decimal separator can be a comma.
        moisture_clow_textview.setText(String.format("%.02f", moisture_clow));
        moisture_low_textview.setText(String.format("%.02f", moisture_low));
        moisture_high_textview.setText(String.format("%.02f", moisture_high));
        moisture_chigh_textview.setText(String.format("%.02f", moisture_chigh));
        ec_clow_textview.setText(String.format("%.02f", ec_clow));
        ec_low_textview.setText(String.format("%.02f", ec_low));
        ec_high_textview.setText(String.format("%.02f", ec_high));
        ec_chigh_textview.setText(String.format("%.02f", ec_chigh));
        // Only "C" takes the Celsius branch, and any other unit value is shown as Fahrenheit. The
        // chosen unit label is drawn black and the other light grey.
        if (WarningLevels.getCurrentUnit().equals("C")){
            units_select_c.setTextColor(getResources().getColor(R.color.black));
            units_select_f.setTextColor(getResources().getColor(R.color.light_grey));
            temp_clow_textview.setText(String.format("%.02f", temp_clow));
            temp_low_textview.setText(String.format("%.02f", temp_low));
            temp_high_textview.setText(String.format("%.02f", temp_high));
            temp_chigh_textview.setText(String.format("%.02f", temp_chigh));
        } else {
            units_select_c.setTextColor(getResources().getColor(R.color.light_grey));
            units_select_f.setTextColor(getResources().getColor(R.color.black));
            temp_clow_textview.setText(String.format("%.02f", CtoF(temp_clow)));
            temp_low_textview.setText(String.format("%.02f", CtoF(temp_low)));
            temp_high_textview.setText(String.format("%.02f", CtoF(temp_high)));
            temp_chigh_textview.setText(String.format("%.02f", CtoF(temp_chigh)));
        }
    }

    /**
     * Converts Celsius to Fahrenheit for display only: 25 gives 1.8 × 25 + 32 = 77, shown as
     * "77.00", and -40 maps to -40.
     */
    private double CtoF(double c) {
        return (1.8 * c) + 32;
    }

}
