/*
 * Shows a title-less menu dialog with the given layout, which closes when the user touches outside
 * it.
 */
package com.valtarex.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * A sub-menu shown as a dialog over its screen. It shows itself with the given layout as soon
 * as it is built; the caller then looks up the layout's buttons with findViewById and listens
 * to them.
 */
public class MainMenuDialog extends Dialog {

    public MainMenuDialog(Activity activity, int layoutResId) {
        super(activity);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        setCanceledOnTouchOutside(true);
        show();
    }
}
