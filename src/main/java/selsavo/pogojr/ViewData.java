package selsavo.pogojr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists saved readings. Tapping a row asks whether to delete that one reading, the clear button
 * asks whether to delete all of them, and the email button writes a CSV file and attaches it to an
 * email.
 */
public class ViewData extends ListActivity {

    // List & Adapter declarations
    private ListAdapter readingAdapter;
    private ListView readingListView;

    // Data Fetcher
    private ExportData exportData = new ExportData(this);

    // List of saved readings
    private List<Reading> pogoData;

    // Various Fields
    private Button clear_data_button;
    private Button email_data_button;
    private AlertDialog.Builder clearDataDialog; // Alert Dialog
    private AlertDialog.Builder deleteSampleDialog; // Alert Dialog
    /**
     * Set by a row click and read later when the delete dialog is confirmed. It indexes pogoData,
     * so it is only valid while pogoData is the same list the adapter shows.
     */
    private int deleteItemPosition;
    /**
     * Refers to the activity from inside the anonymous listeners, where "this" means the listener.
     */
    private Activity that;

    // Main Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Assigned first so it is set before any listener can use it.
        that=this;

        // setStatusBarColor exists only from API 21. The status bar color takes effect only when
        // the window draws the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // Set the dialog boxes. All with the same generic Alert Dialog Builder
        setDialogBoxes();

        // Set the page
        setContentView(R.layout.activity_view_data);

        // Find the Buttons
        clear_data_button = (Button) findViewById(R.id.clear_data_button);
        email_data_button = (Button) findViewById(R.id.email_data_button);

        // Build the list of saved readings
        buildList();

        // What happens when we click one of the list items. Always asks to delete the entry
        readingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            // This is passed the View object that was clicked, the item, and it's position
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Remember which item was clicked
                deleteItemPosition = position;
                // The position is stored before show() because show() returns at once. The yes
                // handler reads the position only after the user confirms.
                deleteSampleDialog.show();

            }
        });

        // Clear Button
        clear_data_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the Clear Data Alert Dialog
                clearDataDialog.show();
            }
        });

        // Email Data Button Listener
        email_data_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename;
                // With no readings, only a toast is shown, and no file is written or sent.
                if(pogoData.size()==0){
                    Toast.makeText(that,getString(R.string.no_data_message), Toast.LENGTH_LONG).show();
                }
                else {
                    filename = exportData.writeCsv();
                    // A null result from writeCsv means no email is started.
                    if (filename != null) sendEmail(filename);
                }
            }
        });

    }

    // Method to build the list of readings readingListView
    private void buildList() {

        // Get the reading data from our database
        pogoData = exportData.getAll();

        // Set ArrayAdapter. List item layout and data for that layout
        readingAdapter = new AdapterReading(this,android.R.layout.simple_expandable_list_item_1,pogoData);

        // Find the ListView from the layout
        readingListView = (ListView) findViewById(android.R.id.list);

        // Assign the readingAdapter to the readingListView
        readingListView.setAdapter(readingAdapter);

    }

    // Method to clear data when the button is hit
    private void clearData() {

        // Clear all the saved readings
        exportData.clearData();

        // Rebuild the list
        readingListView.invalidate();
        // invalidate() only redraws. buildList() reloads the readings and sets a new adapter,
        // which is what makes the emptied list appear.
        buildList();

    }

    /**
     * The filename is resolved against the external storage root. If the file is missing or
     * unreadable, only a console message is printed and no chooser appears.
     */
    private void sendEmail(String filename) {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        /* Fill it with Data */
        emailIntent.setType("text/plain");
        // Uses the device's default time zone and locale. Month comes before day, and hours use
        // the 24-hour clock.
        String dateText = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());

        //Subject
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "POGOMINI "+dateText+" Data File");

        File root = Environment.getExternalStorageDirectory();
        File file = new File(root, filename);
        // Either condition stops the send. The inner checks only choose which message is printed.
        if (!file.exists() || !file.canRead()) {
            if (!file.exists()) {
                System.out.println("file not exist");
            }else if (!file.canRead()) {
                System.out.println("file cant read");
            }
        }else{
            Uri uri = Uri.fromFile(file);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(emailIntent, "Pick an Email provider"));
        }
    }

    /**
     * Called before setContentView because the dialogs need only resources. Each show() creates a
     * new dialog from the stored builder.
     */
    private void setDialogBoxes(){

        // Delete All
        clearDataDialog = new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearData();
                        // Clearing everything also closes this screen.
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.delete_data_title))
                .setMessage(getString(R.string.delete_data_message));

        // Delete Single
        deleteSampleDialog = new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Readings are deleted by timestamp. The timestamp comes from the reading
                        // at the remembered position.
                        exportData.deleteReading(pogoData.get(deleteItemPosition).getTimestamp());
                        // Rebuilding replaces pogoData, so later positions refer to the list after
                        // the deletion.
                        buildList();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.delete_sample_title))
                .setMessage(getString(R.string.delete_sample_message));

    }

}
