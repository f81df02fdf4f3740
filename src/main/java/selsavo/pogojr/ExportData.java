/*
 * Stores readings in a local SQLite table and exports them to a CSV file. Each row holds a text
 * timestamp plus moisture, EC and both temperatures. addReading inserts one row, getAll and
 * writeCsv walk every row with a cursor and rebuild Reading objects, clearData empties the table,
 * and deleteReading removes rows by timestamp. The helper creates the table on first open; any
 * version change drops and recreates it, discarding the stored rows.
 */
package selsavo.pogojr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExportData extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "pogo_mini_database2";
    private static final String TABLE_NAME = "pogo_data2";

    /**
     * The table has no primary key, so two readings with the same timestamp are stored as separate
     * rows.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME +
                    " (TIMESTAMP TEXT, MOISTURE DOUBLE, EC DOUBLE, TEMP_C DOUBLE, TEMP_F DOUBLE);";

    public ExportData(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades keep no data: the table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void addReading(Reading r) {
        System.out.println("add reading");
        ContentValues values = new ContentValues();
        
        values.put("TIMESTAMP", r.getTimestamp());
        values.put("MOISTURE", r.getMoisture());
        values.put("EC", r.getEc());
        values.put("TEMP_F", r.getTemperatureF());
        values.put("TEMP_C", r.getTemperatureC());
        System.out.println(values);
        SQLiteDatabase db = this.getWritableDatabase();
        // Each call opens or reuses the writable database and adds one row.
        db.insert(TABLE_NAME, null, values);
    }


    public List<Reading> getAll() {
        List<Reading> pogoData = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // No ORDER BY, so readings come back in whatever order SQLite returns them.
        Cursor c = db.rawQuery("select * from " + TABLE_NAME, null);

        // moveToFirst returns false on an empty table, which leaves the list empty.
        if (c.moveToFirst()) {
            while (c.isAfterLast() == false) {
                Reading r = new Reading();
                r.setTimestamp(c.getString(c.getColumnIndex("TIMESTAMP")));
                r.setMoisture(c.getDouble(c.getColumnIndex("MOISTURE")));
                r.setEc(c.getDouble(c.getColumnIndex("EC")));
                r.setTemperatureF(c.getDouble(c.getColumnIndex("TEMP_F")));
                r.setTemperatureC(c.getDouble(c.getColumnIndex("TEMP_C")));

                pogoData.add(r);
    
                c.moveToNext();
            }
        }
        c.close();

        return pogoData;
    }

    public void clearData() {
        System.out.println("clear data callled");
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row but keeps the table.
        String query = "delete from " + TABLE_NAME;
        db.execSQL(query);
    }

    public void deleteReading(String timestamp_str) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Every row whose timestamp equals the argument is removed, so duplicates go together.
        db.delete(TABLE_NAME, "TIMESTAMP = ?", new String[]{timestamp_str});
    }

    private static final String FILENAME = "POGOMINI_DATA_";

    /**
     * Writes a header and one line per stored reading to a new file in the external storage root,
     * named with the current time to the second. Returns only the file name, not the full path, or
     * null if an IOException occurs.
     */
    public String writeCsv() {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String filename = FILENAME + timeStamp + ".csv";
            String absFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
            String filePath = absFolder + File.separator + filename;
            System.out.println("saving file path " + filePath);

            CSVWriter writer = new CSVWriter(new FileWriter(filePath));
            List<String[]> data = new ArrayList<>();
            // The header lists six columns, including Salinity Index, which is not a database
            // column; the row contents come from Reading.getCsvString.
            data.add(new String[]{"Sample Time", "Moisture(%)", "EC(dS/m)", "Salinity Index", "Temp(C)", "Temp(F)"});
            
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c = db.rawQuery("select * from " + TABLE_NAME, null);
    
            if (c.moveToFirst()) {
                while (c.isAfterLast() == false) {
                    Reading r = new Reading();
                    r.setTimestamp(c.getString(c.getColumnIndex("TIMESTAMP")));
                    r.setMoisture(c.getDouble(c.getColumnIndex("MOISTURE")));
                    r.setEc(c.getDouble(c.getColumnIndex("EC")));
                    r.setTemperatureF(c.getDouble(c.getColumnIndex("TEMP_F")));
                    r.setTemperatureC(c.getDouble(c.getColumnIndex("TEMP_C")));
                    // The cursor moves on before the row is added, but r already holds this row's
                    // values, so no row is skipped.
                    c.moveToNext();
                    data.add(r.getCsvString());
                }
            }
            c.close();

            // All rows are collected in memory first and then written in a single call.
            writer.writeAll(data);
            writer.close();   

            return filename;
        } catch (IOException e) {
            System.out.println("write csv exception");
            System.out.println(e);
            return null;
        }
    }
}
