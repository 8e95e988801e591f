/*
 * Collects static helpers used across the screens. Message helpers wrap Toast and AlertDialog; the
 * icon-font helpers share one lazily created Typeface; the date helpers convert between the
 * storage pattern and the display pattern, and every display conversion goes through
 * getDateFormat, so a changed DateFormat setting takes effect on the next call.
 */
package com.valtarex.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the screens: messages, the sync-mode test, icon-font labels and date
 * conversion.
 *
 * Dates are stored as the server sends them, "yyyy-MM-dd'T'HH:mm:ss" (the storage format), and
 * shown in the display format: the DateFormat setting the login loads from the server, or
 * "MM/dd/yyyy" while none is stored.
 */
public class Utils {
    static final String STORAGE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Used only to read the date part: parse stops after yyyy-MM-dd, so the time that follows in a
     * stored value is ignored.
     */
    static final String STORAGE_DATE_FORMAT = "yyyy-MM-dd";
    static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
    /**
     * 12-hour clock with an AM/PM marker.
     */
    static final String TIME_FORMAT = "hh:mm a";
    static final String ICON_FONT = "fontawesome-webfont.ttf";

    /**
     * Loaded from assets on first use and then shared by every label and button for the life of
     * the process.
     */
    private static Typeface iconFont;

    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String title, String message) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Shows the dialog over the whole screen. */
    public static void showFullScreen(Dialog dialog) {
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static boolean GetSyncMode(DatabaseHelper dbHelper) {
        // Boolean.valueOf is true only for "true" in any letter case; a missing setting (null) or
        // any other text means false.
        return Boolean.valueOf(dbHelper.getValue(SettingKey.SyncMode));
    }

    /** The label's text is an icon glyph (R.string.icon_*); it is drawn with the icon font. */
    public static void SpanTextView(TextView textView) {
        textView.setTypeface(getIconFont(textView.getContext()));
    }

    public static void SpanButton(Button button) {
        button.setTypeface(getIconFont(button.getContext()));
    }

    private static Typeface getIconFont(Context context) {
        if (iconFont == null)
            iconFont = Typeface.createFromAsset(context.getAssets(), ICON_FONT);
        return iconFont;
    }

    /** Joins with ","; the inverse of split(","), empty entries included. */
    public static String JoinValues(List<String> values) {
        // For example ["3", "7"] becomes "3,7" and an empty list becomes an empty string.
        return TextUtils.join(",", values);
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] ReadAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop; each pass copies only the
        // n bytes actually read.
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    public static String getVersionInfo(Context context) {
        try {
            return "Version " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The display format of dates. */
    public static DateFormat getDateFormat(DatabaseHelper dbHelper) {
        String format = dbHelper.getValue(SettingKey.DateFormat);
        if (format == null || format.equals("")) format = DEFAULT_DATE_FORMAT;
        // Locale.US keeps month names and AM/PM markers in English whatever the device language; a
        // new formatter per call means no instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        // Strict parsing: text such as month 13 throws ParseException instead of rolling over into
        // the next year.
        formatter.setLenient(false);
        return formatter;
    }

    /** Storage format to display format (the date part only). */
    public static String parseDate(DatabaseHelper dbHelper, String value) throws ParseException {
        // Only the leading yyyy-MM-dd is read, so a full stored value with its T-time part is
        // accepted and the time is dropped.
        Date date = new SimpleDateFormat(STORAGE_DATE_FORMAT, Locale.US).parse(value);
        return getDateFormat(dbHelper).format(date);
    }

    /** Storage format to the time of day, e.g. "08:30 AM". */
    public static String parseTime(DatabaseHelper dbHelper, String value) throws ParseException {
        Date date = new SimpleDateFormat(STORAGE_FORMAT, Locale.US).parse(value);
        // The value is read with the full storage pattern and printed in TIME_FORMAT, e.g. a
        // stored 14:05:00 gives "02:05 PM".
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(date);
    }

    /** Display format back to the storage format. */
    public static String formatDate(DatabaseHelper dbHelper, String value) throws ParseException {
        // The display text carries no time, so the stored value ends in T00:00:00 when the display
        // pattern has only date fields.
        return new SimpleDateFormat(STORAGE_FORMAT, Locale.US).format(getDate(dbHelper, value));
    }

    /** Display-format text to a Date; empty or unreadable text throws ParseException. */
    public static Date getDate(DatabaseHelper dbHelper, String value) throws ParseException {
        return getDateFormat(dbHelper).parse(value);
    }

    /** Reads dates in the storage format from the server's JSON. */
    public static class JsonDateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // A new formatter per value; a malformed string is rethrown as JsonParseException,
                // so Gson's parse fails with the ParseException as its cause.
                return new SimpleDateFormat(STORAGE_FORMAT, Locale.US).parse(json.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
    }
}
