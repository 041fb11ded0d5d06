/*
 * Holds the title view of a recycled quest header row.
 */
package com.meldelix.draw2;

import android.widget.TextView;

class QuestHeaderViewHolder {
    TextView titleView;
}
