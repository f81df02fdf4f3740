/*
 * Groups two TextView references, a title and a subtitle, in one object.
 */
package selsavo.pogojr;

import android.widget.TextView;

public class ReadingViewHolder {
    TextView title;
    TextView subtitle;
}
