package com.valtarex.workforce;

import android.app.Activity;

/**
 * Common base of the app's screens. The screens use only what android.app.Activity offers.
 */
public class BaseActivity extends Activity {
}
