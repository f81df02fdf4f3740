/*
 * Binds each stored Reading to a two-line list row, the timestamp as the title and the
 * measurements joined into one subtitle string. Rows are reused through a view holder kept in each
 * row's tag, so the two TextViews are looked up only when a row is first inflated.
 */
package selsavo.pogojr;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterReading extends ArrayAdapter<Reading> {
    private ReadingViewHolder readingViewHolder;
    /**
     * The same list handed to the superclass; getCount reads its size directly, so changes to this
     * list show up in the row count.
     */
    private List<Reading> aReading;

    public AdapterReading(Activity context, int resourceID, List<Reading> _aReading) {
        super(context, resourceID, _aReading);
        try {
            aReading = _aReading;
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        return aReading.size();
    }


    /**
     * Builds a new row when convertView is null and otherwise reuses it. Any exception is
     * swallowed and null is returned instead of a view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the row is not attached to the ListView here; the
            // ListView adds it after getView returns.
            v = vi.inflate(R.layout.reading_list_item, null);
            readingViewHolder = new ReadingViewHolder();
            readingViewHolder.title = (TextView) v.findViewById(R.id.reading_title);
            readingViewHolder.subtitle = (TextView) v.findViewById(R.id.reading_subtitle);
            v.setTag(readingViewHolder);
        } else {
            readingViewHolder = (ReadingViewHolder) v.getTag();
        }

        Reading reading = getItem(position);

        if (reading != null) {
            readingViewHolder.title.setText(reading.getTimestamp());
            readingViewHolder.subtitle.setText("Moisture:"+ reading.getMoisture() + "% | EC:" + reading.getEc() + "dS/m | Salinity Index:" + reading.getSalinityIndex()
                + " | Temp:" + reading.getTemperatureC() + "°C/" + reading.getTemperatureF() + "°F");
        }
            return v;
        } catch (Exception e) {
            System.out.println("get view exception");
            return null;
        }
    }

    /**
     * With an empty body, calling this does not make attached views refresh.
     */
    @Override
    public void notifyDataSetChanged() {
        // intentionally does nothing
    }
}
