/*
 * Adds nothing to TextView; only the XML-inflation constructor exists, so it cannot be created in
 * code from a context alone.
 */
package com.valtarex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A check-box-like label: its text is an icon glyph (checked or unchecked square) that the
 * callers swap on click, keeping the state in the tag.
 */
public class CustomLabel extends TextView {

    public CustomLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
