/*
 * Lists the device names found by PogoServices and lets the user pick one to connect to. Picking a
 * name stores it in CollectData, shows a blocking progress dialog and starts the connection; when
 * the service calls back, the dialog closes and SampleScreen opens. Rescanning, cancelling, or
 * having no PogoServices in CollectData all clear state as needed and return to SplashScreen.
 */
package selsavo.pogojr;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ConnectionSelection extends ListActivity {
    /**
     * Read once when the activity object is built, so it is only set if SplashScreen or another
     * screen stored the service in CollectData beforehand.
     */
    private PogoServices pogo = CollectData.getPogoServices();
    private ListAdapter deviceAdapter;
    private Button rescanButton;
    private ProgressDialog pd;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_connect);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // Without a service there is nothing to list, so control goes back to SplashScreen. The
        // rescan button below is still wired in that case.
        if (pogo != null) {
            // Gives the service this activity as its current context before it is used for listing
            // or connecting.
            pogo.setContext(this);
            buildDeviceListView();
        } else {
            startActivity(new Intent(ConnectionSelection.this, SplashScreen.class));
            finish();
        }

        rescanButton = (Button) findViewById(R.id.rescan_bluetooth);

        rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored names before SplashScreen runs again.
                pogo.clearDeviceNames();
                startActivity(new Intent(ConnectionSelection.this, SplashScreen.class));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // build the device listview from the found device names
    private void buildDeviceListView() {
        // The adapter shows this list as returned by the service at the time of the call.
        ArrayList<String> values = pogo.getDeviceNames();
        deviceAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_expandable_list_item_1, values);

        ListView deviceListView = (ListView) findViewById(android.R.id.list);
        deviceListView.setAdapter(deviceAdapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        System.out.println("onListItemClick");
        String item = (String) deviceAdapter.getItem(position);
        CollectData.setDeviceName(item);

        ConnectedCallback callback = new ConnectedCallback();

        // pd must be assigned before connectToDevice runs, since ConnectedCallback dismisses it.
        pd = new ProgressDialog(ConnectionSelection.this);
        pd.setTitle(getString(R.string.connecting));
        pd.setMessage(getString(R.string.connecting_pogo));
        // Back and outside taps cannot close it, so leaving goes through the Cancel button or the
        // connected callback.
        pd.setCancelable(false);
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel clears the found names and closes any pending connection before
                        // going back to SplashScreen.
                        pogo.clearDeviceNames();
                        pogo.closeConnection();
                        startActivity(new Intent(ConnectionSelection.this, SplashScreen.class));
                        finish();
                    }
                });

        pd.show();
        pogo.connectToDevice(item, callback);
    }

    /**
     * Passed to connectToDevice; on a successful connection it closes the dialog, replaces this
     * screen with SampleScreen and finishes.
     */
    class ConnectedCallback implements MyCallback {

        @Override
        public void callbackCall() {
            System.out.println("this connected callback");
            pd.dismiss();
            startActivity(new Intent(ConnectionSelection.this, SampleScreen.class));
            finish();
        }
    }
}
