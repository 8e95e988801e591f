/*
 * Builds and runs a full-screen dialog for filtering the current foreman's tasks. The dialog is
 * filled from a ten-entry string list, and the same list comes back through the click listener
 * once the user applies or resets the filter. create inflates the layout, loads the manager and
 * location choices from TaskRepository, and copies the incoming values into the widgets. Filter
 * reads the widgets back into a new list in the same order. Date fields open a calendar popup, and
 * scan buttons start a barcode scan whose result the host passes to SetResult. The selectedControl
 * field links each scan button to the later SetResult call.
 */
package com.valtarex.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarex.adapters.CalendarView;
import com.valtarex.adapters.MyPermissions;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.SpinnerAdapter;
import com.valtarex.adapters.Utils;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.TaskRepository;
import com.valtarex.db.inv_LocationRepository;
import com.valtarex.toggle.SwitchButton;
import com.valtarex.views.SearchableSpinner;
import com.valtarex.workforce.R;
import com.google.zxing.integration.android.IntentIntegrator;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The widget fields below stay null until create runs, so create must be called before Filter,
 * SetResult or any listener can work.
 */
public class MyTaskFilterDialog {
    /**
     * Incoming filter values by index: 0 id, 1 manager, 2 location, 3 days remaining, 4 check
     * switch as "true"/"false", 5–8 start-from, start-to, end-from and end-to dates in stored
     * form, 9 cost code.
     */
    List<String> filter;
    public Dialog dialog;
    DatabaseHelper dbHelper;
    TaskRepository taskRepo;
    inv_LocationRepository locationRepo;
    OnHandleClickListener mClickListener;
    View mView;
    EditText txtId;
    SearchableSpinner spManager;
    SearchableSpinner spLocation;
    EditText txtDaysRemaining;
    SwitchButton sbCheck;
    EditText txtStartDateFrom;
    Button btnClearStartDateFrom;
    EditText txtStartDateTo;
    Button btnClearStartDateTo;
    EditText txtEndDateFrom;
    Button btnClearEndDateFrom;
    EditText txtEndDateTo;
    Button btnClearEndDateTo;
    EditText txtCostCode;
    Context context;
    // Which field receives the scan result: 1 = id, 2 = cost code, 3 = focused field
    public int selectedControl = 0;
    /**
     * Holds the calendar popup most recently returned by ShowTaskDateDialog; the day-press handler
     * dismisses it through this field.
     */
    AlertDialog calendarDialog;

    /**
     * Only stores its arguments and opens the database helpers; no views exist until create is
     * called.
     */
    public MyTaskFilterDialog(Context context, List<String> filter, OnHandleClickListener listener){
        this.context = context;
        this.filter = filter;
        this.mClickListener = listener;

        dbHelper = new DatabaseHelper(context);
        locationRepo = new inv_LocationRepository(dbHelper);
        taskRepo = new TaskRepository(dbHelper);
    }

    /**
     * Builds the dialog and wires every listener, but does not itself call show on the dialog. The
     * filter list must hold at least ten non-null strings, or the get and equals calls fail.
     */
    public void create() {
        dialog = new Dialog(context, R.style.TransparentProgressDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(null);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView =  li.inflate(R.layout.dialog_filter_my_tasks, null, true);

        List<String> managerList = new ArrayList<>();
        // "All" sits at position 0 of both spinner lists, which lets Reset return to no
        // restriction with setSelection(0).
        managerList.add("All");
        // Choices come from the tasks of the foreman whose id is stored in the ForemanId setting,
        // taking values from the named column.
        managerList.addAll(taskRepo.SelectMyByField(dbHelper.getValue(DatabaseHelper.SettingKey.ForemanId), "AssignedManager.FullName"));

        List<String> locationList = new ArrayList<>();
        locationList.add("All");
        locationList.addAll(taskRepo.SelectMyByField(dbHelper.getValue(DatabaseHelper.SettingKey.ForemanId), "inv_Location.locationName"));

        txtId = mView.findViewById(R.id.txtId);
        Button btnScanId = mView.findViewById(R.id.btnScanId);
        btnScanId.setOnClickListener(mOnClickListener);
        if (!filter.get(0).equals("")) {
            txtId.setText(filter.get(0));
        }

        spManager = mView.findViewById(R.id.spManager);
        SpinnerAdapter spManagerAdapter = new SpinnerAdapter(context, R.layout.spinner_textview, managerList);
        spManager.setAdapter(spManagerAdapter);
        // The adapter's selected field and the spinner's selection both get the position of the
        // stored name, so the custom adapter can mark it.
        if (!filter.get(1).equals("All")) {
            spManagerAdapter.selected =  spManagerAdapter.getItemPosition(filter.get(1));
            spManager.setSelection(spManagerAdapter.selected);
        }

        spLocation = mView.findViewById(R.id.spLocation);
        SpinnerAdapter spLocationAdapter = new SpinnerAdapter(context, R.layout.spinner_textview, locationList);
        spLocation.setAdapter(spLocationAdapter);
        if (!filter.get(2).equals("All")) {
            spLocationAdapter.selected =  spLocationAdapter.getItemPosition(filter.get(2));
            spLocation.setSelection(spLocationAdapter.selected);
        }

        txtDaysRemaining = mView.findViewById(R.id.txtDaysRemaining);
        if (!filter.get(3).equals("")) {
            txtDaysRemaining.setText(filter.get(3));
        }

        sbCheck = mView.findViewById(R.id.sbCheck);
        // Boolean.valueOf gives true only for "true" in any letter case, so any other stored value
        // leaves the switch off.
        sbCheck.setChecked(Boolean.valueOf(filter.get(4)));

        txtStartDateFrom = mView.findViewById(R.id.txtStartDateFrom);
        txtStartDateFrom.setOnTouchListener(mOnTouchListener);
        btnClearStartDateFrom = mView.findViewById(R.id.btnClearStartDateFrom);
        btnClearStartDateFrom.setOnClickListener(mOnClickListener);
        // Stored dates are turned into display text with Utils.parseDate. If that fails, the field
        // stays empty and its clear button keeps its layout visibility.
        if (!filter.get(5).equals("")) {
            try {
                txtStartDateFrom.setText(Utils.parseDate(dbHelper, filter.get(5)));
                btnClearStartDateFrom.setVisibility(View.VISIBLE);
            } catch (ParseException ex) {
                txtStartDateFrom.setText("");
            }
        }

        txtStartDateTo = mView.findViewById(R.id.txtStartDateTo);
        txtStartDateTo.setOnTouchListener(mOnTouchListener);
        btnClearStartDateTo = mView.findViewById(R.id.btnClearStartDateTo);
        btnClearStartDateTo.setOnClickListener(mOnClickListener);
        if (!filter.get(6).equals("")) {
            try {
                txtStartDateTo.setText(Utils.parseDate(dbHelper, filter.get(6)));
                btnClearStartDateTo.setVisibility(View.VISIBLE);
            } catch (ParseException ex) {
                txtStartDateTo.setText("");
            }
        }

        txtEndDateFrom = mView.findViewById(R.id.txtEndDateFrom);
        txtEndDateFrom.setOnTouchListener(mOnTouchListener);
        btnClearEndDateFrom = mView.findViewById(R.id.btnClearEndDateFrom);
        btnClearEndDateFrom.setOnClickListener(mOnClickListener);
        if (!filter.get(7).equals("")) {
            try {
                txtEndDateFrom.setText(Utils.parseDate(dbHelper, filter.get(7)));
                btnClearEndDateFrom.setVisibility(View.VISIBLE);
            } catch (ParseException ex) {
                txtEndDateFrom.setText("");
            }
        }

        txtEndDateTo = mView.findViewById(R.id.txtEndDateTo);
        txtEndDateTo.setOnTouchListener(mOnTouchListener);
        btnClearEndDateTo = mView.findViewById(R.id.btnClearEndDateTo);
        btnClearEndDateTo.setOnClickListener(mOnClickListener);
        if (!filter.get(8).equals("")) {
            try {
                txtEndDateTo.setText(Utils.parseDate(dbHelper, filter.get(8)));
                btnClearEndDateTo.setVisibility(View.VISIBLE);
            } catch (ParseException ex) {
                txtEndDateTo.setText("");
            }
        }

        txtCostCode = mView.findViewById(R.id.txtCostCode);
        Button btnScanCostCode = mView.findViewById(R.id.btnScanCostCode);
        btnScanCostCode.setOnClickListener(mOnClickListener);
        if (!filter.get(9).equals("")) {
            txtCostCode.setText(filter.get(9));
        }

        // Reset empties every field, dismisses the dialog and then calls Filter. The listener
        // therefore receives a cleared list: "", "All", "All", "", "false", four empty dates and
        // "".
        Button btnReset = mView.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtId.setText("");
                spManager.setSelection(0);
                spLocation.setSelection(0);
                txtDaysRemaining.setText("");
                sbCheck.setChecked(false);
                txtStartDateFrom.setText("");
                btnClearStartDateFrom.setVisibility(View.GONE);
                txtStartDateTo.setText("");
                btnClearStartDateTo.setVisibility(View.GONE);
                txtEndDateFrom.setText("");
                btnClearEndDateFrom.setVisibility(View.GONE);
                txtEndDateTo.setText("");
                btnClearEndDateTo.setVisibility(View.GONE);
                txtCostCode.setText("");

                // Filter still works after dismiss because the widget fields keep their views.
                dialog.dismiss();
                Filter();
            }
        });

        Button btnCancel = mView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Apply sends the current widget values; Cancel above closes without calling the listener.
        Button btnSet = mView.findViewById(R.id.btnSet);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Filter();
            }
        });

        dialog.setContentView(mView);
        Utils.showFullScreen(dialog);
    }

    /**
     * Rebuilds the ten-entry list in the same index order create reads, then hands it to the
     * listener with the code 1060. The id and cost code are trimmed, but days remaining is passed
     * as typed.
     */
    public void Filter() {
        List<String> filter = new ArrayList<>();
        filter.add(txtId.getText().toString().trim());
        // The spinners hold plain strings, so each cast yields the chosen name or "All".
        filter.add((String) spManager.getSelectedItem());
        filter.add((String) spLocation.getSelectedItem());
        filter.add(txtDaysRemaining.getText().toString());
        filter.add(String.valueOf(sbCheck.isChecked()));

        String startDateFrom = txtStartDateFrom.getText().toString();
        // An empty date stays "". Otherwise the display text is converted back to stored form with
        // Utils.formatDate, and text that cannot be parsed becomes "" rather than aborting the
        // filter.
        if (startDateFrom.equals("")) {
            filter.add(startDateFrom);
        } else {
            try {
                filter.add(Utils.formatDate(dbHelper, startDateFrom));
            } catch (ParseException ex) {
                filter.add("");
            }
        }

        String startDateTo = txtStartDateTo.getText().toString();
        if (startDateTo.equals("")) {
            filter.add(startDateTo);
        } else {
            try {
                filter.add(Utils.formatDate(dbHelper, startDateTo));
            } catch (ParseException ex) {
                filter.add("");
            }
        }

        String endDateFrom = txtEndDateFrom.getText().toString();
        if (endDateFrom.equals("")) {
            filter.add(endDateFrom);
        } else {
            try {
                filter.add(Utils.formatDate(dbHelper, endDateFrom));
            } catch (ParseException ex) {
                filter.add("");
            }
        }

        String endDateTo = txtEndDateTo.getText().toString();
        if (endDateTo.equals("")) {
            filter.add(endDateTo);
        } else {
            try {
                filter.add(Utils.formatDate(dbHelper, endDateTo));
            } catch (ParseException ex) {
                filter.add("");
            }
        }

        filter.add(txtCostCode.getText().toString().trim());

        mClickListener.handleItem(1060, filter);
    }

    /**
     * Receives a scanned value from the host. The value goes to the field chosen by
     * selectedControl, and then the filter is applied and the dialog closed. For example, after
     * btnScanId sets selectedControl to 1, a result "A17" lands in txtId and is sent at once.
     */
    public void SetResult(String result) {
        // selectedControl is not reset here, so a later call goes to the same field until a scan
        // button changes it.
        switch (selectedControl) {
            case 1: {
                txtId.setText(result);
                Filter();
                dialog.dismiss();
                break;
            }
            case 2: {
                txtCostCode.setText(result);
                Filter();
                dialog.dismiss();
                break;
            }
            case 3: {
                // In case 3 the value goes to whichever of the two text fields has focus; if
                // neither does, the filter is still applied with no change.
                if (txtId.hasFocus())
                    txtId.setText(result);
                else if(txtCostCode.hasFocus())
                    txtCostCode.setText(result);

                Filter();
                dialog.dismiss();
                break;
            }
            // With selectedControl 0, before any scan button was pressed, the result is ignored
            // and the dialog stays open.
            default: {

                break;
            }
        }
    }

    /**
     * Each date field opens its calendar on ACTION_DOWN only, so a single tap opens one popup
     * rather than one for each touch event.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view.getId() == R.id.txtStartDateFrom && event.getAction() == MotionEvent.ACTION_DOWN) {
                ShowTaskDateDialog(R.id.txtStartDateFrom, txtStartDateFrom.getText().toString());
            }

            if (view.getId() == R.id.txtStartDateTo && event.getAction() == MotionEvent.ACTION_DOWN) {
                ShowTaskDateDialog(R.id.txtStartDateTo, txtStartDateTo.getText().toString());
            }

            if (view.getId() == R.id.txtEndDateFrom && event.getAction() == MotionEvent.ACTION_DOWN) {
                ShowTaskDateDialog(R.id.txtEndDateFrom, txtEndDateFrom.getText().toString());
            }

            if (view.getId() == R.id.txtEndDateTo && event.getAction() == MotionEvent.ACTION_DOWN) {
                ShowTaskDateDialog(R.id.txtEndDateTo, txtEndDateTo.getText().toString());
            }

            // Returning false lets the EditText handle the touch normally as well.
            return false;
        }
    };

    /**
     * Each scan button sets selectedControl before the camera check. If the permission is missing,
     * no scan starts, but the target field is still set for any later SetResult call.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnScanId) {
                selectedControl = 1;

                if (MyPermissions.checkCameraPermission(context))
                    new IntentIntegrator((Activity) context).initiateScan();
            } else if (view.getId() == R.id.btnScanCostCode) {
                selectedControl = 2;

                if (MyPermissions.checkCameraPermission(context))
                    new IntentIntegrator((Activity) context).initiateScan();
            } else if (view.getId() == R.id.btnClearStartDateFrom) {
                txtStartDateFrom.setText("");
                btnClearStartDateFrom.setVisibility(View.GONE);
            } else if (view.getId() == R.id.btnClearStartDateTo) {
                txtStartDateTo.setText("");
                btnClearStartDateTo.setVisibility(View.GONE);
            } else if (view.getId() == R.id.btnClearEndDateFrom) {
                txtEndDateFrom.setText("");
                btnClearEndDateFrom.setVisibility(View.GONE);
            } else if (view.getId() == R.id.btnClearEndDateTo) {
                txtEndDateTo.setText("");
                btnClearEndDateTo.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows a calendar popup for the date field viewId. The popup is preset to selDate when that
     * text parses; otherwise it opens at the calendar's own default.
     */
    public void ShowTaskDateDialog(int viewId, String selDate) {
        Date date = null;

        try {
            date = Utils.getDate(dbHelper, selDate);
        } catch (ParseException ex) {
            date = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.calendar_dialog, null);

        alert.setIcon(android.R.drawable.ic_input_get);

        final CalendarView calendarView = v.findViewById(R.id.calendar_view);
        if (date != null)
            calendarView.SetDate(date);
        // The handler uses the calendarDialog field, which holds the most recently shown calendar
        // dialog.
        calendarView.setEventHandler(new CalendarView.EventHandler() {
            @Override
            public void onDayPress(Date date) {
                // A null press closes the popup without changing the field.
                if (date == null) {
                    calendarDialog.dismiss();
                    return;
                }

                DateFormat formatter = Utils.getDateFormat(dbHelper);
                Date fromDate = null;
                Date toDate = null;
                try {
                    // The picked date is paired with the other bound of the same range. A
                    // from-field pick is checked against its to-field, and a to-field pick against
                    // its from-field.
                    if (viewId == R.id.txtStartDateFrom) {
                        fromDate = date;
                        toDate = Utils.getDate(dbHelper, txtStartDateTo.getText().toString());
                    } else if (viewId == R.id.txtEndDateFrom) {
                        fromDate = date;
                        toDate = Utils.getDate(dbHelper, txtEndDateTo.getText().toString());
                    } else if (viewId == R.id.txtStartDateTo) {
                        fromDate = Utils.getDate(dbHelper, txtStartDateFrom.getText().toString());
                        toDate = date;
                    } else {
                        fromDate = Utils.getDate(dbHelper, txtEndDateFrom.getText().toString());
                        toDate = date;
                    }

                    // Example: start-from holds 10 March and the user picks 9 March for start-to.
                    // 10 March is not before 9 March and is not the same day, so the message is
                    // shown and the field keeps its old text.
                    if (!isDateValid(fromDate, toDate)) {
                        Utils.showMessage(context, "Incorrect Date", "From Date cannot be greater than To Date");
                        calendarDialog.dismiss();
                        return;
                    }
                } catch (ParseException ex) {
                    // the other bound is empty or unparsable, so the picked date is accepted
                }

                // The field is looked up by viewId in the dialog layout, so viewId must be one of
                // the four date field ids.
                TextView textView = mView.findViewById(viewId);
                textView.setText(formatter.format(date));

                if (viewId == R.id.txtStartDateFrom) {
                    btnClearStartDateFrom.setVisibility(View.VISIBLE);
                } else if (viewId == R.id.txtStartDateTo) {
                    btnClearStartDateTo.setVisibility(View.VISIBLE);
                } else if (viewId == R.id.txtEndDateFrom) {
                    btnClearEndDateFrom.setVisibility(View.VISIBLE);
                } else if (viewId == R.id.txtEndDateTo) {
                    btnClearEndDateTo.setVisibility(View.VISIBLE);
                }

                calendarDialog.dismiss();
            }
        });

        alert.setView(v);
        alert.setCancelable(true);
        alert.setInverseBackgroundForced(true);

        alert.create();
        // show returns the dialog it displays, and that dialog is stored for the handler's dismiss
        // calls.
        calendarDialog = alert.show();
    }

    /**
     * Returns true when fromDate is earlier than toDate or when both fall on the same calendar day
     * in the default time zone. For example, 5 May 15:00 against 5 May 09:00 is valid because the
     * year and day-of-year match, even though the from time is later. Both dates must be non-null,
     * since Calendar.setTime needs a date.
     */
    public boolean isDateValid(Date fromDate, Date toDate) {
        final Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(fromDate);
        final Calendar toCal = Calendar.getInstance();
        toCal.setTime(toDate);
        Boolean sameDay = false;
        // Both year and day-of-year must match. Day 32 of two different years shares a day-of-year
        // but is not the same day.
        if (fromCal.get(Calendar.YEAR) == toCal.get(Calendar.YEAR)){
            if (fromCal.get(Calendar.DAY_OF_YEAR) == toCal.get(Calendar.DAY_OF_YEAR)) {
                sameDay = true;
            }
        }

        return fromDate.before(toDate) || sameDay;
    }
}
