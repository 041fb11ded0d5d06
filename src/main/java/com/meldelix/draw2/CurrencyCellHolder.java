/*
 * Holds the looked-up views of one currency cell, so a recycled row skips repeated findViewById
 * calls.
 */
package com.meldelix.draw2;

import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.draw2.ui.SMButton;

class CurrencyCellHolder {
	ImageView icon;
	TextView packName;
	TextView packAmount;
	SMButton button;
	TextView oldPrice;
}
