/*
 * A plain TextView subclass with only the constructor used when inflating from XML.
 */
package com.valtarex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A clickable icon label, such as the one that opens the "Selected Members" popup.
 */
public class IconLabel extends TextView {

    public IconLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
