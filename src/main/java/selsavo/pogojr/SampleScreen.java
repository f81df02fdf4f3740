/*
 * Activity that samples a connected sensor and shows moisture, EC, temperature in both scales,
 * salinity index and battery level, and lets the user save the latest values through ExportData. A
 * tap on the sample button shows a progress dialog and calls CollectData.setData with mCallback on
 * a background task. When that callback fires, it dismisses the dialog, and dataReady copies the
 * values from CollectData into the field r on the UI thread and fills the screen. Each metric has
 * five band views; all are reset to a dim background, then one is highlighted by comparing the
 * value against WarningLevels thresholds. onResume re-rates the stored reading so threshold
 * changes show on return, and registers the activity with PogoServices, which onDestroy undoes.
 * The save button is enabled only after a sample task finishes and is disabled again after each
 * save.
 */
package selsavo.pogojr;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Every view field below is null until onCreate assigns it, so onStart, onResume and the rating
 * methods rely on onCreate having run first.
 */
public class SampleScreen extends AppCompatActivity {

    private TextView moisture_output;
    private TextView ec_output;
    private TextView temperature_f_output;
    private TextView temperature_c_output;
    private TextView salinity_index_output;
    private TextView timestamp_output;
    private TextView battery_output;
    private TextView current_warning_profile_label;
    /**
     * Five band views per metric, ordered from the lowest band (clow) through optimal to the
     * highest (chigh); after rating, one view of each group is highlighted and the others keep the
     * dim background.
     */
    private View moisture_clow_warning;
    private View moisture_low_warning;
    private View moisture_optimal_warning;
    private View moisture_high_warning;
    private View moisture_chigh_warning;
    private View tempf_clow_warning;
    private View tempf_low_warning;
    private View tempf_optimal_warning;
    private View tempf_high_warning;
    private View tempf_chigh_warning;
    /**
     * Celsius band views; rateTemp lights these together with the matching Fahrenheit views above,
     * using only Celsius thresholds.
     */
    private View tempc_clow_warning;
    private View tempc_low_warning;
    private View tempc_optimal_warning;
    private View tempc_high_warning;
    private View tempc_chigh_warning;
    private View ec_clow_warning;
    private View ec_low_warning;
    private View ec_optimal_warning;
    private View ec_high_warning;
    private View ec_chigh_warning;
    /**
     * A new dialog is built on each sample tap and dismissed by DataReadyCallback. It is null
     * until the first tap.
     */
    private ProgressDialog pd;
    /**
     * Latest reading, null until the first callback, which is why onResume checks it before
     * re-rating. It is replaced on every callback, even when the low-battery branch skips updating
     * the text views.
     */
    private Reading r = null;
    private ImageView battery_level_icon;
    /**
     * Built with this activity during field initialization, before onCreate runs; the save task
     * hands each new Reading to it.
     */
    private ExportData exportData = new ExportData(this);
    /**
     * Fetched from CollectData in onCreate; registered in onResume, unregistered in onDestroy, and
     * closed by both exit choices of the back dialog.
     */
    private PogoServices pogo;


    /**
     * One callback instance is passed to CollectData.setData on every sample; its callbackCall
     * ends the progress dialog and triggers dataReady.
     */
    private final DataReadyCallback mCallback = new DataReadyCallback();

    /**
     * Refreshes the battery icon and percentage each time the activity becomes visible; onCreate
     * has already looked up the battery views by then.
     */
    @Override
    public void onStart() {
        super.onStart();
        setBattery();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // highlight the moisture warning level matching the reading
    private void rateMoisture(double m) {

        //reset all the colors to the dimmed background
        moisture_clow_warning.setBackgroundColor(0x33000000);
        moisture_low_warning.setBackgroundColor(0x33000000);
        moisture_optimal_warning.setBackgroundColor(0x33000000);
        moisture_high_warning.setBackgroundColor(0x33000000);
        moisture_chigh_warning.setBackgroundColor(0x33000000);

        // Thresholds are read on every call rather than cached, so values changed on the warning
        // setup screen apply the next time a reading is rated.
        double moisture_clow = WarningLevels.getMoistureClow();
        double moisture_low = WarningLevels.getMoistureLow();
        double moisture_high = WarningLevels.getMoistureHigh();
        double moisture_chigh = WarningLevels.getMoistureChigh();

        // Bands are tested in ascending order with strict less-than, so a value equal to a
        // threshold falls into the band above it. With example thresholds 10, 20, 40 and 60, a
        // moisture of 40 lights the high band while 39.9 lights optimal. The chain expects the
        // four thresholds in ascending order.
        if (m < moisture_clow) moisture_clow_warning.setBackgroundColor(Color.parseColor("#A52A2A"));
        else if (m < moisture_low) moisture_low_warning.setBackgroundColor(Color.parseColor("#D3B48D"));
        else if (m < moisture_high) moisture_optimal_warning.setBackgroundColor(Color.parseColor("#FFFFFF"));
        else if (m < moisture_chigh) moisture_high_warning.setBackgroundColor(Color.parseColor("#ADD8E6"));
        else moisture_chigh_warning.setBackgroundColor(Color.parseColor("#00008B"));

    }

    // highlight the temperature warning level (C and F) matching the Celsius reading
    private void rateTemp(double t) {

        //reset all the colors to the dimmed background
        tempf_clow_warning.setBackgroundColor(0x33000000);
        tempf_low_warning.setBackgroundColor(0x33000000);
        tempf_optimal_warning.setBackgroundColor(0x33000000);
        tempf_high_warning.setBackgroundColor(0x33000000);
        tempf_chigh_warning.setBackgroundColor(0x33000000);

        tempc_clow_warning.setBackgroundColor(0x33000000);
        tempc_low_warning.setBackgroundColor(0x33000000);
        tempc_optimal_warning.setBackgroundColor(0x33000000);
        tempc_high_warning.setBackgroundColor(0x33000000);
        tempc_chigh_warning.setBackgroundColor(0x33000000);

        // Only Celsius thresholds are read; the Fahrenheit row mirrors whichever Celsius band is
        // chosen, so no Fahrenheit thresholds are involved.
        double tempc_clow = WarningLevels.getTempc_clow();
        double tempc_low = WarningLevels.getTempc_low();
        double tempc_high = WarningLevels.getTempc_high();
        double tempc_chigh = WarningLevels.getTempc_chigh();

        // The colors run in reverse of rateMoisture: the lowest band here gets the color moisture
        // uses for its highest band, and the reverse. Same strict less-than rule, so t equal to
        // tempc_high lands in the high band.
        if (t < tempc_clow) {tempc_clow_warning.setBackgroundColor(Color.parseColor("#00008B")); tempf_clow_warning.setBackgroundColor(Color.parseColor("#00008B"));}
        else if (t < tempc_low) {tempc_low_warning.setBackgroundColor(Color.parseColor("#ADD8E6")); tempf_low_warning.setBackgroundColor(Color.parseColor("#ADD8E6"));}
        else if (t < tempc_high) {tempc_optimal_warning.setBackgroundColor(Color.parseColor("#FFFFFF")); tempf_optimal_warning.setBackgroundColor(Color.parseColor("#FFFFFF"));}
        else if (t < tempc_chigh) {tempc_high_warning.setBackgroundColor(Color.parseColor("#D3B48D")); tempf_high_warning.setBackgroundColor(Color.parseColor("#D3B48D"));}
        else {tempc_chigh_warning.setBackgroundColor(Color.parseColor("#A52A2A")); tempf_chigh_warning.setBackgroundColor(Color.parseColor("#A52A2A"));}

    }

    // highlight the ec warning level matching the reading
    private void rateEc(double e) {

        //reset all the colors to the dimmed background
        ec_clow_warning.setBackgroundColor(0x33000000);
        ec_low_warning.setBackgroundColor(0x33000000);
        ec_optimal_warning.setBackgroundColor(0x33000000);
        ec_high_warning.setBackgroundColor(0x33000000);
        ec_chigh_warning.setBackgroundColor(0x33000000);

        double ec_clow = WarningLevels.getEcClow();
        double ec_low = WarningLevels.getEcLow();
        double ec_high = WarningLevels.getEcHigh();
        double ec_chigh = WarningLevels.getEcChigh();

        // Uses the same color order as rateTemp and the same strict banding, so an EC exactly at
        // ec_low is rated optimal, not low.
        if (e < ec_clow) ec_clow_warning.setBackgroundColor(Color.parseColor("#00008B"));
        else if (e < ec_low) ec_low_warning.setBackgroundColor(Color.parseColor("#ADD8E6"));
        else if (e < ec_high) ec_optimal_warning.setBackgroundColor(Color.parseColor("#FFFFFF"));
        else if (e < ec_chigh) ec_high_warning.setBackgroundColor(Color.parseColor("#D3B48D"));
        else ec_chigh_warning.setBackgroundColor(Color.parseColor("#A52A2A"));

    }

    // Set the battery level and icon. Returns the battery level
    private double setBattery() {
        double battery = CollectData.getBattery();
        System.out.println("got this battery reading " + battery);
        // The icon steps at 5, 20, 40, 60 and 80 with strict less-than. For example, 19.9 gets
        // battery_1, exactly 20 gets battery_2, and anything at or above 80 gets battery_5.
        if (battery < 5) battery_level_icon.setImageResource(R.drawable.battery_0);
        else if (battery < 20) battery_level_icon.setImageResource(R.drawable.battery_1);
        else if (battery < 40) battery_level_icon.setImageResource(R.drawable.battery_2);
        else if (battery < 60) battery_level_icon.setImageResource(R.drawable.battery_3);
        else if (battery < 80) battery_level_icon.setImageResource(R.drawable.battery_4);
        else battery_level_icon.setImageResource(R.drawable.battery_5);
        // The int cast truncates rather than rounds, so 19.9 shows as 19%; the unrounded value is
        // returned for the caller's low-battery test.
        battery_output.setText(((int)battery + "%"));
        return battery;
    }

    // show ui data once the reading is ready.
    private void dataReady() {

        // dataReady is reached through CollectData's callback, whose calling thread is not fixed
        // here. All view work is therefore posted through runOnUiThread, which runs it at once
        // when already on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {

                //Save reading object
                //set values from collectdata
                r = new Reading();
                // A fresh Reading replaces the field so that onResume re-rates the newest values;
                // the salinity index shown later comes from the Reading itself, not from
                // CollectData.
                r.setMoisture(CollectData.getMoisture());
                r.setEc(CollectData.getEc());
                r.setTemperatureC(CollectData.getTemperatureC());
                r.setTemperatureF(CollectData.getTemperatureF());

                //set battery data and return the battery value too.
                double battery = setBattery();

                //if all readings are zero present a dialog to the user that we are unable to communicate with the sensor.
                if(r.getTemperatureC() == 0 && r.getMoisture() == 0 && r.getEc() == 0) {

                    // A temperature, moisture and EC that are all zero are treated as a failed
                    // exchange. The dialog does not stop the flow: the battery check and, unless
                    // it triggers, the display update below still run, so the zeros appear on
                    // screen.
                    AlertDialog.Builder communicationErrorDialogBuilder = new AlertDialog.Builder(SampleScreen.this);

                    // set dialog message
                    communicationErrorDialogBuilder
                            .setMessage(getString(R.string.communication_error)).setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                // setCancelable(false) blocks back and outside taps, so this
                                // button is the only way to close the dialog.
                                public void onClick(DialogInterface dialog, int id) {
                                    //close the dialog box
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog communicationErrorDialog = communicationErrorDialogBuilder.create();

                    // show it
                    communicationErrorDialog.show();

                }

                //if the battery is low present a dialog to the user
                if((int)battery <= 0 && CollectData.pogoMini1) {

                    // Shown only when the truncated battery value is 0 or below and
                    // CollectData.pogoMini1 is set; a reading of 0.9 truncates to 0 and counts. In
                    // that case the text views and band highlights keep their previous contents.
                    AlertDialog.Builder lowBatteryDialogBuilder = new AlertDialog.Builder(SampleScreen.this);

                    // set dialog message
                    lowBatteryDialogBuilder
                            .setMessage(getString(R.string.battery_low)).setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //close the dialog box
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog lowBatteryDialog = lowBatteryDialogBuilder.create();

                    // show it
                    lowBatteryDialog.show();
                }

                // else if the battery is not low
                else {

                    //set output data
                    moisture_output.setText(Double.toString(r.getMoisture()));
                    // Double.toString applies no rounding, so a value of 12 appears as 12.0 and
                    // long fractions are shown in full.
                    ec_output.setText(Double.toString(r.getEc()));
                    temperature_f_output.setText(Double.toString(r.getTemperatureF()));
                    temperature_c_output.setText(Double.toString(r.getTemperatureC()));
                    salinity_index_output.setText(Double.toString(r.getSalinityIndex()));

                    // Temperature is rated from the Celsius value only; rateTemp then lights both
                    // the Celsius and Fahrenheit rows.
                    rateMoisture(r.getMoisture());
                    rateEc(r.getEc());
                    rateTemp(r.getTemperatureC());

                    // format the timestamp using a format / pattern
                    String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

                    // set text
                    timestamp_output.setText(timeStamp);
                }

            }
        });

}

    @Override
    protected void onResume() {
        System.out.println("on resume happened");

        //reset label
        current_warning_profile_label.setText(WarningLevels.getCurrentWarningProfile());

        //set the labels based on the new warning levels of the returning data.
        if(r != null) {
            // Thresholds may have changed while WarningSetupScreen was on top, so the stored
            // reading is rated again without taking a new sample.
            rateMoisture(r.getMoisture());
            rateEc(r.getEc());
            rateTemp(r.getTemperatureC());
        }

        super.onResume();

        // Runs after super.onResume on every resume and is undone only in onDestroy, not onPause,
        // so the activity stays registered while another screen covers it.
        pogo.addAppContext(this);

    }

    @Override
    protected void onDestroy() {

        // Pairs with the addAppContext call made in onResume.
        pogo.removeAppContext(this);

        System.out.println("on destroy happened");
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("on pause happened");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_screen);

        //init the warning levels
        WarningLevels.initWarningLevels(this);

        // variables
        moisture_clow_warning = this.findViewById(R.id.moisture_clow_warning);
        // Each band view must be looked up here before the dimming below or any rate method runs,
        // since they use these fields without null checks.
        moisture_low_warning = this.findViewById(R.id.moisture_low_warning);
        moisture_optimal_warning = this.findViewById(R.id.moisture_optimal_warning);
        moisture_high_warning = this.findViewById(R.id.moisture_high_warning);
        moisture_chigh_warning = this.findViewById(R.id.moisture_chigh_warning);

        tempf_clow_warning = this.findViewById(R.id.tempf_clow_warning);
        tempf_low_warning = this.findViewById(R.id.tempf_low_warning);
        tempf_optimal_warning = this.findViewById(R.id.tempf_optimal_warning);
        tempf_high_warning = this.findViewById(R.id.tempf_high_warning);
        tempf_chigh_warning = this.findViewById(R.id.tempf_chigh_warning);

        tempc_clow_warning = this.findViewById(R.id.tempc_clow_warning);
        tempc_low_warning = this.findViewById(R.id.tempc_low_warning);
        tempc_optimal_warning = this.findViewById(R.id.tempc_optimal_warning);
        tempc_high_warning = this.findViewById(R.id.tempc_high_warning);
        tempc_chigh_warning = this.findViewById(R.id.tempc_chigh_warning);

        ec_clow_warning = this.findViewById(R.id.ec_clow_warning);
        ec_low_warning = this.findViewById(R.id.ec_low_warning);
        ec_optimal_warning = this.findViewById(R.id.ec_optimal_warning);
        ec_high_warning = this.findViewById(R.id.ec_high_warning);
        ec_chigh_warning = this.findViewById(R.id.ec_chigh_warning);

        moisture_output = (TextView) findViewById(R.id.moisture_output);
        ec_output = (TextView) findViewById(R.id.ec_output);
        temperature_f_output = (TextView) findViewById(R.id.temperature_f_output);
        temperature_c_output = (TextView) findViewById(R.id.temperature_c_output);
        salinity_index_output = (TextView) findViewById(R.id.salinity_index_output);
        timestamp_output = (TextView) findViewById(R.id.timestamp_output);
        battery_output = (TextView) findViewById(R.id.battery_output);
        battery_level_icon = (ImageView)findViewById(R.id.battery_level_icon);
        current_warning_profile_label = (TextView)findViewById(R.id.current_warning_profile_label);


        // on android LOLLIPOP or newer color the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect,
            // and both exist only from API 21, hence the version guard.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        }


        // set all warnings to the dimmed background
        moisture_clow_warning.setBackgroundColor(0x33000000);
        // Every band starts dim, so no level looks selected before the first sample.
        moisture_low_warning.setBackgroundColor(0x33000000);
        moisture_optimal_warning.setBackgroundColor(0x33000000);
        moisture_high_warning.setBackgroundColor(0x33000000);
        moisture_chigh_warning.setBackgroundColor(0x33000000);

        tempf_clow_warning.setBackgroundColor(0x33000000);
        tempf_low_warning.setBackgroundColor(0x33000000);
        tempf_optimal_warning.setBackgroundColor(0x33000000);
        tempf_high_warning.setBackgroundColor(0x33000000);
        tempf_chigh_warning.setBackgroundColor(0x33000000);

        tempc_clow_warning.setBackgroundColor(0x33000000);
        tempc_low_warning.setBackgroundColor(0x33000000);
        tempc_optimal_warning.setBackgroundColor(0x33000000);
        tempc_high_warning.setBackgroundColor(0x33000000);
        tempc_chigh_warning.setBackgroundColor(0x33000000);

        ec_clow_warning.setBackgroundColor(0x33000000);
        ec_low_warning.setBackgroundColor(0x33000000);
        ec_optimal_warning.setBackgroundColor(0x33000000);
        ec_high_warning.setBackgroundColor(0x33000000);
        ec_chigh_warning.setBackgroundColor(0x33000000);

        // hide action bar.
        try {
            // getSupportActionBar returns null when the theme has no action bar; the resulting
            // NullPointerException is caught and ignored.
            this.getSupportActionBar().hide();
        } catch (NullPointerException e) {
        }




        pogo = CollectData.getPogoServices();


        // buttons
        final Button sample_button = (Button) findViewById(R.id.sample_button);
        final Button save_button = (Button)findViewById(R.id.save_button);
        // Save starts disabled, so nothing can be saved before a sample task completes; the gray
        // MULTIPLY filter makes the disabled state visible.
        save_button.setEnabled(false);
        save_button.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        final Button warning_setup_button = (Button)findViewById(R.id.warning_setup_button);
        final Button view_data_button = (Button)findViewById(R.id.view_data_button);

        // Graphical elements.
        final TextView deviceName_output = (TextView) findViewById(R.id.device_name_output);



        String deviceName = CollectData.getDeviceName();
        deviceName_output.setText(deviceName);


        /**
         * Button to go to the warning setup page
         */
        warning_setup_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening the setup screen pauses this activity; returning triggers onResume,
                // which reloads the profile label and re-rates the last reading.
                startActivity(new Intent(SampleScreen.this, WarningSetupScreen.class));


            }
        });

        /**
         * Button to go to view data
         */
        view_data_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(SampleScreen.this, ViewData.class));


            }
        });



        /**
         * Button to do a single sample.
         */
        sample_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A new AsyncTask is built per tap because an AsyncTask instance can execute only
                // once.
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        // The dialog is not cancelable, so only its Cancel button closes it early;
                        // that button only dismisses the dialog and does not stop the background
                        // call.
                        pd = new ProgressDialog(SampleScreen.this);
                        pd.setTitle(getString(R.string.sampling_message));
                        pd.setMessage(getString(R.string.pogo_sampling_message));
                        pd.setCancelable(false);
                        pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        pd.show();
                    }

                @Override
                        protected Void doInBackground(Void... params) {
                        // The screen updates when mCallback fires, not in onPostExecute, which
                        // only re-enables saving.
                        CollectData.setData(mCallback);

                        return null;
                    }
                    @Override protected void onPostExecute(Void result) {

                        // Multiplying by white leaves the button's own colors unchanged, which
                        // undoes the gray filter set while it was disabled.
                        save_button.setEnabled(true);
                        save_button.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    }
                };

                task.execute((Void[])null);
            }
        });

        /**
         * Button to save to datalogger
         */
        save_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        // Raises the storage permission prompt from the UI thread when needed,
                        // before doInBackground starts.
                        isStoragePermissionGranted();

                    }

                    @Override
                    protected Void doInBackground(Void... params) {

                        // The saved timestamp uses month/day/year, unlike the year-first format
                        // shown on screen, and is taken at save time rather than at sample time.
                        String timestamp = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
                        // This local r shadows the field and reads CollectData again instead of
                        // reusing the displayed reading; the constructor takes Fahrenheit before
                        // Celsius.
                        Reading r = new Reading(timestamp, CollectData.getMoisture(), CollectData.getEc(), CollectData.getTemperatureF(), CollectData.getTemperatureC());

                        exportData.addReading(r);

                        return null;


                    }
                    @Override protected void onPostExecute(Void result) {

                        // disable the save button until the next sample
                        save_button.setEnabled(false);
                        // Disabling again allows one save per sample; the next sample task
                        // re-enables the button.
                        save_button.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    }
                };

                task.execute((Void[])null);

            }
        });
    }



    /**
     * Returns true when storage writes are allowed. On API 23 and up, a missing grant starts an
     * asynchronous request with code 1 and returns false at once. Below API 23 the grant made at
     * install time makes it true.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }



    // override the phones back button.  Confirm exit.
    // KEYCODE_BACK = 4;
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Back with a repeat count of 0 is routed to onBackPressed and consumed by returning true,
        // so holding the key does not stack several exit dialogs; other keys get the default
        // handling.
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                if (Integer.parseInt(Build.VERSION.SDK) > 5
                        && keycode == KeyEvent.KEYCODE_BACK
                        && e.getRepeatCount() == 0) {
                    onBackPressed();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onBackPressed() {

        // There are three choices. Yes closes the connection and finishes. No, with a null
        // listener, only dismisses the dialog. The neutral rescan button closes the connection and
        // returns to SplashScreen.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(R.string.exit_confirm))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // disconnect services when exiting

                         pogo.closeConnection();
                        finish();

                    }

                }).setNegativeButton(getString(R.string.no), null).setNeutralButton(getString(R.string.rescan_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // disconnect services and go back to scanning

                pogo.closeConnection();
                // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition, and finish removes this
                // screen so back from the splash screen does not lead here.
                startActivity(new Intent(SampleScreen.this, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                finish();

            }

        }).show();
    }

    /**
     * Inner class so that it can reach pd and dataReady; it is the only link from CollectData's
     * completion back to this screen.
     */
    class DataReadyCallback implements MyCallback {

        @Override
        public void callbackCall() {
            // pd exists by now because setData is only called from the sample task, whose
            // onPreExecute builds the dialog first.
            pd.dismiss();
            dataReady();
        }

    }
}
