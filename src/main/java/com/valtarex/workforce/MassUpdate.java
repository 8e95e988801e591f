/*
 * Drives a screen for changing many members at once. The user either searches the server with
 * filters or captures tags from an RFID reader, the camera scanner, a typed barcode or a BLE scan,
 * then picks members from the stored results and sends chosen field values for all of them in one
 * update request. _state chooses which of five panels is shown, and SetState, ClearState and
 * onBackPressed move between them. Server calls run in AsyncTask subclasses that check
 * connectivity, post JSON through WebService and hand results to bind methods on the UI thread.
 * Events from all three reader types funnel into notifyHandler, which fills the focused search
 * field or adds new tags to tagHash and AllCaptured.
 */
package com.valtarex.workforce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.lib.ATRfidManager;
import com.ellevio.lib.rfid.exception.ATRfidReaderException;
import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.GradeSpinnerAdapter;
import com.valtarex.adapters.ItemStatusAdapter;
import com.valtarex.adapters.MemberSearch;
import com.valtarex.adapters.MyPermissions;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.OnZebraEventListener;
import com.valtarex.adapters.PayScaleAdapter;
import com.valtarex.adapters.SelectedMemberList;
import com.valtarex.adapters.SiteSpinnerAdapter;
import com.valtarex.adapters.SpecificationAdapter;
import com.valtarex.adapters.SpecificationValueAdapter;
import com.valtarex.adapters.SpinnerAdapter;
import com.valtarex.adapters.SubContractorSpinnerAdapter;
import com.valtarex.adapters.TimeSlotSelectionAdapter;
import com.valtarex.adapters.TitleAdapter;
import com.valtarex.adapters.TradeAdapter;
import com.valtarex.adapters.Utils;
import com.valtarex.alertdialog.CustomAlertDialog;
import com.valtarex.apis.GetPayScales;
import com.valtarex.apis.GetShifts;
import com.valtarex.apis.GetTitles;
import com.valtarex.apis.GetTrades;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.MemberCategoryRepository;
import com.valtarex.db.MemberRepository;
import com.valtarex.db.PayScaleRepository;
import com.valtarex.db.SiteRepository;
import com.valtarex.db.TimeSlotRepository;
import com.valtarex.db.TitleRepository;
import com.valtarex.db.TradeRepository;
import com.valtarex.db.inv_LocationRepository;
import com.valtarex.dialogs.SelectManagerDialog;
import com.valtarex.dialogs.SettingsDialog;
import com.valtarex.models.InventoryModel;
import com.valtarex.models.RFBlaster;
import com.valtarex.models.TSLReader;
import com.valtarex.models.ZebraReader;
import com.valtarex.sync.Attribute;
import com.valtarex.sync.AttributeValue;
import com.valtarex.sync.Contractor;
import com.valtarex.sync.Foreman;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.GeneralResponse;
import com.valtarex.sync.Grade;
import com.valtarex.sync.ItemStatus;
import com.valtarex.sync.MassUpdateResponse;
import com.valtarex.sync.Member;
import com.valtarex.sync.MemberCategory;
import com.valtarex.sync.PayScale;
import com.valtarex.sync.SearchRequest;
import com.valtarex.sync.Site;
import com.valtarex.sync.TimeSlot;
import com.valtarex.sync.Title;
import com.valtarex.sync.Trade;
import com.valtarex.sync.UpdateRequest;
import com.valtarex.sync.WebService;
import com.valtarex.sync.inv_Location;
import com.valtarex.sync.sharedRespository;
import com.valtarex.views.CustomLabel;
import com.valtarex.views.IconLabel;
import com.valtarex.views.SearchableSpinner;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.uk.tsl.rfid.WeakHandler;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.SimpleStandardAdapter;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

/**
 * The activity is its own click, touch and permission-result listener, so onClick, onTouch and
 * onRequestPermissionsResult dispatch on view id or request code rather than on separate listener
 * objects.
 */
public class MassUpdate extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final boolean D = false;
    /**
     * Panel states. The numeric order matters: onBackPressed tests _state > VIEW_ACTION and steps
     * down by one, so VIEW_UPDATE (4) goes back to VIEW_RESULT (3).
     */
    public static final int VIEW_ACTION = 0;
    public static final int VIEW_SEARCH = 1;
    public static final int VIEW_SCAN = 2;
    public static final int VIEW_RESULT = 3;
    public static final int VIEW_UPDATE = 4;
    /**
     * Loaded from settings in onCreate and changed by the settings dialog. True hides the manual
     * barcode row, and the reader modes are set from !SCAN_MODE in displayReaderState.
     */
    private boolean SCAN_MODE = true;
    /**
     * Gate for the txtBarcode debounce: true means no timer is pending, so the next text change
     * schedules one.
     */
    private boolean isFirst = true;
    /**
     * Set to false by Search and true by SearchScan, so Back from the results panel returns to the
     * panel the results came from.
     */
    private boolean isScan = false;

    private int ENCODING_TYPE;
    int PowerLevel;
    /**
     * Parsed from settings in onCreate. Reader-specific branches exist only for the values 5000,
     * 5001 and 5002; with any other value no reader object is created.
     */
    private int READER_TYPE;

    /**
     * Runs ProcessRFID for tags that arrive from reader events, so reader callbacks return
     * quickly.
     */
    ThreadPoolExecutor threadPool;
    /**
     * Unbounded queue. Because of the standard ThreadPoolExecutor rule, a new thread is started
     * for each task while fewer than the 1000 core threads exist, and with allowCoreThreadTimeOut
     * idle threads end after one second.
     */
    private BlockingQueue<Runnable> mDecodeWorkQueue;

    //Layouts
    LinearLayout layoutSubTitle;
    LinearLayout layoutBarcode;
    LinearLayout viewAction;
    LinearLayout viewSearch;
    LinearLayout viewScan;
    LinearLayout viewResults;
    LinearLayout viewUpdate;

    //Controls
    TextView lblScannedValue;
    TextView lblScannedTitle;
    TextView lblSubTitle;
    CustomLabel lblCheckAll;
    TextView lblTotalFound;
    TextView lblTotalSelected;
    TextView lblTotalToUpdate;
    IconLabel lblNames;
    IconLabel lblUpdateNames;
    Button btnOptions;
    SettingsDialog settings;

    Button btnClearMemberID;
    Button btnClearAccessCardID;
    Button btnClearLastName;
    Button btnClearFirstName;
    Button btnClearMemberCategory;
    Button btnClearCurrentLocation;
    Button btnSearchPeople;
    Button btnScanPeople;
    Button btnSearch;
    Button btnClearSearch;
    Button btnContinue;
    Button btnClearUpdateAssignedLocation;
    Button btnClearUpdateCurrentLocation;
    Button btnClearUpdateForeman;
    Button btnUpdate;
    Button btnClearUpdate;
    Button btnClearSelection;
    Button btnProcess;
    Button btnClear;
    Button btnScanBarcode;
    Button btnScanMemberID;
    Button btnScanAccessCardID;
    Button btnScanBle;
    Button btnReaderState;

    //Edit Texts
    EditText txtMemberID;
    EditText txtAccessCardID;
    EditText txtLastName;
    EditText txtFirstName;
    EditText txtMemberCategory;
    EditText txtCurrentLocation;
    EditText txtBarcode;

    //Lists
    ListView lstResult;

    //Spinners
    Spinner spMemberAttribute;
    Spinner spMemberAttributeValue;
    Spinner spSelect1;
    Spinner spSelect2;
    SpinnerAdapter selectAdapter1;
    SpinnerAdapter selectAdapter2;
    SearchableSpinner spUpdateAssignedLocation;
    EditText txtUpdateCurrentLocation;
    EditText txtUpdateShift;
    SearchableSpinner spUpdateStatus;
    EditText txtUpdateForeman;
    SearchableSpinner spUpdateMemberGrade;
    SearchableSpinner spUpdateSubContractor;
    SearchableSpinner spUpdatePayScale;
    SearchableSpinner spUpdateTitle;
    SearchableSpinner spUpdateTrade;

    //Dialog
    AlertDialog pwDialog;

    //Tree View
    private TreeViewList treeView;
    private SimpleStandardAdapter simpleAdapter;
    /**
     * Rebuilt by each tree task's onPostExecute. Node ids are positions 0 to n-1 in ListLevels,
     * ListIds and ListData.
     */
    private TreeStateManager<Long> manager = null;
    /**
     * Passed to every SimpleStandardAdapter this class creates, so the category and location tree
     * dialogs share one set.
     */
    private final Set<Long> selected = new HashSet<>();
    /**
     * Three parallel lists filled depth first by the tree tasks: entry j of each list describes
     * tree node j. Each tree task recreates all three before filling them.
     */
    ArrayList<String> ListData;
    ArrayList<String> ListIds;
    ArrayList<String> ListLevels;
    /**
     * Tells onClickCheckBox which field a tree pick belongs to: 2 is the search member category, 3
     * the search current location, 5 the update current location. onTouch sets it to 6 for the
     * shift dialog.
     */
    int selectedControl = 0;

    //List
    String unchecked;
    /**
     * Icon strings loaded in onCreate. lblCheckAll shows one of them, and its tag "checked" or
     * "unchecked" decides what the next tap does in onClick.
     */
    String checked;
    /**
     * Row ids of the chosen members in the locally stored results. The code replaces it with a new
     * list instead of clearing it, and hands it to MemberSearch, to the selected-members dialog
     * and to Update.
     */
    List<String> selections;
    /**
     * Copy of the shift list from LoadDefaults. The shift dialog on txtUpdateShift lists these
     * entries.
     */
    List<TimeSlot>  timeSlot;

    //Variables
    int _state = VIEW_ACTION;
    /**
     * Comma-joined shift ids picked in the shift dialog. ClearState(VIEW_UPDATE) and BindDefaults
     * reset it to empty, and Update sends it as it stands, including when it is empty.
     */
    String AllowedShiftIds = "";

    //RFID Code
    public long AllCaptured = 0L;
    /**
     * Keys are the distinct tag or barcode strings captured in scan mode, and every value stored
     * in this class is -1. Key lookup is the duplicate check, and every new key also adds one to
     * AllCaptured, so the two are always reset together.
     */
    private Hashtable<String, Integer> tagHash = new Hashtable<>();

    /**
     * All repositories share this one helper, which also stores the settings read in onCreate.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    MemberCategoryRepository memberCategoryRepo = new MemberCategoryRepository(dbHelper);
    inv_LocationRepository locationRepo = new inv_LocationRepository(dbHelper);
    MemberRepository memberRepo = new MemberRepository(dbHelper);
    PayScaleRepository payscaleRepo = new PayScaleRepository(dbHelper);
    TimeSlotRepository shiftRepo = new TimeSlotRepository(dbHelper);
    TitleRepository titleRepo = new TitleRepository(dbHelper);
    TradeRepository tradeRepo = new TradeRepository(dbHelper);
    SiteRepository siteRepo = new SiteRepository(dbHelper);

    /**
     * Column labels currently chosen in spSelect1 and spSelect2. When one spinner changes, its old
     * label is given to the other spinner in place of the newly chosen one.
     */
    String LastSelect1 = "Member ID";
    String LastSelect2 = "Category";
    /**
     * Arrays.asList gives fixed-size lists, so the spinner handlers can only swap entries with set
     * and never add or remove any. The lists differ only in their first entry, Member ID in one
     * and Category in the other, so no label is offered by both spinners.
     */
    List<String> Values1 = Arrays.asList("Member ID", "First Name", "Last Name", "Tag ID", "Assigned Site");
    List<String> Values2 = Arrays.asList("Category", "First Name", "Last Name", "Tag ID", "Assigned Site");


    /**
     * Only the reader that matches READER_TYPE is created in onCreate. The others stay null, so
     * every use is guarded by a READER_TYPE check.
     */
    TSLReader tslReader;
    RFBlaster mReader = null;
    ZebraReader zebraReader;
    boolean isTextView = false;
    /**
     * Inventory model for reader type 5001. Its commander comes from tslReader, and its handler is
     * mGenericModelHandler.
     */
    private InventoryModel mModel;

    /**
     * Reads settings, finds and wires each view, then sets up the reader chosen by READER_TYPE and
     * the tag pool. The reader type and power level are parsed with Integer.valueOf, so a stored
     * value that is not a number throws here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mass_update);
        ExceptionHandler.Set(this);

        READER_TYPE = Integer.valueOf(dbHelper.getValue(DatabaseHelper.SettingKey.RFIDReader));
        SCAN_MODE=Boolean.valueOf(dbHelper.getValue(DatabaseHelper.SettingKey.ScanMode));
        PowerLevel=Integer.valueOf(dbHelper.getValue(DatabaseHelper.SettingKey.PowerLevel));
        // Both icon strings are loaded before any handler can run, because the check-all toggle
        // and mClickListener set one of them as lblCheckAll's text.
        checked = getResources().getString(R.string.icon_check_square);
        unchecked = getResources().getString(R.string.icon_uncheck_square);

        //region Find Views By ID and Assign OnClick
        lblSubTitle = (TextView) findViewById(R.id.lblSubTitle);

        btnOptions = (Button) findViewById(R.id.btnOptions);
        btnOptions.setOnClickListener(this);

        btnReaderState = (Button) findViewById(R.id.btnReaderState);
        // Starts as "OFF". displayReaderState sets it to "ON" or "OFF", and onClick reads it to
        // choose between connecting and disconnecting.
        btnReaderState.setTag("OFF");

        lblCheckAll = (CustomLabel) findViewById(R.id.lblCheckAll);
        // Starts unchecked, so the first tap on lblCheckAll selects all rows.
        lblCheckAll.setTag("unchecked");
        lblCheckAll.setOnClickListener(this);

        lblScannedValue = (TextView) findViewById(R.id.lblScannedValue);
        lblScannedTitle = (TextView) findViewById(R.id.lblScannedTitle);
        lblTotalFound = (TextView) findViewById(R.id.lblTotalFound);
        lblTotalSelected = (TextView) findViewById(R.id.lblTotalSelected);
        lblTotalToUpdate = (TextView) findViewById(R.id.lblTotalToUpdate);

        txtMemberID = (EditText) findViewById(R.id.txtMemberID);
        // Shows the clear button only while the field holds text. The access card, last name and
        // first name fields below follow the same pattern.
        txtMemberID.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btnClearMemberID.setVisibility(txtMemberID.getText().toString().equals("") ? View.GONE : View.VISIBLE);

            }
        });

        txtAccessCardID = (EditText) findViewById(R.id.txtAccessCardID);
        txtAccessCardID.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btnClearAccessCardID.setVisibility(txtAccessCardID.getText().toString().equals("") ? View.GONE : View.VISIBLE);

            }
        });

        txtLastName = (EditText) findViewById(R.id.txtLastName);
        txtLastName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btnClearLastName.setVisibility(txtLastName.getText().toString().equals("") ? View.GONE : View.VISIBLE);

            }
        });

        txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        txtFirstName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btnClearFirstName.setVisibility(txtFirstName.getText().toString().equals("") ? View.GONE : View.VISIBLE);

            }
        });

        txtMemberCategory = (EditText) findViewById(R.id.txtMemberCategory);
        // The category and location fields open pickers on touch instead of taking typed text.
        // onTouch consumes the event, so the field does not get edited directly.
        txtMemberCategory.setOnTouchListener(this);

        txtCurrentLocation = (EditText) findViewById(R.id.txtCurrentLocation);
        txtCurrentLocation.setOnTouchListener(this);

        spMemberAttribute = (Spinner) findViewById(R.id.spMemberAttribute);

        spMemberAttributeValue = (Spinner) findViewById(R.id.spMemberAttributeValue);

        spSelect1 = (Spinner) findViewById(R.id.spSelect1);
        // The adapter receives Values1, and the handler below changes entries in Values2 before
        // calling notifyDataSetChanged on selectAdapter2.
        selectAdapter1 = new SpinnerAdapter(this,R.layout.datarow_spinner,Values1);
        spSelect1.setAdapter(selectAdapter1);
        spSelect1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // The spinner reports a selection once on its own after the adapter is set. The
                // adapter's init flag skips that first call, so only a real user choice swaps
                // labels and rebinds.
                if(selectAdapter1.init)
                    selectAdapter1.init=false;
                else {
                    // The chosen label is removed from the other spinner by overwriting it with
                    // this spinner's previous label. Example: from the starting state, picking
                    // "First Name" here finds "First Name" at position 1 of selectAdapter2, writes
                    // "Member ID" there, and Values2 becomes Category, Member ID, Last Name, Tag
                    // ID, Assigned Site.
                    selectAdapter1.selected = arg2;
                    String selectValue = selectAdapter1.getItem(arg2);
                    int index = selectAdapter2.getPosition(selectValue);
                    Values2.set(index, LastSelect1);
                    selectAdapter2.notifyDataSetChanged();
                    LastSelect1 = selectValue;

                    Rebind(LastSelect1, LastSelect2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spSelect2 = (Spinner) findViewById(R.id.spSelect2);
        selectAdapter2 = new SpinnerAdapter(this,R.layout.datarow_spinner,Values2);
        spSelect2.setAdapter(selectAdapter2);
        spSelect2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Mirror of the spSelect1 handler: the first automatic callback is skipped, and a
                // real choice hands this spinner's previous label to spSelect1.
                if (selectAdapter2.init)
                    selectAdapter2.init=false;
                else {
                    selectAdapter2.selected = arg2;
                    String selectValue = selectAdapter2.getItem(arg2);
                    // Example: with LastSelect2 at "Category", picking "Tag ID" here writes
                    // "Category" over "Tag ID" in Values1, then Rebind sorts or shows by the new
                    // pair.
                    int index = selectAdapter1.getPosition(selectValue);
                    Values1.set(index, LastSelect2);
                    selectAdapter1.notifyDataSetChanged();
                    LastSelect2 = selectValue;

                    Rebind(LastSelect1, LastSelect2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        layoutSubTitle = (LinearLayout) findViewById(R.id.layoutSubTitle);

        viewAction = (LinearLayout) findViewById(R.id.viewAction);
        viewSearch = (LinearLayout) findViewById(R.id.viewSearch);
        viewScan = (LinearLayout) findViewById(R.id.viewScan);
        viewResults = (LinearLayout) findViewById(R.id.viewResults);
        viewUpdate = (LinearLayout) findViewById(R.id.viewUpdate);

        btnScanMemberID = (Button) findViewById(R.id.btnScanMemberID);
        btnScanMemberID.setOnClickListener(this);

        btnScanAccessCardID = (Button) findViewById(R.id.btnScanAccessCardID);
        btnScanAccessCardID.setOnClickListener(this);

        btnClearMemberID = (Button) findViewById(R.id.btnClearMemberID);
        btnClearMemberID.setOnClickListener(this);

        btnClearAccessCardID = (Button) findViewById(R.id.btnClearAccessCardID);
        btnClearAccessCardID.setOnClickListener(this);

        btnClearLastName = (Button) findViewById(R.id.btnClearLastName);
        btnClearLastName.setOnClickListener(this);

        btnClearFirstName = (Button) findViewById(R.id.btnClearFirstName);
        btnClearFirstName.setOnClickListener(this);

        btnClearMemberCategory = (Button) findViewById(R.id.btnClearMemberCategory);
        btnClearMemberCategory.setOnClickListener(this);

        btnClearCurrentLocation = (Button) findViewById(R.id.btnClearCurrentLocation);
        btnClearCurrentLocation.setOnClickListener(this);

        btnSearchPeople = (Button) findViewById(R.id.btnSearchPeople);
        btnSearchPeople.setOnClickListener(this);

        btnScanPeople = (Button) findViewById(R.id.btnScanPeople);
        btnScanPeople.setOnClickListener(this);

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        btnClearSearch = (Button) findViewById(R.id.btnClearSearch);
        btnClearSearch.setOnClickListener(this);

        btnProcess = (Button) findViewById(R.id.btnProcess);
        btnProcess.setOnClickListener(this);

        btnClear = (Button) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(this);

        btnScanBle = (Button) findViewById(R.id.btnScanBle);
        btnScanBle.setOnClickListener(this);

        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);

        btnClearSelection = (Button) findViewById(R.id.btnClearSelection);
        btnClearSelection.setOnClickListener(this);

        lstResult = (ListView) findViewById(R.id.lstResult);

        // Touching this field opens the location tree with selectedControl 5, so the picked node
        // fills the update location field rather than the search one.
        txtUpdateCurrentLocation = (EditText) findViewById(R.id.txtUpdateCurrentLocation);
        txtUpdateCurrentLocation.setOnTouchListener(this);

        btnClearUpdateAssignedLocation = (Button) findViewById(R.id.btnClearUpdateAssignedLocation);
        btnClearUpdateAssignedLocation.setOnClickListener(this);

        btnClearUpdateCurrentLocation = (Button) findViewById(R.id.btnClearUpdateCurrentLocation);
        btnClearUpdateCurrentLocation.setOnClickListener(this);

        // Touching this field opens the multi-select shift dialog built in onTouch instead of
        // letting the user type.
        txtUpdateShift = (EditText) findViewById(R.id.txtUpdateShift);
        txtUpdateShift.setOnTouchListener(this);

        // Touching this field opens SelectManagerDialog, whose pick comes back through
        // mClickListener as type 1067.
        txtUpdateForeman = (EditText) findViewById(R.id.txtUpdateForeman);
        txtUpdateForeman.setOnTouchListener(this);

        btnClearUpdateForeman = (Button) findViewById(R.id.btnClearUpdateForeman);
        btnClearUpdateForeman.setOnClickListener(this);

        // These spinners are empty until LoadDefaults succeeds and BindDefaults gives them
        // adapters, each with a "Select" placeholder at position 0.
        spUpdateAssignedLocation = (SearchableSpinner) findViewById(R.id.spUpdateAssignedLocation);
        spUpdateStatus = (SearchableSpinner) findViewById(R.id.spUpdateStatus);
        spUpdateMemberGrade = (SearchableSpinner) findViewById(R.id.spUpdateMemberGrade);
        spUpdateSubContractor = (SearchableSpinner) findViewById(R.id.spUpdateSubContractor);
        spUpdatePayScale = (SearchableSpinner) findViewById(R.id.spUpdatePayScale);
        spUpdateTitle = (SearchableSpinner) findViewById(R.id.spUpdateTitle);
        spUpdateTrade = (SearchableSpinner) findViewById(R.id.spUpdateTrade);

        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);

        btnClearUpdate = (Button) findViewById(R.id.btnClearUpdate);
        btnClearUpdate.setOnClickListener(this);

        lblNames=(IconLabel) findViewById(R.id.lblNames);
        lblNames.setOnClickListener(this);

        lblUpdateNames=(IconLabel) findViewById(R.id.lblUpdateNames);
        lblUpdateNames.setOnClickListener(this);

        layoutBarcode=(LinearLayout) findViewById(R.id.layoutBarcode);
        // The manual barcode row is shown only when SCAN_MODE is false. The type 1031 branch of
        // mClickListener applies the same rule after the settings change.
        layoutBarcode.setVisibility(SCAN_MODE?View.GONE:View.VISIBLE);

        txtBarcode = (EditText) findViewById(R.id.txtBarcode);
        // Debounces typed or scanned barcode input. The first change starts a 500 ms timer, and
        // the whole field is processed once when the timer fires, so a scanner that types one
        // character at a time produces a single tag.
        txtBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first change in a burst gets here. Setting isFirst to false after
                // scheduling makes every later change in the next 500 ms do nothing.
                if (isFirst) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // TimerTask runs on the timer's own thread, so the view work is posted
                            // back to the UI thread, and the timer's thread ends after this run.
                            timer.cancel();
                            MassUpdate.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Uppercasing matches reader tags, which notifyHandler also
                                    // uppercases, so the same code read both ways is caught as a
                                    // duplicate in tagHash.
                                    ProcessRFID(true, txtBarcode.getText().toString().toUpperCase());
                                    // Clearing the field fires afterTextChanged again. With
                                    // isFirst false during setText(""), that call schedules no
                                    // timer, and isFirst is restored just after.
                                    isFirst = false;
                                    txtBarcode.setText("");
                                    isFirst = true;
                                    // ProcessRFID also asks the handler for a rebind; this call
                                    // updates the counter label at once.
                                    ReBind();
                                }
                            });

                        }

                    }, 500);
                    // Set after schedule so that later changes in this burst see a pending timer
                    // and skip.
                    isFirst = false;
                }
            }
        });

        btnScanBarcode = (Button) findViewById(R.id.btnScanBarcode);
        btnScanBarcode.setOnClickListener(this);

        // Reader type 5000 reuses the reader kept in sharedRespository from an earlier screen,
        // recreating its inner reader, or builds a new one when none is kept.
        if(READER_TYPE==5000) {
            mReader = sharedRespository.RFBlasterDevice;
            if (mReader == null) {
                mReader = new RFBlaster(this);
            } else {
                mReader.createReader();
            }
            // Reader events then flow through mGenericModelHandler into notifyHandler.
            mReader.setHandler(mGenericModelHandler);
            // The power range is read once here from the reader's gain range and stored on the
            // wrapper.
            mReader.mPowerRange = mReader.getReader().getPowerGainRange();
            displayReaderState();
        }
        else if(READER_TYPE==5001) {
            // Reader type 5001 reuses the shared device only if its commander answers isConnected
            // without throwing. Any exception drops it, and a new TSLReader is built below.
            AsciiCommander commander = null;
            if(sharedRespository.TSLDevice != null) {
                commander = sharedRespository.TSLDevice.getCommander();
                try {
                    commander.isConnected();
                } catch (Exception e) {
                    commander = null;
                }
            }

            if(commander == null) {
                tslReader = new TSLReader(this, false);
            } else {
                tslReader = sharedRespository.TSLDevice;
                // The reused reader is given this activity as its context.
                tslReader.changeContext(this);
            }
            commander = tslReader.getCommander();
            // Responders are added to whichever commander is in use, new or reused. onDestroy
            // clears them again.
            commander.addResponder(new LoggerResponder());
            commander.addSynchronousResponder();

            // The inventory model sends its results to mGenericModelHandler. onPause and onResume
            // turn it off and on.
            mModel = new InventoryModel();
            mModel.setCommander(tslReader.getCommander());
            mModel.setHandler(mGenericModelHandler);
        }
        else if(READER_TYPE==5002) {
            zebraReader = new ZebraReader(this);
            // The ZebraReader events reach this screen through the static
            // Application.mEventListener, which points at mEventListener and so ends in
            // notifyHandler.
            Application.mEventListener = mEventListener;

            displayReaderState();
        }

        mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();
        // Core and maximum size are both 1000. With the unbounded queue, each new tag task starts
        // its own thread until that many exist, and idle threads end after one second because core
        // threads may time out.
        threadPool = new ThreadPoolExecutor(1000, 1000, 1, TimeUnit.SECONDS, mDecodeWorkQueue);
        threadPool.allowCoreThreadTimeOut(true);

        //endregion
    }

    //region Reader Lifecycle
    @Override
    public synchronized void onPause()
    {
        // Only reader type 5001 has pause work. It stops the inventory model and unregisters the
        // receiver that onResume registers, so the two calls stay paired across each pause and
        // resume.
        super.onPause();

        if(READER_TYPE==5001) {
            mModel.setEnabled(false);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommanderMessageReceiver);
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        // Re-enables the model, listens for commander state changes broadcast under the
        // "TSLAsciiCommanderStateChangedNotification" action, and refreshes the title and button
        // from the current connection state.
        if(READER_TYPE==5001) {
            mModel.setEnabled(true);
            LocalBroadcastManager.getInstance(this).registerReceiver(mCommanderMessageReceiver, new IntentFilter("TSLAsciiCommanderStateChangedNotification"));

            displayReaderState();
        }
    }

    @Override
    public void onDestroy()
    {
        // Releases the reader of the current type before the activity is torn down: commander
        // responders for 5001, the reader for 5000, the listener for 5002.
        if(READER_TYPE==5001) {
            tslReader.getCommander().clearResponders();
        }
        else if(READER_TYPE==5000) {
            if (mReader != null)
                mReader.destroyReader();
        }
        else if(READER_TYPE==5002) {
            if (zebraReader!= null)
                zebraReader.removeListener();
        }

        super.onDestroy();
    }
    //endregion

    private OnZebraEventListener mEventListener = new OnZebraEventListener() {

        @Override
        public void handleMessage(int what, String failureReason) {

            // Zebra reader events use the same codes as the handler messages, so one dispatcher
            // serves every reader type.
            notifyHandler(what, failureReason);
        }
    };

    /**
     * Receives commander state-change broadcasts while the activity is resumed, shows the
     * "reason_key" text, and refreshes the reader state display.
     */
    private BroadcastReceiver mCommanderMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Toast.makeText(context, intent.getStringExtra("reason_key"), Toast.LENGTH_SHORT).show();
            displayReaderState();
        }
    };


    /**
     * Receives messages from the 5000 and 5001 readers, from the inventory model and from
     * ProcessRFID. The target argument is not used, because handleMessage calls the enclosing
     * activity's notifyHandler directly.
     */
    private final WeakHandler<MassUpdate> mGenericModelHandler = new WeakHandler<MassUpdate>(this)
    {
        @Override
        public void handleMessage(Message msg, MassUpdate target)
        {
            notifyHandler(msg.what, msg.obj);
        }
    };

    /**
     * Callback shared by MemberSearch, the shift dialog adapter, SelectManagerDialog and
     * SettingsDialog, distinguished by the type code.
     */
    OnHandleClickListener mClickListener = new OnHandleClickListener() {
        @Override
        public void handleItem(int type, List<String> values) {
            // Type 0 resets the check-all label to unchecked and refreshes the count. Type 1 only
            // refreshes the count of selections.
            if (type == 0) {
                lblCheckAll.setText(unchecked);
                lblCheckAll.setTag("unchecked");
                Utils.SpanTextView(lblCheckAll);
                lblTotalSelected.setText(String.valueOf(selections.size()));
            } else if (type == 1) {
                lblTotalSelected.setText(String.valueOf(selections.size()));
            }
            else if (type == 1067) {
                // Type 1067 carries the picked foreman: values[0] becomes the tag that Update
                // sends as ManagerId, and values[1] the text shown.
                txtUpdateForeman.setTag(values.get(0));
                txtUpdateForeman.setText(values.get(1));
                btnClearUpdateForeman.setVisibility(View.VISIBLE);
            }
            else if (type == 1031) {
                // Type 1031 copies the settings dialog's choices, saves them, shows or hides the
                // barcode row, and reapplies power and mode through displayReaderState.
                SCAN_MODE = settings.SCAN_MODE;
                PowerLevel = settings.Powerlevel;
                dbHelper.setValue(DatabaseHelper.SettingKey.ScanMode,String.valueOf(SCAN_MODE));
                dbHelper.setValue(DatabaseHelper.SettingKey.PowerLevel,String.valueOf(PowerLevel));
                layoutBarcode.setVisibility(SCAN_MODE?View.GONE:View.VISIBLE);

                displayReaderState();
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each picker field acts only on ACTION_DOWN, so one touch opens one picker even though
        // the move and up events also arrive here.
        int action = event.getAction();

        if (v.getId() == R.id.txtMemberCategory && action == MotionEvent.ACTION_DOWN)
        {
            // sharedRespository.FieldId is set to the field's current tag before loading, so the
            // tree can show the current choice.
            selectedControl = 2;
            sharedRespository.FieldId = txtMemberCategory.getTag();
            new LoadCategories().execute();
        }
        else if(v.getId() == R.id.txtCurrentLocation && action == MotionEvent.ACTION_DOWN)
        {
            selectedControl = 3;
            sharedRespository.FieldId = txtCurrentLocation.getTag();
            new LoadLocations().execute();
        }
        else if(v.getId() == R.id.txtUpdateCurrentLocation && action == MotionEvent.ACTION_DOWN)
        {
            selectedControl = 5;
            sharedRespository.FieldId = txtUpdateCurrentLocation.getTag();
            new LoadLocations().execute();
        }
        else if(v.getId() == R.id.txtUpdateShift && action == MotionEvent.ACTION_DOWN)
        {
            selectedControl = 6;
            // Builds the shift picker. The adapter starts from the ids already chosen in
            // AllowedShiftIds, and only Set writes the new choice back; Cancel leaves it
            // unchanged.
            final Dialog dialog = new Dialog(MassUpdate.this, android.R.style.Theme_DeviceDefault);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(MassUpdate.this).inflate(R.layout.popup_spinner, null);

            List<String> data = new ArrayList<>();
            // Splitting an empty AllowedShiftIds gives a list with one empty string, not an empty
            // list.
            List<String> ids = Arrays.asList(AllowedShiftIds.split(","));

            ListView lstItems = (ListView) view.findViewById(R.id.lstItems);
            final TimeSlotSelectionAdapter adapter = new TimeSlotSelectionAdapter(MassUpdate.this, R.layout.datarow_spinner, timeSlot, ids,mClickListener, dialog);
            lstItems.setAdapter(adapter);

            Button btnCancel  = (Button) view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            Button btnSet  = (Button) view.findViewById(R.id.btnSet);
            btnSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The adapter's selections are joined with commas and replace AllowedShiftIds.
                    // Update later sends this string as it is.
                    AllowedShiftIds = Utils.JoinValues(adapter.selections);

                    // The label shows one fewer than the adapter's selection count. Example: a
                    // count of 4 shows "3 Shifts Selected", and a count of 1 clears the label.
                    if ((adapter.selections.size() - 1) != 0) {
                        txtUpdateShift.setText(String.valueOf((adapter.selections.size() - 1)) + " Shifts Selected");
                    }
                    else
                        txtUpdateShift.setText("");

                }
            });

            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.show();

        }
        else if (v.getId() == R.id.txtUpdateForeman && action == MotionEvent.ACTION_DOWN) {
            // The foreman result returns through mClickListener as type 1067.
            new SelectManagerDialog(MassUpdate.this, mClickListener).create();
        }
        // Returning true consumes every touch on these fields, so their own touch handling never
        // runs and they act only as picker buttons.
        return true;
    }

    //region onClick
    @Override
    public void onClick(View v) {
        // A new SettingsDialog is made on each tap from the current power level and scan mode, and
        // the current reader is attached to it. The settings field keeps it, so notifyHandler can
        // send battery readings to it.
        if (v.getId() == R.id.btnOptions) {
            settings = new SettingsDialog(PowerLevel, SCAN_MODE, mClickListener);

            if(READER_TYPE==5000) {
                settings.initRFBlaster(mReader);
            }
            else if(READER_TYPE==5001) {
                settings.initTSLReader(tslReader,mModel);
            }
            else if(READER_TYPE==5002) {
                settings.initZebraReader(zebraReader);
            }
            settings.create(this,v);

        }
        else if (v.getId() == R.id.btnScanMemberID) {
            // Focus is moved first because onActivityResult sends the camera result to whichever
            // field has focus.
            txtMemberID.requestFocus();

            if (MyPermissions.checkCameraPermission(this)) {
                // If the camera permission is missing, the scan starts from
                // onRequestPermissionsResult once it is granted.
                new IntentIntegrator(this).initiateScan();
            }
        } else if (v.getId() == R.id.btnScanAccessCardID) {
            txtAccessCardID.requestFocus();

            if (MyPermissions.checkCameraPermission(this)) {
                new IntentIntegrator(this).initiateScan();
            }
        } else if (v.getId() == R.id.btnClearMemberID) {
            txtMemberID.setText("");
            btnClearMemberID.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnClearAccessCardID) {
            txtAccessCardID.setText("");
            btnClearAccessCardID.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnClearLastName) {
            txtLastName.setText("");
            btnClearLastName.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnClearFirstName) {
            txtFirstName.setText("");
            btnClearFirstName.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnClearMemberCategory) {
            // Clearing the category also empties and disables both attribute spinners, because the
            // attribute list depends on the category.
            txtMemberCategory.setText("");
            txtMemberCategory.setTag(null);
            btnClearMemberCategory.setVisibility(View.GONE);
            spMemberAttribute.setAdapter(null);
            spMemberAttribute.setEnabled(false);
            spMemberAttributeValue.setAdapter(null);
            spMemberAttributeValue.setEnabled(false);
        } else if (v.getId() == R.id.btnClearCurrentLocation) {
            txtCurrentLocation.setText("");
            txtCurrentLocation.setTag(null);
            btnClearCurrentLocation.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnSearchPeople) {
            // SetState comes first because ClearState picks the fields to reset from _state, not
            // from its argument.
            SetState(VIEW_SEARCH);
            ClearState(VIEW_SEARCH);
        } else if (v.getId() == R.id.btnScanPeople) {
            SetState(VIEW_SCAN);

            // Entering scan mode starts a new capture: the counter and the tag set are reset
            // together, and the label goes back to its prompt.
            AllCaptured=0L;
            tagHash = new Hashtable<String,Integer>();

            ReBind();
        } else if (v.getId() == R.id.btnSearch) {
            // Search builds its filters from the fields on screen and, on success, opens the
            // results panel.
            new Search().execute();
        } else if (v.getId() == R.id.btnClearSearch) {
            ClearState(VIEW_SEARCH);

        } else if (v.getId() == R.id.lblCheckAll) {
            // Toggle. When the box is checked, the tap clears all selections. Otherwise every row
            // id stored for view 8 with Search status is selected. Both paths rebind the list so
            // the row marks follow.
            if (lblCheckAll.getTag().toString().equals("checked")) {
                selections = new ArrayList<>();
                lblCheckAll.setText(unchecked);
                lblCheckAll.setTag("unchecked");
                Utils.SpanTextView(lblCheckAll);
                lblTotalSelected.setText(String.valueOf(selections.size()));
                Rebind(LastSelect1, LastSelect2);
            } else {
                selections = new ArrayList<>();
                // Loads the row ids straight from the local table, so all rows from the last
                // search or scan are selected, not only those visible on screen.
                selections.addAll(memberRepo.SelectAllRowIds(8, Member.MemberStatus.Search));
                lblCheckAll.setText(checked);
                lblCheckAll.setTag("checked");
                Utils.SpanTextView(lblCheckAll);
                lblTotalSelected.setText(String.valueOf(selections.size()));
                Rebind(LastSelect1, LastSelect2);
            }
        } else if (v.getId() == R.id.lblNames || v.getId() == R.id.lblUpdateNames) {
            // Shows the stored members whose row ids are in selections, opened from either names
            // label.
            Dialog dialog = new Dialog(MassUpdate.this, android.R.style.Theme_DeviceDefault);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(MassUpdate.this).inflate(R.layout.popup_list_add_new, null);
            TextView lblTitle=((TextView)view.findViewById(R.id.lblTitle));
            lblTitle.setText("Selected Members");
            ListView lstDetails = (ListView) view.findViewById(R.id.lstDetails);
            List<Member> members=memberRepo.SelectByViewID_MemberStatus(8, Member.MemberStatus.Search,selections);
            SelectedMemberList adapter=new SelectedMemberList(this, members, 0);
            lstDetails.setAdapter(adapter);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.show();
        }else if (v.getId() == R.id.btnScanBarcode) {
            // Camera results go to the focused field. For txtBarcode, setting the text starts the
            // debounce timer.
            txtBarcode.requestFocus();

            if (MyPermissions.checkCameraPermission(this)) {
                new IntentIntegrator(this).initiateScan();
            }
        } else if (v.getId() == R.id.btnProcess) {
            // SearchScan sends every captured tag, so at least one must have been counted.
            if (AllCaptured == 0) {
                Utils.ShowToast(this, "Please scan some members first");
                return;
            }
            new SearchScan().execute();

        } else if (v.getId() == R.id.btnClear) {
            // Nothing to clear when no tags were captured, so no confirmation is shown.
            if (AllCaptured == 0)
                return;

            new CustomAlertDialog(this, CustomAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Clear all scanned tags?")
                    .showCancelButton(true)
                    .setConfirmText("Yes")
                    .setConfirmClickListener(new CustomAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.dismissWithAnimation();

                            // Resets the counter and the tag set together after the user confirms.
                            AllCaptured = 0L;
                            tagHash = new Hashtable<String,Integer>();

                            ReBind();
                        }
                    })
                    .setCancelText("No")
                    .setCancelClickListener(new CustomAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.cancel();
                        }
                    })
                    .show();
        } else if (v.getId() == R.id.btnScanBle) {
            // Passes the current tag set to the BLE screen. Its result comes back under the same
            // request code 49375 in onActivityResult.
            Intent in=new Intent(this,BLEScan.class);
            in.putExtra("hashScanned", tagHash);
            startActivityForResult(in, 49375);

        } else if (v.getId() == R.id.btnContinue) {
            // Continue needs at least one selected member, since Update sends the item ids of the
            // selections.
            if (selections.size() == 0) {
                Utils.ShowToast(this, "Please select some members first");
                return;
            }

            // The update panel is shown, its fields are reset, and LoadDefaults then fetches the
            // choice lists for its spinners.
            SetState(VIEW_UPDATE);
            lblTotalToUpdate.setText(String.valueOf(selections.size()));

            ClearState(VIEW_UPDATE);
            new LoadDefaults().execute();
        } else if (v.getId() == R.id.btnClearSelection) {
            if (selections.size() == 0)
                return;

            new CustomAlertDialog(this, CustomAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Clear all selection?")
                    .showCancelButton(true)
                    .setConfirmText("Yes")
                    .setConfirmClickListener(new CustomAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.dismissWithAnimation();
                            // While the results panel is active, ClearState resets selections, the
                            // check-all label, the count and the list.
                            ClearState(VIEW_RESULT);
                        }
                    })
                    .setCancelText("No")
                    .setCancelClickListener(new CustomAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.cancel();
                        }
                    })
                    .show();

        } else if (v.getId() == R.id.btnClearUpdateAssignedLocation) {
            // Position 0 is the "Select" placeholder. Removing the tag means Update leaves the
            // assigned site out.
            spUpdateAssignedLocation.setSelection(0);
            spUpdateAssignedLocation.setTag(null);
            btnClearUpdateAssignedLocation.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnClearUpdateCurrentLocation) {
            txtUpdateCurrentLocation.setText("");
            txtUpdateCurrentLocation.setTag(null);
            btnClearUpdateCurrentLocation.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnClearUpdateForeman) {
            // "Select" is the foreman field's empty look. With the tag null, Update sends no
            // ManagerId.
            txtUpdateForeman.setText("Select");
            txtUpdateForeman.setTag(null);
            btnClearUpdateForeman.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnUpdate) {
            // Update sends the chosen values for every selected member in one request.
            new Update().execute();
        } else if (v.getId() == R.id.btnClearUpdate) {
            ClearState(VIEW_UPDATE);
        } else if (v.getId() == R.id.btnReaderState) {

            // The button's tag says whether the reader is connected: "OFF" starts that reader
            // type's connect flow, and "ON" disconnects it.
            if(READER_TYPE==5001){
                if (btnReaderState.getTag().toString().equals("OFF")) {
                    tslReader.selectDevice();
                } else {
                    tslReader.disconnectDevice();
                }
            }
            else if(READER_TYPE==5000) {
                if (btnReaderState.getTag().toString().equals("OFF")) {
                    ATRfidManager.openDeviceListActivity(this);
                } else {
                    mReader.getReader().disconnectDevice();
                }
            }
            else if(READER_TYPE==5002) {
                if (btnReaderState.getTag().toString().equals("OFF")) {
                    zebraReader.selectDevice();
                } else {
                    zebraReader.disconnectFromBluetoothDevice();
                }
            }
        }
    }

    /**
     * Resets the inputs of the panel in _state; the view argument is not read. Callers set the
     * state first, as btnSearchPeople and btnContinue do.
     */
    public void ClearState(int view) {

        switch (_state) {
            case VIEW_SEARCH: {
                txtMemberID.setText("");
                txtAccessCardID.setText("");
                txtLastName.setText("");
                txtFirstName.setText("");
                txtMemberCategory.setText("");
                txtMemberCategory.setTag(null);
                btnClearMemberCategory.setVisibility(View.GONE);
                spMemberAttribute.setAdapter(null);
                spMemberAttribute.setTag(null);
                spMemberAttribute.setEnabled(false);
                spMemberAttributeValue.setAdapter(null);
                spMemberAttributeValue.setTag(null);
                spMemberAttributeValue.setEnabled(false);
                txtCurrentLocation.setText("");
                txtCurrentLocation.setTag(null);
                btnClearCurrentLocation.setVisibility(View.GONE);
                // Search fields are reset and previous selections dropped, so old row ids are not
                // carried into a new search.
                selections = new ArrayList<>();

                // Both column spinners go back to their first entries, which are the labels they
                // currently show in first position.
                spSelect1.setSelection(0);
                spSelect2.setSelection(0);
                break;
            }
            case VIEW_RESULT: {
                // A new empty list replaces the selections, and the list is rebound with the
                // current column labels so no row stays marked.
                selections = new ArrayList<>();
                lblCheckAll.setText(unchecked);
                lblCheckAll.setTag("unchecked");
                Utils.SpanTextView(lblCheckAll);
                lblTotalSelected.setText(String.valueOf(selections.size()));
                Rebind(LastSelect1, LastSelect2);
                break;
            }
            case VIEW_UPDATE: {
                // Resets every update field to "Select" or empty, and clears tags so Update leaves
                // those fields out of the request.
                AllowedShiftIds = "";
                spUpdateAssignedLocation.setSelection(0);
                btnClearUpdateAssignedLocation.setVisibility(View.GONE);
                txtUpdateCurrentLocation.setText("");
                txtUpdateCurrentLocation.setTag(null);
                btnClearUpdateCurrentLocation.setVisibility(View.GONE);
                txtUpdateShift.setText("");
                txtUpdateShift.setTag(null);
                spUpdateStatus.setSelection(0);
                txtUpdateForeman.setText("Select");
                txtUpdateForeman.setTag(null);
                btnClearUpdateForeman.setVisibility(View.GONE);
                spUpdateMemberGrade.setSelection(0);
                spUpdateSubContractor.setSelection(0);
                spUpdatePayScale.setSelection(0);
                spUpdateTitle.setSelection(0);
                spUpdateTrade.setSelection(0);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // From results, Back returns to scan or search according to isScan; from scan it returns
        // to the action panel; otherwise it steps down one state. At VIEW_ACTION the activity
        // finishes.
        if (_state > VIEW_ACTION) {
            if (_state == VIEW_RESULT) {
                if(isScan)
                    _state = VIEW_SCAN;
                else
                    _state = VIEW_SEARCH;
            }
            else if (_state == VIEW_SCAN) {
                _state = VIEW_ACTION;
            }
            else {
                // Example: from VIEW_UPDATE (4) this gives VIEW_RESULT (3), and from VIEW_SEARCH
                // (1) it gives VIEW_ACTION (0).
                _state--;
            }
            SetState(_state);
        } else {
            finish();
        }

    }
    //endregion

    //region SubControl
    public void onClickCheckBox(View checkBox){
        // Called when a node is picked in a tree dialog, and from the dialog's cancel listener
        // with sharedRespository.view. A null view means nothing was picked, so the method returns
        // before dismissing anything.
        if (checkBox == null){ return;}

        // The picked node's name and id come from the view's tag. The id is stored as the field's
        // tag, and the search or update request later parses it as a Long.
        SimpleStandardAdapter.NodeInfo info = (SimpleStandardAdapter.NodeInfo) checkBox.getTag();
        pwDialog.dismiss();

        // selectedControl was set by onTouch when the picker was opened and decides which field
        // gets the node.
        switch (selectedControl){
            case 2:
                txtMemberCategory.setText(info.name);
                txtMemberCategory.setTag(info.id);
                btnClearMemberCategory.setVisibility(View.VISIBLE);
               // Picking a category loads its attributes, which need the tag just set on
               // txtMemberCategory.
               new LoadAttributes().execute();
            break;
            case 3:
                txtCurrentLocation.setText(info.name);
                txtCurrentLocation.setTag(info.id);
                btnClearCurrentLocation.setVisibility(View.VISIBLE);
            break;
            case 5:
                txtUpdateCurrentLocation.setText(info.name);
                txtUpdateCurrentLocation.setTag(info.id);
                btnClearUpdateCurrentLocation.setVisibility(View.VISIBLE);
            break;
        }
    }

    //endregion

    //camera permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled: when granted, the scan that the permission check
        // blocked is started now.
        if (requestCode == MyPermissions.CAMERA_REQUEST) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new IntentIntegrator(this).initiateScan();
            } else {
                Utils.ShowToast(this, "Camera access denied");
            }
        }
    }

    //parse qr code and reader connection results
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Routes results by request code: 1 to 3 go to ATRfidManager, 10, 20 and 30 to tslReader,
        // 120 to zebraReader, 49375 to the BLE scan, and IntentIntegrator's code to the camera
        // scan.
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
                ATRfidManager.onActivityResult(requestCode, resultCode, data);

                // For codes 2 and 3, a successful result shows a connecting notice.
                if ((requestCode == 2) || (requestCode == 3))
                {
                    if (resultCode == Activity.RESULT_OK) {
                        Toast.makeText(this, "Connecting...", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 30:
                // When the request to enable Bluetooth returns
                if (resultCode != Activity.RESULT_OK) {
                    // User did not enable Bluetooth or an error occurred
                    tslReader.bluetoothNotAvailableError("Bluetooth was not enabled\nApplication Quitting...");
                }
                break;
            case 20:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Codes 20 and 10 both connect the selected device and differ only in the
                    // boolean passed to connectToDevice.
                    tslReader.connectToDevice(data, false);
                }
                break;

            case 10:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    tslReader.connectToDevice(data, true);
                }
                break;
            case 120:
                if (resultCode == Activity.RESULT_OK) {
                    zebraReader.connectToDevice(data, false);
                }
                break;
            case 49375: //BLE
                if (resultCode == Activity.RESULT_OK) {
                    // Each BLE device address, with its colons removed, becomes a tag. Addresses
                    // already in tagHash are skipped; new ones are counted and go through
                    // ProcessRFID with isQR false, which only asks for a rebind.
                    for (BluetoothDevice ble : sharedRespository.mBles) {
                        String barcode = ble.getAddress().replace(":", "");

                        if (tagHash.containsKey(barcode)) {
                            continue;
                        } else {
                            AllCaptured += 1;
                            tagHash.put(barcode, -1);

                            ProcessRFID(false, barcode);
                        }
                    }

                    // After the BLE results are added, btnProcess is clicked in code so SearchScan
                    // starts at once. If nothing was ever captured, that click only shows the
                    // "scan some members" toast.
                    btnProcess.performClick();
                }
                break;
            case IntentIntegrator.REQUEST_CODE:
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanningResult != null) {
                    String scanContent = scanningResult.getContents();
                    if (scanContent != null) {
                        // The focused field decides where the scan goes. A member or card id
                        // replaces all search fields and runs Search at once; a barcode is put in
                        // txtBarcode, whose watcher processes it.
                        if (txtMemberID.hasFocus()) {
                            ClearState(VIEW_SEARCH);

                            txtMemberID.setText(scanContent);
                            txtMemberID.setSelection(txtMemberID.getText().length());
                            new Search().execute();
                        } else if (txtAccessCardID.hasFocus()) {
                            ClearState(VIEW_SEARCH);

                            txtAccessCardID.setText(scanContent);
                            txtAccessCardID.setSelection(txtAccessCardID.getText().length());
                            new Search().execute();
                        }
                        else if (txtBarcode.hasFocus()) {
                            txtBarcode.setText(scanContent);
                            txtBarcode.setSelection(txtBarcode.getText().length());
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    
    //region Reader Functions
    void notifyHandler(int type, Object result) {
        // Dispatcher for reader and model events. Code 4000 refreshes the counter, code 2 carries
        // a string from the reader, and code 3 carries a message to show. Any exception thrown
        // here is caught and ignored.
        try{
            switch (type) {
                case 4000:
                    // ProcessRFID sends 4000 through the handler, so the label update runs on the
                    // handler's thread even when ProcessRFID itself ran on a pool thread.
                    ReBind();

                    break;
                case 2:
                    String barcode = (String) result;

                    // Code 2 strings are told apart by prefix: "ER:" and "Inventory" are ignored,
                    // "Battery:" is a level, "BC:" is a barcode, and anything else is a tag.
                    if (barcode.startsWith("ER:")) {
                        break;
                    } else if (barcode.startsWith("Battery:")) {
                        // Example: "Battery:87" gives 87 from the text after the first colon. It
                        // goes to the settings dialog only if that dialog was ever opened.
                        int battery = Integer.valueOf(barcode.substring(barcode.indexOf(":") + 1));

                        if (settings != null)
                            settings.checkBattery(battery);
                        break;
                    } else if (barcode.startsWith("BC:")) {
                        if (_state == VIEW_SEARCH) {
                            if (txtMemberID.hasFocus()) {
                                txtMemberID.setText(barcode.substring(3));
                            } else if (txtAccessCardID.hasFocus()) {
                                txtAccessCardID.setText(barcode.substring(3));

                            }
                        } else {
                            ProcessRFID(true, barcode.substring(3));
                        }

                        break;
                    } else if (barcode.startsWith("Inventory")) {
                        break;
                    }

                    // Tags are uppercased so the same tag read in upper or lower case is stored
                    // once.
                    barcode = barcode.toUpperCase();
                    if (_state == VIEW_SEARCH) {
                        if (txtMemberID.hasFocus()) {
                            txtMemberID.setText(barcode);
                        } else if (txtAccessCardID.hasFocus()) {
                            txtAccessCardID.setText(barcode);

                        }
                    } else {
                        // A tag already in tagHash returns at once, without counting or rebinding.
                        if (tagHash.containsKey(barcode))
                            return;

                        // The count and the set are updated here on the calling thread, before the
                        // pool task runs, so the duplicate check sees the new key at once.
                        AllCaptured += 1;
                        tagHash.put(barcode, -1);

                        String finalBarcode = barcode;
                        // The pool task only calls ProcessRFID with isQR false, which posts 4000
                        // and so ends in ReBind.
                        threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                ProcessRFID(false, finalBarcode);
                            }
                        });
                    }
                    break;
                case 3:
                    // Code 3 shows the message it carries and refreshes the connection display.
                    Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
                    displayReaderState();
                    break;
            }
        }catch (Exception er){

        }
    }

    private void displayReaderState()
    {
        // Sets the title from the current connection and, when connected, applies the stored power
        // level and the mode chosen by SCAN_MODE. The button's color and its "ON" or "OFF" tag
        // follow the same connected flag.
        boolean enabled = false;

        String stateMessage = "";
        if(READER_TYPE==5000) {
            stateMessage = "Reader: " + (mReader.IsConnected ? mReader.getReader().getAddress() : "Disconnected");
            enabled = mReader.IsConnected;
            if(enabled) {
                try {
                    mReader.getReader().setUseKeyAction(true);
                    mReader.getReader().setContinuousMode(true);
                    mReader.setPowerGain(PowerLevel);
                    // The reader gets !SCAN_MODE. For type 5000 the mode, power and key settings
                    // are applied only while connected, and a reader exception is only printed.
                    mReader.ChangeMode(!SCAN_MODE);
                } catch (ATRfidReaderException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(READER_TYPE==5001) {
            // For reader type 5001, the title shows the connected device name and the output power
            // is pushed to the reader through the inventory model.
            stateMessage = "Reader: " + (tslReader.getCommander().isConnected() ? tslReader.getCommander().getConnectedDeviceName() : "Disconnected");
            enabled = (tslReader.getCommander().isConnected());
            if(enabled) {
                mModel.getCommand().setOutputPower(PowerLevel);
                mModel.updateConfiguration();
            }
        }
        else if(READER_TYPE==5002) {
            stateMessage = "Reader: " + "Zebra";
            // For reader type 5002, connection is read from Application.mConnectedReader, and the
            // power and mode are sent below whether or not a reader is connected.
            enabled = (Application.mConnectedReader != null && Application.mConnectedReader.isConnected());

            zebraReader.updatePowerSetting(PowerLevel);
            zebraReader.ChangeMode(!SCAN_MODE);

        }

        setTitle(stateMessage);

        if (enabled)
        {
            // While connected, both reader fields are stored in sharedRespository, so the next
            // screen can reuse a connected reader instead of building a new one.
            sharedRespository.RFBlasterDevice = mReader;
            sharedRespository.TSLDevice = tslReader;

            btnReaderState.setTextColor(getResources().getColor(R.color.bluetooth_active));
            btnReaderState.setTag("ON");

        } else
        {
            btnReaderState.setTextColor(getResources().getColor(R.color.white));
            btnReaderState.setTag("OFF");
        }
    }

    /**
     * Called by SetState: false for search, true for scan. Only type 5000 uses the flag, as its
     * continuous mode; type 5001 just reapplies the power level, and other types do nothing here.
     */
    private void changeMode(boolean scanMode)
    {
        if(READER_TYPE==5000) {
            if (mReader.IsConnected) {
                try {
                    mReader.getReader().setUseKeyAction(true);
                    mReader.getReader().setContinuousMode(scanMode);
                } catch (ATRfidReaderException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(READER_TYPE==5001) {
            if(tslReader.getCommander().isConnected()) {
                mModel.getCommand().setOutputPower(PowerLevel);
                mModel.updateConfiguration();
            }
        }
    }

    /**
     * Shows either the scan prompt or the count of distinct tags captured, from AllCaptured alone.
     */
    public void ReBind() {
        if (AllCaptured == 0) {
            lblScannedValue.setVisibility(View.GONE);
            lblScannedTitle.setText(getString(R.string.PleaseScan));
        } else {
            lblScannedValue.setText(String.valueOf(AllCaptured));
            lblScannedValue.setVisibility(View.VISIBLE);
            lblScannedTitle.setText(getString(R.string.totalscanned));
        }
    }

    /**
     * Empty tags are ignored. With isQR true, line breaks are removed and the tag is counted
     * unless it is already in tagHash. Both paths send 4000 so the counter is redrawn on the
     * handler's thread.
     */
    public void ProcessRFID(boolean isQR, String tag) {
        if (tag.equals(""))
            return;

        if (isQR) {
            // Example: a camera or typed value "ABC\n" becomes "ABC" before the duplicate check.
            tag = tag.replace("\n", "");

            if (tagHash.containsKey(tag)) {
                // Only the QR path shows this toast. Reader tags never get here as duplicates,
                // because notifyHandler drops them first.
                Utils.ShowToast(this, "This barcode has already been scanned before");
            } else {
                AllCaptured += 1;
                tagHash.put(tag, -1);
            }

        }
        Message msg = mGenericModelHandler.obtainMessage(4000, isQR);
        mGenericModelHandler.sendMessage(msg);
    }


    //endregion

    //region UI
    public void SetState(int view) {
        // Shows the panel for the given state and hides the ones it replaces. Search and scan also
        // switch the reader mode through changeMode.
        _state = view;
        switch (_state) {
            case VIEW_ACTION: {
                layoutSubTitle.setVisibility(View.GONE);
                viewAction.setVisibility(View.VISIBLE);
                viewSearch.setVisibility(View.GONE);
                viewScan.setVisibility(View.GONE);
                break;
            }
            case VIEW_SEARCH: {
                lblSubTitle.setText("Search");
                layoutSubTitle.setVisibility(View.VISIBLE);
                viewAction.setVisibility(View.GONE);
                viewSearch.setVisibility(View.VISIBLE);
                viewResults.setVisibility(View.GONE);
                // Search uses changeMode(false) and scan uses changeMode(true), so for reader type
                // 5000 continuous reading is on only while capturing tags.
                changeMode(false);
                break;
            }
            case VIEW_SCAN: {
                lblSubTitle.setText("Scan");
                layoutSubTitle.setVisibility(View.VISIBLE);
                viewAction.setVisibility(View.GONE);
                viewScan.setVisibility(View.VISIBLE);
                viewResults.setVisibility(View.GONE);

                changeMode(true);
                break;
            }
            case VIEW_RESULT: {
                // The results panel hides both input panels, so Back has to choose one through
                // isScan.
                layoutSubTitle.setVisibility(View.GONE);

                viewSearch.setVisibility(View.GONE);
                viewScan.setVisibility(View.GONE);
                viewResults.setVisibility(View.VISIBLE);
                viewUpdate.setVisibility(View.GONE);
                break;
            }
            case VIEW_UPDATE: {
                viewResults.setVisibility(View.GONE);
                viewUpdate.setVisibility(View.VISIBLE);

                break;
            }
        }
    }

    /**
     * Adds each child of key and then that child's whole subtree before the next sibling, one
     * level deeper than the parent. Example: root R with children A and B, where A has child C,
     * gives levels 0, 1, 2, 1 for R, A, C, B. It must run after ListLevels, ListIds and ListData
     * have been recreated, and the recursion goes as deep as the categories do.
     */
    public void PopulateAssetTypeTree(String key, int level) {
        List<MemberCategory> types = memberCategoryRepo.getMemberCategoryByParentID(String.valueOf(key));

        level ++;

        for (MemberCategory type : types) {
            ListLevels.add(String.valueOf(level));
            ListIds.add(String.valueOf(type.id));
            ListData.add(type.name);

            PopulateAssetTypeTree(String.valueOf(type.id), level);
        }
    }

    /**
     * Same depth-first walk as PopulateAssetTypeTree, over locations linked by parent id. Each
     * child gets the parent's level plus one and is followed at once by its whole subtree.
     */
    public void PopulateLocationTree(String key, int level) {
        List<inv_Location> types = locationRepo.SelectByLocationParentId(String.valueOf(key));

        level ++;

        for (inv_Location type : types) {
            ListLevels.add(String.valueOf(level));
            ListIds.add(String.valueOf(type.Id));
            ListData.add(type.Name);

            PopulateLocationTree(String.valueOf(type.Id), level);
        }
    }

    /**
     * Fills the attribute spinner from the loaded attributes, with a "Select" placeholder of row
     * id -1 first. Choosing a real entry stores its row id as the spinner's tag and loads that
     * attribute's values.
     */
    void BindSpecifications(List<Attribute> items) {
        List<Attribute> specifications = new ArrayList<>();

        Attribute select = new Attribute();
        select.RowId = -1L;
        select.SpecificationName = "Select";
        specifications.add(select);

        specifications.addAll(items);

        final SpecificationAdapter adapter = new SpecificationAdapter(this, android.R.layout.simple_spinner_item, specifications);
        spMemberAttribute.setEnabled(true);
        spMemberAttribute.setAdapter(adapter);
        spMemberAttribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                // The first automatic callback after setAdapter is skipped, so values are loaded
                // only after a real choice.
                if(adapter.init)
                    adapter.init=false;
                else {
                    adapter.selected = arg2;
                    final Attribute specification = adapter.getItem(arg2);
                    // LoadAttributeValues reads this tag, so it must be set before the task
                    // starts.
                    spMemberAttribute.setTag(specification.RowId);

                    new LoadAttributeValues().execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The value spinner is emptied because its values belonged to the previous attribute list.
        spMemberAttributeValue.setAdapter(null);

    }

    /**
     * Fills the value spinner with a "Select" placeholder of row id -1 first. Search adds the
     * attribute filter only when the selected value's row id is not -1.
     */
    void BindSpecificationValues(List<AttributeValue> items) {
        List<AttributeValue> values = new ArrayList<>();

        AttributeValue select = new AttributeValue();
        select.RowId = -1L;
        select.SpecificationValue = "Select";
        values.add(select);

        values.addAll(items);

        final SpecificationValueAdapter adapter = new SpecificationValueAdapter(this, android.R.layout.simple_spinner_item, values);
        spMemberAttributeValue.setEnabled(true);
        spMemberAttributeValue.setAdapter(adapter);
        spMemberAttributeValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                if(adapter.init)
                    adapter.init=false;
                else {
                    adapter.selected = arg2;
                    AttributeValue value = adapter.getItem(arg2);
                    // The tag keeps the value's row id, while Search sends the value's text.
                    spMemberAttributeValue.setTag(value.RowId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Maps the two column labels to member fields and rebinds the result list from the local
     * table. Example: ("First Name", "Category") gives FirstName and ItemTypeName. Any label not
     * matched, such as "Assigned Site", gives CurrentLocation.
     */
    public void Rebind(String value1, String value2) {
        String key1 = value1.equals("Member ID") ? "ItemId" : value1.equals("Category") ? "ItemTypeName" : value1.equals("First Name") ? "FirstName" : value1.equals("Last Name") ? "LastName" : value1.equals("Tag ID") ? "AccessCardId" : "CurrentLocation";
        String key2 = value2.equals("Member ID") ? "ItemId" : value2.equals("Category") ? "ItemTypeName" : value2.equals("First Name") ? "FirstName" : value2.equals("Last Name") ? "LastName" : value2.equals("Tag ID") ? "AccessCardId" : "CurrentLocation";
        // Reads rows stored under view id 8 with Search status, the same rows Search and
        // SearchScan write with CreateSearch.
        List<Member> memberList = memberRepo.SelectByViewID_MemberStatus(8, key1, key2, Member.MemberStatus.Search);
        // MemberSearch gets the selections list itself and mClickListener, and reports changes
        // through the callback's type 0 and 1.
        MemberSearch adapter = new MemberSearch(this, memberList, 0, selections, mClickListener);
        lstResult.setAdapter(adapter);
    }

    /**
     * Rebuilds every update spinner from freshly loaded lists. Each gets a "Select" placeholder
     * with id -1 in first place, and each stores the chosen id as its tag. The foreman list m is
     * passed in but not used here, since foremen come from SelectManagerDialog.
     */
    void BindDefaults(List<TimeSlot> t, List<ItemStatus> s, List<Foreman> m, List<Grade> g, List<Contractor> c, List<PayScale> p, List<Title> ts, List<Trade> td) {
        AllowedShiftIds = "";

        // A copy of the shifts is kept for the shift dialog, and AllowedShiftIds is reset so old
        // shift picks do not carry over.
        timeSlot = new ArrayList<>();
        timeSlot.addAll(t);
        List<Site> sites = new ArrayList<>();

        Site select = new Site();
        select.id = -1L;
        select.name = "Select";
        sites.add(select);

        // Sites come from the local site table, not from the server response.
        sites.addAll(siteRepo.SelectAll());

        final SiteSpinnerAdapter siteAdapter = new SiteSpinnerAdapter(this, android.R.layout.simple_spinner_item, sites);
        spUpdateAssignedLocation.setAdapter(siteAdapter);
        spUpdateAssignedLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                // As with the other spinners, the first automatic callback is skipped, so the tag
                // stays null until the user picks. Update then leaves that field out of the
                // request.
                if(siteAdapter.init)
                    siteAdapter.init=false;
                else {
                    siteAdapter.selected = arg2;
                    Site site = siteAdapter.getItem(arg2);
                    // Picking the placeholder stores -1 as the tag, and Update skips that value
                    // too.
                    spUpdateAssignedLocation.setTag(site.id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Statuses come from the server's pageLoad response. Update sends the chosen status id as
        // a string.
        List<ItemStatus> status = new ArrayList<>();

        ItemStatus selectStatus = new ItemStatus();
        selectStatus.RowId = -1L;
        selectStatus.ItemStatusName = "Select";
        status.add(selectStatus);

        status.addAll(s);

        final ItemStatusAdapter statusAdapter = new ItemStatusAdapter(this, android.R.layout.simple_spinner_item, status);
        spUpdateStatus.setAdapter(statusAdapter);
        spUpdateStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                if(statusAdapter.init)
                    statusAdapter.init=false;
                else {
                    statusAdapter.selected = arg2;
                    ItemStatus stat = statusAdapter.getItem(arg2);
                    spUpdateStatus.setTag(stat.RowId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        List<Grade> grades = new ArrayList<>();

        Grade selectGrade = new Grade();
        // Grade ids are strings here, so the placeholder is "-1" as text. Update parses the tag
        // with Long.valueOf, which turns it into -1 and skips it.
        selectGrade.RowId = "-1";
        selectGrade.GradeName = "Select";
        grades.add(selectGrade);

        grades.addAll(g);

        final GradeSpinnerAdapter gradeAdapter = new GradeSpinnerAdapter(this, android.R.layout.simple_spinner_item, grades);
        spUpdateMemberGrade.setAdapter(gradeAdapter);
        spUpdateMemberGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                if(gradeAdapter.init)
                    gradeAdapter.init=false;
                else {
                    gradeAdapter.selected = arg2;
                    Grade grade = gradeAdapter.getItem(arg2);
                    spUpdateMemberGrade.setTag(grade.RowId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<Contractor> contractors = new ArrayList<>();

        Contractor selectContractor = new Contractor();
        // The contractor's row id becomes ContractId in the update request.
        selectContractor.RowId = -1L;
        selectContractor.ContractorName = "Select";
        contractors.add(selectContractor);

        contractors.addAll(c);

        final SubContractorSpinnerAdapter subcontractorAdapter = new SubContractorSpinnerAdapter(this, android.R.layout.simple_spinner_item, contractors);
        spUpdateSubContractor.setAdapter(subcontractorAdapter);
        spUpdateSubContractor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                if(subcontractorAdapter.init)
                    subcontractorAdapter.init=false;
                else {
                    subcontractorAdapter.selected = arg2;
                    Contractor subContractor = subcontractorAdapter.getItem(arg2);
                    spUpdateSubContractor.setTag(subContractor.RowId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<PayScale> payscales = new ArrayList<>();

        PayScale selectPayScale = new PayScale();
        // Pay scales come from the local table filled during LoadDefaults.
        selectPayScale.RowId = -1L;
        selectPayScale.Name = "Select";
        payscales.add(selectPayScale);

        payscales.addAll(p);

        final PayScaleAdapter payscaleAdapter = new PayScaleAdapter(this, android.R.layout.simple_spinner_item, payscales);
        spUpdatePayScale.setAdapter(payscaleAdapter);
        spUpdatePayScale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                if(payscaleAdapter.init)
                    payscaleAdapter.init=false;
                else {
                    payscaleAdapter.selected = arg2;
                    PayScale payscale = payscaleAdapter.getItem(arg2);
                    spUpdatePayScale.setTag(payscale.RowId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        List<Title> titles = new ArrayList<>();

        Title selectTitle = new Title();
        // Title ids are strings like grade ids. The "-1" placeholder parses to -1 in Update and is
        // skipped.
        selectTitle.Id = "-1";
        selectTitle.Value = "Select";
        titles.add(selectTitle);

        titles.addAll(ts);

        final TitleAdapter titleAdapter = new TitleAdapter(this, android.R.layout.simple_spinner_item, titles);
        spUpdateTitle.setAdapter(titleAdapter);
        spUpdateTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                if(titleAdapter.init)
                    titleAdapter.init=false;
                else {
                    titleAdapter.selected = arg2;
                    Title title = titleAdapter.getItem(arg2);
                    spUpdateTitle.setTag(title.Id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        List<Trade> trades = new ArrayList<>();

        Trade selectTrade = new Trade();
        // Trade ids are longs. The chosen one becomes TradeId in the update request.
        selectTrade.Id = -1L;
        selectTrade.Value = "Select";
        trades.add(selectTrade);

        trades.addAll(td);

        final TradeAdapter tradeAdapter = new TradeAdapter(this, android.R.layout.simple_spinner_item,trades);
        spUpdateTrade.setAdapter(tradeAdapter);
        spUpdateTrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                if(tradeAdapter.init)
                    tradeAdapter.init=false;
                else {
                    tradeAdapter.selected = arg2;
                    Trade trade = tradeAdapter.getItem(arg2);
                    spUpdateTrade.setTag(trade.Id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    //endregion

    //Async Actions
    //region api-LoadCategories

    private class BuildMemberCategoryTree extends AsyncTask<Void, Integer, Void> implements DialogInterface.OnCancelListener {
        /**
         * Builds the category tree on a background thread from the local category table, then
         * shows it in a dialog. The progress dialog cannot be cancelled, so the tree dialog always
         * replaces it.
         */
        private final CustomAlertDialog dialog = new CustomAlertDialog(MassUpdate.this, CustomAlertDialog.PROGRESS_TYPE);

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Loading...");
            dialog.setContentText("Asset Types");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Nodes are added in list order with their stored levels, so the tree's shape depends
            // on the depth-first order the background step produced.
            manager = new InMemoryTreeStateManager<>();
            final TreeBuilder<Long> treeBuilder = new TreeBuilder<>(manager);
            int j = 0;
            int _maxlevel = 0;

            // Node j of the tree is the j-th entry of ListLevels, ListIds and ListData. The three
            // lists must therefore stay index-aligned and in depth-first order, since the builder
            // places each node at its level relative to the node added before it. _maxlevel tracks
            // the deepest level for the adapter.
            for (String s : ListLevels) {
                int Level = Integer.valueOf(s);
                treeBuilder.sequentiallyAddNextNode((long) j, Level);
                if (Level > _maxlevel)
                    _maxlevel = Level;

                j++;
            }

            // The tree is hosted in a plain AlertDialog kept in pwDialog, which onClickCheckBox
            // dismisses when a node is picked.
            final AlertDialog.Builder pwDialogBuilder = new AlertDialog.Builder(MassUpdate.this);
            final LayoutInflater pwDialogInflater = LayoutInflater.from(MassUpdate.this);
            final View pwDialogLayout = pwDialogInflater.inflate(R.layout.tree_view, null, false);
            treeView = (TreeViewList) pwDialogLayout.findViewById(R.id.mainTreeView);

            pwDialogBuilder.setView(pwDialogLayout);
            pwDialogBuilder.create();
            // Cancelling the tree dialog calls onClickCheckBox with sharedRespository.view, which
            // the background step reset to null. If nothing was picked, the cancel changes
            // nothing.
            pwDialogBuilder.setOnCancelListener(this);
            pwDialog = pwDialogBuilder.show();

            // The adapter gets the deepest level plus one. Example: levels 0, 1, 2, 1 give a
            // deepest level of 2, so 3 is passed.
            simpleAdapter = new SimpleStandardAdapter(MassUpdate.this, pwDialog, selected, manager, (_maxlevel + 1), ListIds, ListData);
            treeView.setAdapter(simpleAdapter);
            treeView.setCollapsible(true);
            // Collapsing from the root shows only the top-level nodes when the dialog opens.
            manager.collapseChildren(null);
            simpleAdapter.SetSelected(MassUpdate.this);

            if (dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Top-level categories normally have parent "0". If none do, the parent value read
            // from the first category row is used as the root instead.
            String parentCode = "0";

            // Clearing the shared view first means a cancel without a new pick does not reuse an
            // earlier pick.
            sharedRespository.view = null;
            ListIds = new ArrayList<>();
            ListData = new ArrayList<>();
            ListLevels = new ArrayList<>();

            List<MemberCategory> membercategories = memberCategoryRepo.getMemberCategoryByParentID(String.valueOf(parentCode));
            if (membercategories.size() == 0) {
                Cursor c = memberCategoryRepo.getAllMemberCategories();
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    // The third column of the first row of all categories supplies the fallback
                    // root parent. With an empty table, "0" is kept and the tree stays empty.
                    parentCode = c.getString(2);
                }
                c.close();
            }

            int level = 0;
            // Each top-level category gets level 0 and is followed at once by its subtree, so the
            // lists stay in the depth-first order that onPostExecute needs.
            List<MemberCategory> topLevel = memberCategoryRepo.getMemberCategoryByParentID(String.valueOf(parentCode));
            for (MemberCategory type : topLevel) {
                ListLevels.add(String.valueOf(level));
                ListIds.add(String.valueOf(type.id));
                ListData.add(String.valueOf(type.name));
                PopulateAssetTypeTree(String.valueOf(type.id), level);
            }

            System.gc();

            return null;
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // Applies the node kept in sharedRespository.view if one was set; with null nothing
            // happens.
            onClickCheckBox(sharedRespository.view);
        }

        @Override
        public void onProgressUpdate(Integer... progress) {

        }
    }

    private class LoadCategories extends AsyncTask<Void, Integer, Void> {
        /**
         * Refreshes the category table from the server and, on success, builds the tree from it.
         * The request result reaches onPostExecute through serverStatus, and only the exact text
         * "Sync Complete" counts as success.
         */
        private final CustomAlertDialog dialog = new CustomAlertDialog(MassUpdate.this, CustomAlertDialog.PROGRESS_TYPE);
        WebService webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
        String serverStatus = "";
        int type;

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Loading");
            dialog.setContentText("Please wait...");
            dialog.setCancelable(true);
            dialog.show();
            // Cancelling the progress dialog shuts down the current client's connection manager
            // and puts a new WebService in the field.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                        webService.httpClient.getConnectionManager().closeExpiredConnections();
                        webService.httpClient.getConnectionManager().shutdown();
                        webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
                }
            });
        }

        @Override
        protected void onPostExecute(Void result) {
            // The tree is built only after a successful refresh; any other status is shown as a
            // toast.
            if (serverStatus.equals("Sync Complete")) {
                new BuildMemberCategoryTree().execute();
            } else {
                Utils.ShowToast(MassUpdate.this,serverStatus);
            }

            if (dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Connectivity counts as Wi-Fi connected or mobile available. Any exception from
                // this check or the request becomes invalid_server_response.
                boolean hasConnectivity = wifi.isConnected() || mobile.isAvailable();
                if (!hasConnectivity) {
                    serverStatus = getString(R.string.no_internet_connection);
                } else {
                    serverStatus = "";
                    publishProgress(1);

                    // Replaces the field's WebService with one for this endpoint, carrying the API
                    // key and selected site, so the cancel listener acts on the client that is
                    // really in use.
                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/MemberMaster/GetMemberTypes/");
                    String ApiKey = dbHelper.getValue(DatabaseHelper.SettingKey.APIKey);
                    String Site = dbHelper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

                    webService.ApiKey = ApiKey;
                    webService.site = Site;

                    GeneralRequest request = new GeneralRequest();

                    String response = "";
                    response = webService.webInvoke("POST", request);
                    // A "File or directory not found" page or an empty JSON object both count as
                    // no server communication, and nothing is parsed.
                    if (response.contains("File or directory not found")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }
                    if (response.equals("{}")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }

                    GeneralResponse resultJson = null;

                    Type jsonType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    resultJson = new Gson().fromJson(response, jsonType);
                    // Any status other than 200 gives "*" as the message, so the tree is not
                    // built.
                    if (resultJson.status != 200) {
                        serverStatus = "*";
                    } else {
                        // The local categories are replaced only when the server returns at least
                        // one. With an empty list the old rows stay, and the tree is built from
                        // them.
                        if (resultJson.itemTypes != null && resultJson.itemTypes.ItemTypes.size() != 0) {
                            publishProgress(2);

                            memberCategoryRepo.Delete();
                            memberCategoryRepo.Create(resultJson.itemTypes.ItemTypes);
                        }
                        serverStatus = "Sync Complete";
                    }
                }

            } catch (Exception e) {
               serverStatus=getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // Progress 1 shows the generic wait text and 2 shows that categories are being stored.
            if (progress[0] == 1) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Please wait...");
            } else if (progress[0] == 2) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Member Categories...");
            }
        }
    }
    //endregion


    //region api-LoadLocations
    private class BuildLocationTree extends AsyncTask<Void, Integer, Void> implements DialogInterface.OnCancelListener {
        /**
         * Same flow as the category tree, using locations and their parent ids. The result fills
         * whichever location field selectedControl names, 3 or 5.
         */
        private final CustomAlertDialog dialog = new CustomAlertDialog(MassUpdate.this, CustomAlertDialog.PROGRESS_TYPE);

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Loading...");
            dialog.setContentText("Locations");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            manager = new InMemoryTreeStateManager<>();
            final TreeBuilder<Long> treeBuilder = new TreeBuilder<>(manager);
            int j = 0;
            int _maxlevel = 0;

            // As in the category tree, node j is entry j of the parallel lists and keeps its
            // stored level.
            for (String s : ListLevels) {
                int Level = Integer.valueOf(s);
                treeBuilder.sequentiallyAddNextNode((long) j, Level);
                if (Level > _maxlevel)
                    _maxlevel = Level;

                j++;
            }

            final AlertDialog.Builder pwDialogBuilder = new AlertDialog.Builder(MassUpdate.this);
            final LayoutInflater pwDialogInflater = LayoutInflater.from(MassUpdate.this);
            final View pwDialogLayout = pwDialogInflater.inflate(R.layout.tree_view, null, false);
            treeView = (TreeViewList) pwDialogLayout.findViewById(R.id.mainTreeView);

            pwDialogBuilder.setView(pwDialogLayout);
            pwDialogBuilder.create();
            pwDialogBuilder.setOnCancelListener(this);
            pwDialog = pwDialogBuilder.show();

            simpleAdapter = new SimpleStandardAdapter(MassUpdate.this, pwDialog, selected, manager, (_maxlevel + 1), ListIds, ListData);
            treeView.setAdapter(simpleAdapter);
            treeView.setCollapsible(true);
            manager.collapseChildren(null);
            simpleAdapter.SetSelected(MassUpdate.this);

            if (dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String parentCode = "0";

            sharedRespository.view = null;
            ListIds = new ArrayList<>();
            ListData = new ArrayList<>();
            ListLevels = new ArrayList<>();

            // Top-level locations normally have parent "0". If none do, the parent id of the first
            // location returned by SelectAll is used as the root.
            List<inv_Location> locations = locationRepo.SelectByLocationParentId(String.valueOf(parentCode));
            if (locations.size() == 0) {
                locations = locationRepo.SelectAll();
                if (locations.size() != 0) {
                    parentCode = String.valueOf(locations.get(0).Parentid);
                }
            }

            int level = 0;
            List<inv_Location> topLevel = locationRepo.SelectByLocationParentId(String.valueOf(parentCode));
            for (inv_Location type : topLevel) {
                ListLevels.add(String.valueOf(level));
                ListIds.add(String.valueOf(type.Id));
                ListData.add(String.valueOf(type.Name));
                PopulateLocationTree(String.valueOf(type.Id), level);
            }

            System.gc();

            return null;
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // Cancelling applies the pick kept in sharedRespository.view if one was made, as in
            // the category tree.
            onClickCheckBox(sharedRespository.view);
        }

        @Override
        public void onProgressUpdate(Integer... progress) {

        }
    }

    private class LoadLocations extends AsyncTask<Void, Integer, Void> {
        /**
         * Refreshes the location table from the server and, on success, builds the location tree.
         * Success is the exact status "Sync Complete".
         */
        private final CustomAlertDialog dialog = new CustomAlertDialog(MassUpdate.this, CustomAlertDialog.PROGRESS_TYPE);
        WebService webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
        String serverStatus = "";
        int type;

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Loading");
            dialog.setContentText("Please wait...");
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    webService.httpClient.getConnectionManager().closeExpiredConnections();
                    webService.httpClient.getConnectionManager().shutdown();
                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
                }
            });
        }

        @Override
        protected void onPostExecute(Void result) {
            if (serverStatus.equals("Sync Complete")) {
                new BuildLocationTree().execute();
            } else {
                Utils.ShowToast(MassUpdate.this,serverStatus);
            }

            if (dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                boolean hasConnectivity = wifi.isConnected() || mobile.isAvailable();
                if (!hasConnectivity) {
                    serverStatus = getString(R.string.no_internet_connection);
                } else {
                    serverStatus = "";
                    publishProgress(1);

                    //Get All Locations
                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/Location/Get/");
                    String ApiKey = dbHelper.getValue(DatabaseHelper.SettingKey.APIKey);
                    webService.ApiKey = ApiKey;

                    String Site = dbHelper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

                    // When a site is selected, the request goes to the GetChildsOfSites endpoint
                    // with the fixed site value "-100" instead of the one from the generic Get
                    // endpoint.
                    if (!Site.equals("")) {
                        webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/Location/GetChildsOfSites" + "?LocationRowId=null");
                        webService.ApiKey = ApiKey;
                        webService.site = "-100";
                    }

                    GeneralRequest request = new GeneralRequest();

                    String response = "";
                    response = webService.webInvoke("POST", request);
                    if (response.contains("File or directory not found")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }
                    if (response.equals("{}")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }

                    GeneralResponse resultJson = null;

                    Type jsonType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    resultJson = new Gson().fromJson(response, jsonType);
                    // There is no status check here: any parsed response counts as success.
                    // Locations are replaced only when at least one comes back, and otherwise the
                    // old table stays.
                    if (resultJson.Location != null && resultJson.Location.size() != 0) {
                        publishProgress(2);

                        locationRepo.Delete();
                        locationRepo.Create(resultJson.Location);

                    }
                    serverStatus = "Sync Complete";
                }

            } catch (Exception e) {
                serverStatus=getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            if (progress[0] == 1) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Please wait...");
            } else if (progress[0] == 2) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Locations...");
            }
        }
    }


    private class LoadAttributes extends AsyncTask<Void, Integer, Void> {
        /**
         * Loads the attributes of the category chosen in txtMemberCategory and binds them to
         * spMemberAttribute. The items list is filled in the background and read in onPostExecute.
         */
        private final CustomAlertDialog dialog = new CustomAlertDialog(MassUpdate.this, CustomAlertDialog.PROGRESS_TYPE);
        WebService webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
        List<Attribute> items = new ArrayList<>();
        String serverStatus = "";

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Loading");
            dialog.setContentText("Please wait...");
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    webService.httpClient.getConnectionManager().closeExpiredConnections();
                    webService.httpClient.getConnectionManager().shutdown();
                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
                }
            });
        }

        @Override
        protected void onPostExecute(Void result) {
            if (serverStatus.equals("Sync Complete")) {
                // An empty result still binds, leaving only the "Select" placeholder in the
                // spinner.
                BindSpecifications(items);

            } else {
                Utils.ShowToast(MassUpdate.this,serverStatus);
            }

            if (dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                boolean hasConnectivity = wifi.isConnected() || mobile.isAvailable();
                if (!hasConnectivity) {
                    serverStatus = getString(R.string.no_internet_connection);
                } else {
                    serverStatus = "";
                    publishProgress(1);

                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/MemberMaster/GetAttributesByMemberType/");
                    String ApiKey = dbHelper.getValue(DatabaseHelper.SettingKey.APIKey);
                    String Site = dbHelper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

                    webService.ApiKey = ApiKey;
                    webService.site = Site;

                    GeneralRequest request = new GeneralRequest();
                    // The category id comes from txtMemberCategory's tag, which onClickCheckBox
                    // set just before starting this task.
                    request.MemberTypeID = Long.valueOf(txtMemberCategory.getTag().toString());

                    String response = "";
                    response = webService.webInvoke("POST", request);
                    if (response.contains("File or directory not found")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }
                    if (response.equals("{}")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }

                    GeneralResponse resultJson = null;

                    Type jsonType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    resultJson = new Gson().fromJson(response, jsonType);
                    // Attributes are kept only in memory for the spinner and are not stored
                    // locally.
                    if (resultJson.specification != null && resultJson.specification.size() != 0) {
                        publishProgress(2);

                        items.addAll(resultJson.specification);

                    }
                    serverStatus = "Sync Complete";
                }

            } catch (Exception e) {
                serverStatus = getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            if (progress[0] == 1) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Please wait...");
            } else if (progress[0] == 2) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Attributes...");
            }
        }
    }

    private class LoadAttributeValues extends AsyncTask<Void, Integer, Void> {
        /**
         * Loads the values of the attribute chosen in spMemberAttribute and binds them to
         * spMemberAttributeValue.
         */
        private final CustomAlertDialog dialog = new CustomAlertDialog(MassUpdate.this, CustomAlertDialog.PROGRESS_TYPE);
        WebService webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
        List<AttributeValue> items = new ArrayList<>();
        String serverStatus = "";

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Loading");
            dialog.setContentText("Please wait...");
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    webService.httpClient.getConnectionManager().closeExpiredConnections();
                    webService.httpClient.getConnectionManager().shutdown();
                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
                }
            });
        }

        @Override
        protected void onPostExecute(Void result) {
            if (serverStatus.equals("Sync Complete")) {
                BindSpecificationValues(items);

            } else {
                Utils.ShowToast(MassUpdate.this,serverStatus);
            }

            if (dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                boolean hasConnectivity = wifi.isConnected() || mobile.isAvailable();
                if (!hasConnectivity) {
                    serverStatus = getString(R.string.no_internet_connection);
                } else {
                    serverStatus = "";
                    publishProgress(1);

                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/MemberMaster/GetAttributeValueByAttributeID/");
                    String ApiKey = dbHelper.getValue(DatabaseHelper.SettingKey.APIKey);
                    String Site = dbHelper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

                    webService.ApiKey = ApiKey;
                    webService.site = Site;

                    GeneralRequest request = new GeneralRequest();
                    // The attribute id comes from spMemberAttribute's tag, set by its listener
                    // just before this task starts. If the placeholder was picked, the tag is -1.
                    request.MemberAttributeID = Long.valueOf(spMemberAttribute.getTag().toString());

                    String response = "";
                    response = webService.webInvoke("POST", request);
                    if (response.contains("File or directory not found")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }
                    if (response.equals("{}")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }

                    GeneralResponse resultJson = null;

                    Type jsonType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    resultJson = new Gson().fromJson(response, jsonType);
                    if (resultJson.specificationValues != null && resultJson.specificationValues.size() != 0) {
                        publishProgress(2);

                        items.addAll(resultJson.specificationValues);

                    }
                    serverStatus = "Sync Complete";
                }

            } catch (Exception e) {
               serverStatus = getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            if (progress[0] == 1) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Please wait...");
            } else if (progress[0] == 2) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Attribute Values...");
            }
        }
    }

    private class Search extends AsyncTask<Void, Integer, Void> {
        /**
         * Runs a filtered member search, stores the matches locally under view id 8, and opens the
         * results panel.
         */
        private final CustomAlertDialog dialog = new CustomAlertDialog(MassUpdate.this, CustomAlertDialog.PROGRESS_TYPE);
        WebService webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
        List<Member> items = new ArrayList<>();
        String serverStatus = "";

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Loading");
            dialog.setContentText("Please wait...");
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    webService.httpClient.getConnectionManager().closeExpiredConnections();
                    webService.httpClient.getConnectionManager().shutdown();
                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
                }
            });
        }

        @Override
        protected void onPostExecute(Void result) {
            // On success the results panel opens, the found count is shown, the selection is
            // emptied, and the list is bound with the default columns Member ID and Category.
            if (serverStatus.equals("Sync Complete")) {
                SetState(VIEW_RESULT);

                lblTotalFound.setText(String.valueOf(items.size()));
                lblTotalSelected.setText("0");
                selections = new ArrayList<>();
                Rebind("Member ID", "Category");

            } else {
                Utils.ShowToast(MassUpdate.this,serverStatus);
            }

            if (dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // Back from the results panel will return to the search panel.
                isScan = false;

                // Earlier results for view 8 are deleted before the network check, so the stored
                // list is emptied even if this search fails.
                memberRepo.DeleteByViewId(8);

                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                boolean hasConnectivity = wifi.isConnected() || mobile.isAvailable();
                if (!hasConnectivity) {
                    serverStatus = getString(R.string.no_internet_connection);
                } else {
                    serverStatus = "";
                    publishProgress(1);

                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/MemberMaster/SearchMember/");
                    String ApiKey = dbHelper.getValue(DatabaseHelper.SettingKey.APIKey);
                    String Site = dbHelper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

                    webService.ApiKey = ApiKey;
                    webService.site = Site;

                    SearchRequest request = new SearchRequest();
                    // IsSearchAll stays true only if every filter below is empty. Example: with
                    // only the last name filled, LastName is sent and IsSearchAll becomes false.
                    request.IsSearchAll = true;

                    if (!txtMemberID.getText().toString().trim().equals("")) {
                        request.ItemId = txtMemberID.getText().toString().trim();
                        request.IsSearchAll = false;
                    }
                    if (!txtAccessCardID.getText().toString().trim().equals("")) {
                        request.TagId = txtAccessCardID.getText().toString().trim();
                        request.IsSearchAll = false;
                    }
                    if (!txtLastName.getText().toString().trim().equals("")) {
                        request.LastName = txtLastName.getText().toString().trim();
                        request.IsSearchAll = false;
                    }
                    if (!txtFirstName.getText().toString().trim().equals("")) {
                        request.FirstName = txtFirstName.getText().toString().trim();
                        request.IsSearchAll = false;
                    }
                    if(txtMemberCategory.getTag() != null) {
                        request.ItemTypeId = Long.valueOf(txtMemberCategory.getTag().toString());
                        request.IsSearchAll = false;
                    }
                    // The attribute filter is added only while a value other than "Select" is
                    // picked. It sends the attribute id and the value's text, not the value's id.
                    if(spMemberAttributeValue.getSelectedItem() != null && ((AttributeValue)spMemberAttributeValue.getSelectedItem()).RowId != -1) {
                        request.ItemSpecificationTypeID = Long.valueOf(spMemberAttribute.getTag().toString());
                        request.ItemSpecificationValueString = ((AttributeValue)spMemberAttributeValue.getSelectedItem()).SpecificationValue;
                        request.IsSearchAll = false;
                    }
                    // Location and category ids come from tags set by the tree pickers; without a
                    // pick the tag is null and that filter is left out.
                    if(txtCurrentLocation.getTag() != null) {
                        request.LocationId = Long.valueOf(txtCurrentLocation.getTag().toString());
                        request.IsSearchAll = false;
                    }

                    String response = "";
                    response = webService.webInvoke("POST", request);
                    if (response.contains("File or directory not found")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }
                    if (response.equals("{}")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }

                    GeneralResponse resultJson = null;

                    Type jsonType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    resultJson = new Gson().fromJson(response, jsonType);
                    // An empty or missing item list gives "No match was found", so the results
                    // panel does not open.
                    if (resultJson.items == null || resultJson.items.size() == 0) {
                        serverStatus = "No match was found";
                    } else {
                        publishProgress(2);

                        items.addAll(resultJson.items);
                        // The matches are stored under view id 8 with Search status, which is what
                        // Rebind, the check-all toggle and Update read.
                        memberRepo.CreateSearch(items, 8, Member.MemberStatus.Search);
                        serverStatus = "Sync Complete";
                    }

                }

            } catch (Exception e) {
                serverStatus=getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            if (progress[0] == 1) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Please wait...");
            } else if (progress[0] == 2) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Members...");
            }
        }
    }

    private class SearchScan extends AsyncTask<Void, Integer, Void> {
        /**
         * Looks up members by the captured tags, stores the matches locally under view id 8, and
         * opens the results panel. The results are handled as in Search.
         */
        private final CustomAlertDialog dialog = new CustomAlertDialog(MassUpdate.this, CustomAlertDialog.PROGRESS_TYPE);
        WebService webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
        List<Member> items = new ArrayList<>();
        String serverStatus = "";

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Loading");
            dialog.setContentText("Please wait...");
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    webService.httpClient.getConnectionManager().closeExpiredConnections();
                    webService.httpClient.getConnectionManager().shutdown();
                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
                }
            });
        }

        @Override
        protected void onPostExecute(Void result) {
            if (serverStatus.equals("Sync Complete")) {
                SetState(VIEW_RESULT);

                lblTotalFound.setText(String.valueOf(items.size()));
                lblTotalSelected.setText("0");
                selections = new ArrayList<>();
                Rebind("Member ID", "Category");

            } else {
               Utils.ShowToast(MassUpdate.this,serverStatus);
            }

            if (dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // Back from the results panel will return to the scan panel.
                isScan = true;

                // The previous results are deleted first, as in Search, so a failed lookup also
                // empties the stored list.
                memberRepo.DeleteByViewId(8);
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                boolean hasConnectivity = wifi.isConnected() || mobile.isAvailable();
                if (!hasConnectivity) {
                    serverStatus = getString(R.string.no_internet_connection);
                } else {
                    serverStatus = "";
                    publishProgress(1);

                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/MemberMaster/SearchMember/");
                    String ApiKey = dbHelper.getValue(DatabaseHelper.SettingKey.APIKey);
                    String Site = dbHelper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);
                    webService.ApiKey = ApiKey;

                    webService.site = Site;

                    GeneralRequest request = new GeneralRequest();

                    // Every non-blank captured key is sent. Hashtable iteration gives them in no
                    // fixed order. A copy is read, as the reader may add keys meanwhile.
                    request.TagID = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : ((Hashtable<String, Integer>) tagHash.clone()).entrySet()) {
                        if (!entry.getKey().toString().trim().equals("")) {
                            request.TagID.add(entry.getKey().toString());
                        }
                    }

                    String response = "";
                    response = webService.webInvoke("POST", request);
                    if (response.contains("File or directory not found")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }
                    if (response.equals("{}")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }

                    GeneralResponse resultJson = null;

                    Type jsonType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    resultJson = new Gson().fromJson(response, jsonType);
                    // No matching member for any tag gives "No match was found" and leaves the
                    // scan panel on screen.
                    if (resultJson.items == null || resultJson.items.size() == 0) {
                        serverStatus = "No match was found";
                    } else {
                        publishProgress(2);

                        items.addAll(resultJson.items);
                        memberRepo.CreateSearch(items, 8, Member.MemberStatus.Search);
                        serverStatus = "Sync Complete";
                    }

                }

            } catch (Exception e) {
               serverStatus=getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            if (progress[0] == 1) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Please wait...");
            } else if (progress[0] == 2) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Members...");
            }
        }
    }

    private class LoadDefaults extends AsyncTask<Void, Integer, Void> {
        /**
         * Fetches every choice list for the update panel. pageLoad supplies statuses, managers,
         * grades and contractors, and the helper loaders refresh pay scales, shifts, titles and
         * trades.
         */
        private final CustomAlertDialog dialog = new CustomAlertDialog(MassUpdate.this, CustomAlertDialog.PROGRESS_TYPE);
        WebService webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
        /**
         * These fields are assigned together only after every step succeeds, so they stay null on
         * failure. onPostExecute reads them only on "Sync Complete".
         */
        List<TimeSlot> timeSlots;
        List<ItemStatus> itemStatuses;
        List<Foreman> managers;
        List<Grade> grades;
        List<Contractor> subContractors;
        List<PayScale> payScales;
        List<Title> titles;
        List<Trade> trades;

        String serverStatus = "";
        int type;

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Loading");
            dialog.setContentText("Please wait...");
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    webService.httpClient.getConnectionManager().closeExpiredConnections();
                    webService.httpClient.getConnectionManager().shutdown();
                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
                }
            });
        }

        @Override
        protected void onPostExecute(Void result) {
            // BindDefaults gets all the lists together, so the update spinners are rebuilt only
            // when every load succeeded.
            if (serverStatus.equals("Sync Complete")) {
                BindDefaults(timeSlots, itemStatuses, managers, grades, subContractors, payScales, titles, trades);
            } else {
                Utils.ShowToast(MassUpdate.this,serverStatus);
            }

            if (dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                List<TimeSlot> timeSlotData = new ArrayList<>();
                List<ItemStatus> itemStatusData = new ArrayList<>();
                List<Foreman> managersData = new ArrayList<>();
                List<Grade> gradeData = new ArrayList<>();
                List<Contractor> subContractorData = new ArrayList<>();
                List<PayScale> payScaleData = new ArrayList<>();
                List<Title> titleData = new ArrayList<>();
                List<Trade> tradeData = new ArrayList<>();

                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                boolean hasConnectivity = wifi.isConnected() || mobile.isAvailable();
                if (!hasConnectivity) {
                    serverStatus = getString(R.string.no_internet_connection);
                } else {
                    serverStatus = "";
                    publishProgress(1);

                    //Get Defaults
                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/membermaster/pageLoad/");
                    String ApiKey = dbHelper.getValue(DatabaseHelper.SettingKey.APIKey);
                    String Site = dbHelper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

                    webService.ApiKey = ApiKey;
                    webService.site = Site;

                    GeneralRequest request = new GeneralRequest();

                    String response = "";
                    response = webService.webInvoke("POST", request);
                    if (response.contains("File or directory not found")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }
                    if (response.equals("{}")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }
                    // The date-aware Gson parses this response and is also passed to each helper
                    // loader below.
                    Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new Utils.JsonDateDeserializer()).create();

                    GeneralResponse resultJson = null;

                    Type jsonType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    resultJson = gson.fromJson(response, jsonType);
                    // A status other than 200 stops the load with "*" plus the server's message.
                    if (resultJson.status != 200) {
                        serverStatus = "*" + resultJson.message;
                        return null;
                    }
                    // Each pageLoad list is copied only when present and non-empty; otherwise its
                    // spinner gets just the placeholder.
                    if (resultJson.itemStatuses != null && resultJson.itemStatuses.size() != 0) {
                        itemStatusData.addAll(resultJson.itemStatuses);
                    }
                    if (resultJson.managers != null && resultJson.managers.size() != 0) {
                        managersData.addAll(resultJson.managers);
                    }
                    if (resultJson.grades != null && resultJson.grades.size() != 0) {
                        gradeData.addAll(resultJson.grades);
                    }
                    if (resultJson.contractor != null && resultJson.contractor.size() != 0) {
                        subContractorData.addAll(resultJson.contractor);
                    }
                    //Get PayScales
                    String payScaleStatus = GetPayScales.Load(MassUpdate.this, webService, dbHelper, ApiKey, gson);
                    // Each helper must return "OK". Its list is then read from the local
                    // repository; any other status stops the load and is shown as the message. The
                    // order is pay scales, shifts, titles, trades.
                    if (!payScaleStatus.equals("OK")) {
                        serverStatus = payScaleStatus;
                        return null;
                    } else {
                        payScaleData.addAll(payscaleRepo.SelectAll());
                    }
                    //Get Shifts
                    String shiftStatus = GetShifts.Load(MassUpdate.this, webService, dbHelper, ApiKey, gson);
                    if (!shiftStatus.equals("OK")) {
                        serverStatus = shiftStatus;
                        return null;
                    } else {
                        timeSlotData.addAll(shiftRepo.SelectAll());
                    }
                    //Get Titles
                    String titleStatus = GetTitles.Load(MassUpdate.this, webService, dbHelper, ApiKey, gson);
                    if (!titleStatus.equals("OK")) {
                        serverStatus = titleStatus;
                        return null;
                    } else {
                        titleData.addAll(titleRepo.SelectAll());
                    }
                    //Get Trades
                    String tradeStatus = GetTrades.Load(MassUpdate.this, webService, dbHelper, ApiKey, gson);
                    if (!tradeStatus.equals("OK")) {
                        serverStatus = tradeStatus;
                        return null;
                    } else {
                        tradeData.addAll(tradeRepo.SelectAll());
                    }

                    // Only now are the loaded lists published to the fields read by onPostExecute.
                    timeSlots = timeSlotData;
                    itemStatuses = itemStatusData;
                    managers = managersData;
                    grades = gradeData;
                    subContractors = subContractorData;
                    payScales = payScaleData;
                    titles = titleData;
                    trades = tradeData;

                    serverStatus = "Sync Complete";
                }

            } catch (Exception e) {
               serverStatus=getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            if (progress[0] == 1) {
                dialog.setTitleText("Loading");
                dialog.setContentText("Please wait...");
            } else if (progress[0] == 2) {
                dialog.setTitleText("Updating");
                dialog.setContentText("Defaults...");
            } else if (progress[0] == 3) {
                dialog.setTitleText("Updating");
                dialog.setContentText("Projects...");
            }
        }
    }

    private class Update extends AsyncTask<Void, Integer, Void> {
        /**
         * Sends one update request that applies the chosen field values to every selected member.
         * Only fields with a real choice are included.
         */
        private final CustomAlertDialog dialog = new CustomAlertDialog(MassUpdate.this, CustomAlertDialog.PROGRESS_TYPE);
        WebService webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
        String serverStatus = "";

        @Override
        protected void onPreExecute() {
            dialog.setTitleText("Updating");
            dialog.setContentText("Please wait...");
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    webService.httpClient.getConnectionManager().closeExpiredConnections();
                    webService.httpClient.getConnectionManager().shutdown();
                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL));
                }
            });
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only the status "OK" counts as success. Any other text, including a server
            // validation message, is shown as it is.
            if (serverStatus.equals("OK")) {
                Utils.ShowToast(MassUpdate.this,"Update Successfull");
            } else {
                Utils.ShowToast(MassUpdate.this,serverStatus);
            }

            if (dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                boolean hasConnectivity = wifi.isConnected() || mobile.isAvailable();
                if (!hasConnectivity) {
                    serverStatus = getString(R.string.no_internet_connection);
                } else {
                    serverStatus = "";
                    publishProgress(1);

                    //Send Mass Update
                    webService = new WebService(dbHelper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/MassUpdate/Update/");
                    String ApiKey = dbHelper.getValue(DatabaseHelper.SettingKey.APIKey);
                    String Site = dbHelper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

                    webService.ApiKey = ApiKey;
                    webService.site = Site;

                    UpdateRequest request = new UpdateRequest();

                    // Tags hold ids as objects and are parsed with Long.valueOf. The -1
                    // placeholder and a null tag both leave the field out of the request.
                    if (spUpdateAssignedLocation.getTag() != null) {
                        Long assignedSite = Long.valueOf(spUpdateAssignedLocation.getTag().toString());
                        if (assignedSite != -1)
                            request.AssignedLocationRowId = assignedSite;
                    }
                    // The current location comes from the tree picker, which has no placeholder,
                    // so any tag present is sent.
                    if (txtUpdateCurrentLocation.getTag() != null)
                        request.CurrentLocationRowId = Long.valueOf(txtUpdateCurrentLocation.getTag().toString());

                    // Shifts are always sent, even as an empty string when none were chosen.
                    request.AllowedShiftIds = AllowedShiftIds;

                    if (spUpdateStatus.getTag() != null) {
                        Long status = Long.valueOf(spUpdateStatus.getTag().toString());
                        if (status != -1)
                            request.MemberStatus = String.valueOf(status);
                    }
                    // The foreman id set by the type 1067 callback is sent as a string.
                    if (txtUpdateForeman.getTag() != null) {
                        Long manager = Long.valueOf(txtUpdateForeman.getTag().toString());
                        if (manager != -1)
                            request.ManagerId = String.valueOf(manager);
                    }
                    if (spUpdateMemberGrade.getTag() != null) {
                        Long grade = Long.valueOf(spUpdateMemberGrade.getTag().toString());
                        if (grade != -1) {
                            request.GradeId = grade;
                        }
                    }
                    if (spUpdateSubContractor.getTag() != null) {
                        Long subContractor = Long.valueOf(spUpdateSubContractor.getTag().toString());
                        if (subContractor != -1) {
                            request.ContractId = subContractor;
                        }
                    }
                    if (spUpdatePayScale.getTag() != null) {
                        Long payscale = Long.valueOf(spUpdatePayScale.getTag().toString());
                        if (payscale != -1) {
                            request.PayScaleId = payscale;
                        }
                    }
                    if (spUpdateTitle.getTag() != null) {
                        Long title = Long.valueOf(spUpdateTitle.getTag().toString());
                        if (title != -1) {
                            request.TitleId = title;
                        }
                    }
                    if (spUpdateTrade.getTag() != null) {
                        Long trade = Long.valueOf(spUpdateTrade.getTag().toString());
                        if (trade != -1) {
                            request.TradeId = trade;
                        }
                    }

                    // ForceUpdate is always false in this request.
                    request.ForceUpdate = false;

                    request.ItemRowId = new ArrayList<>();
                    // The selected row ids are turned into the members' item ids by reading the
                    // rows stored under view id 8 with Search status.
                    request.ItemRowId.addAll(memberRepo.SelectAllItemRowIds(8, Member.MemberStatus.Search, selections));

                    String response = "";
                    response = webService.webInvoke("POST", request);
                    if (response.contains("File or directory not found")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }
                    if (response.equals("{}")) {
                        serverStatus = getString(R.string.no_server_communication);
                        return null;
                    }

                    MassUpdateResponse resultJson = null;

                    Type jsonType = new TypeToken<MassUpdateResponse>() {
                    }.getType();
                    resultJson = new Gson().fromJson(response, jsonType);
                    // A status other than 200 gives "*" plus the server's message.
                    if (resultJson.status != 200) {
                        serverStatus = "*" + resultJson.message;
                    } else {
                        // A 200 reply with any result entries means the update was not accepted,
                        // and the first entry's ValidationMessage becomes the status.
                        if (resultJson != null && resultJson.result != null && resultJson.result.size() > 0) {
                            serverStatus = resultJson.result.get(0).ValidationMessage;
                        } else {
                            System.gc();

                            // An empty result list on a 200 reply is the only path to "OK", which
                            // onPostExecute shows as success.
                            serverStatus = "OK";
                        }
                    }
                }

            } catch (Exception e) {
                serverStatus = getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            if (progress[0] == 1) {
                dialog.setTitleText("Updating");
                dialog.setContentText("Please wait...");
            }
        }
    }
    //endregion
}
