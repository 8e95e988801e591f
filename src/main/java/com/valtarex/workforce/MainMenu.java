/*
 * Serves as the home screen after login. It builds a grid of up to six slots from five buttons
 * created in code, picks which buttons appear from the SyncMode setting and the AppSecurity access
 * checks, and sends taps either to feature activities or to MainMenuDialog pop-ups whose rows are
 * hidden per access right. Settings are read and written through one DatabaseHelper, which
 * SiteRepository shares to feed the site spinner and store the chosen site. InitViews has to run
 * before LoadViews, since LoadViews places the buttons InitViews creates. Returning from Settings
 * rebuilds the grid, logging out goes through a confirmation dialog, and destruction releases
 * whichever RFID reader type the stored setting names.
 */
package com.valtarex.workforce;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarex.adapters.MyPermissions;
import com.valtarex.adapters.SiteSpinnerAdapter;
import com.valtarex.adapters.Utils;
import com.valtarex.alertdialog.CustomAlertDialog;
import com.valtarex.apis.AppSecurity;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.db.SiteRepository;
import com.valtarex.dialogs.MainMenuDialog;
import com.valtarex.dialogs.PunchInOutDialog;
import com.valtarex.models.ZebraReader;
import com.valtarex.sync.Site;
import com.valtarex.sync.sharedRespository;
import com.zebra.rfid.api3.InvalidUsageException;
import com.zebra.rfid.api3.OperationFailureException;
import com.zebra.scannercontrol.DCSScannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the grid buttons and for the buttons inside every dialog it
 * opens, and receives the permission results that the clock-in flow waits on.
 */
public class MainMenu extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
	private static final boolean D = false;

    /**
     * One helper serves both the settings reads and writes in this class and the site repository
     * below; it is built at field initialisation with the activity as its context.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    SiteRepository siteRepo = new SiteRepository(dbHelper);

	// Layouts
    LinearLayout layoutMain1, layoutMain2, layoutMain3;
    LinearLayout layout1, layout2, layout3, layout4, layout5, layout6;
    LinearLayout layoutCommunicationMode;
    TextView lblVersion;
    TextView lblLoggedUser;

    Spinner spSite;

	// RFID
	private int READER_TYPE;

    // buttons
    Button btnWorkforce, btnDashboard, btnMyWork, btnProductivity, btnSettings;
    /**
     * Read once in onCreate. Boolean.valueOf gives true only for the text true in any letter case,
     * so a missing setting means false; LoadViews needs it together with productivity access to
     * show the Productivity button.
     */
    boolean IsProductivity;
    /**
     * Holds the most recently opened dialog, whichever of the three menus it was; the permission
     * callback searches it for the clock button.
     */
    MainMenuDialog dashboardMenu;
	/**
	 * Count of grid slots filled so far, from 0 to 6; AddView uses it as the index of the next
	 * slot, and LoadViews resets it and uses its final value to set visibility.
	 */
	private int mViewCount = 0;
	//========================================================================================================================
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_new2);

        // Integer.valueOf throws NumberFormatException on null or non-numeric text, so the
        // RFIDReader setting must hold an integer before this screen opens; onDestroy branches on
        // this value.
        READER_TYPE = Integer.valueOf(dbHelper.getValue(DatabaseHelper.SettingKey.RFIDReader));
        IsProductivity =  Boolean.valueOf(dbHelper.getValue(DatabaseHelper.SettingKey.IsProductivity));

        lblLoggedUser = (TextView)findViewById(R.id.lblLoggedUser);
        lblLoggedUser.setText("Logged : " + dbHelper.getValue(DatabaseHelper.SettingKey.userFullName));
        lblVersion = (TextView)findViewById(R.id.lblVersion);
        lblVersion.setText(Utils.getVersionInfo(MainMenu.this));
        layoutMain1 = (LinearLayout)findViewById(R.id.layoutMain1);
        layoutMain2 = (LinearLayout)findViewById(R.id.layoutMain2);
        layoutMain3 = (LinearLayout)findViewById(R.id.layoutMain3);
        layout1 = (LinearLayout)findViewById(R.id.layout1);
        layout2 = (LinearLayout)findViewById(R.id.layout2);
        layout3 = (LinearLayout)findViewById(R.id.layout3);
        layout4 = (LinearLayout)findViewById(R.id.layout4);
        layout5 = (LinearLayout)findViewById(R.id.layout5);
        layout6 = (LinearLayout)findViewById(R.id.layout6);
        spSite = (Spinner)findViewById(R.id.spSite);
        layoutCommunicationMode = (LinearLayout)findViewById(R.id.layoutCommunicationMode);
        Button btnLogout = findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this);
        TextView lblLogout = findViewById(R.id.lblLogout);
        lblLogout.setOnClickListener(this);
        // Marks the session as logged in; the logout confirmation writes false to the same key.
        dbHelper.setValue(SettingKey.LoggedIn, "true");

        // SelectSite only needs spSite. InitViews must come before LoadViews, because LoadViews
        // passes the buttons InitViews creates to AddView and would fail on null fields otherwise.
        SelectSite();

        InitViews();
        LoadViews();
    }

    @Override
	public void onDestroy () {
 		// Each reader type value pairs with one shared device object: 5001 with TSLDevice, 5000
 		// with RFBlasterDevice and 5002 with ZebraDevice; any other value releases nothing here.
 		if (READER_TYPE == 5001)
 		{
			if(sharedRespository.TSLDevice != null){					
				// The commander is disconnected and the device reference cleared, so the shared
				// repository no longer holds the device.
				sharedRespository.TSLDevice.getCommander().disconnect();
				sharedRespository.TSLDevice.mDevice=null;
			}
 		}
 		else if (READER_TYPE == 5000)
 		{
			if(sharedRespository.RFBlasterDevice != null){
				sharedRespository.RFBlasterDevice.disconnectDevice(true);
			}
 		}
        else if (READER_TYPE == 5002)
		{
			if(sharedRespository.ZebraDevice != null)
			{
				// A pending disconnect task is cancelled first, with interruption allowed, before
				// the reader is torn down below.
				if(sharedRespository.ZebraDevice.DisconnectTask != null) {
					sharedRespository.ZebraDevice.DisconnectTask.cancel(true);
				}

				// clear reader connection
				try {
					if (Application.mConnectedReader != null) {
						if (Application.mConnectedReader.Events != null) {
							// The shared event handler is removed before any disconnect, so reader
							// events stop reaching it during teardown.
							Application.mConnectedReader.Events.removeEventsListener(Application.eventHandler);
						}

                        // Falls back to id 0 when no scanner in the list has a name equal to the
                        // reader's host name; the loop stops at the first match.
                        int scannerId = 0;
						for (DCSScannerInfo device : sharedRespository.ZebraDevice.mScannerInfoList)
						{
 							if(Application.mConnectedReader.getHostName().equals(device.getScannerName()))
							{
								scannerId = device.getScannerID();
								break;
							}							
						}

						// disconnect scanner
						sharedRespository.ZebraDevice.disconnect(scannerId);
						// Waits two seconds between the scanner and reader disconnects. onDestroy
						// runs on the main thread, so the screen is blocked for that time.
						Thread.sleep(2000);

						// disconnect reader
						Application.mConnectedReader.disconnect();						
					}
				} catch (InvalidUsageException e) {
					// Every failure is only printed, so teardown always goes on to the reset
					// below.
					e.printStackTrace();
				} catch (OperationFailureException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
 
				// Shared reader state is cleared whether or not the disconnect succeeded, as long
				// as a ZebraDevice existed.
				Application.mConnectedReader = null;
 				ZebraReader.clearSettings();
				Application.mConnectedDevice = null;
				Application.reset();
 			}
		}

		// The parent teardown runs last, after the reader has been released.
		super.onDestroy();
    }
	//========================================================================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true shows the inflated menu.
		return true;
    }
	//========================================================================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle action bar item clicks here. The action bar will
    	// automatically handle clicks on the Home/Up button, so long
    	// as you specify a parent activity in AndroidManifest.xml.
    	int id = item.getItemId();

    	//noinspection SimplifiableIfStatement
    	if (id == R.id.action_settings) {
    		// The settings item is consumed without any action.
    		return true;
    	}

    	return super.onOptionsItemSelected(item);
    }
    //========================================================================================================================

	@Override
	public void onClick(View view) {

		// Grid buttons are matched by the ids 1 to 5 set in InitViews, and dialog buttons by their
		// layout resource ids; every tap lands in this one chain.
		if (view.getId() ==  btnWorkforce.getId())
		{
			// Boolean.valueOf treats a missing or non-true SyncMode value as offline, which goes
			// straight to the offline enquiry screen instead of the dialog.
			boolean isSyncMode = Boolean.valueOf(dbHelper.getValue(SettingKey.SyncMode));

			if (isSyncMode)
			{
				// Each dialog row is hidden when its access check fails. The buttons get this
				// activity as their listener, so their taps come back into this method.
				dashboardMenu = new MainMenuDialog(MainMenu.this, R.layout.dialog_people);
				LinearLayout layoutEnquireMember = dashboardMenu.findViewById(R.id.layoutEnquireMember);
				LinearLayout layoutAttendanceRegister = dashboardMenu.findViewById(R.id.layoutRollCall);
				LinearLayout layoutCLockInOut = dashboardMenu.findViewById(R.id.layoutClockInOut);
				LinearLayout layoutMassUpdate = dashboardMenu.findViewById(R.id.layoutMassUpdate);
				LinearLayout layoutAddMember = dashboardMenu.findViewById(R.id.layoutAddMember);

				Button btnEnquireMember = dashboardMenu.findViewById(R.id.btnEnquireMember);
				btnEnquireMember.setOnClickListener(this);
				if (!AppSecurity.hasEnquireAccess(dbHelper)) layoutEnquireMember.setVisibility(View.GONE);

				Button btnAttendanceRegister = dashboardMenu.findViewById(R.id.btnAttendance);
				btnAttendanceRegister.setOnClickListener(this);
				if (!AppSecurity.hasAttendanceRegisterAccess(dbHelper)) layoutAttendanceRegister.setVisibility(View.GONE);

				Button btnCLockInOut = dashboardMenu.findViewById(R.id.btnClockInOut);
				btnCLockInOut.setOnClickListener(this);
				// Clock in/out stays visible with either single or multiple punch access;
				// loadRemoteClock later picks the screen from the same two checks.
				if (!(AppSecurity.hasPunchInOutAccess(dbHelper) || AppSecurity.hasPunchInOutMultipleAccess(dbHelper))) layoutCLockInOut.setVisibility(View.GONE);

				Button btnMassUpdate = dashboardMenu.findViewById(R.id.btnMassUpdate);
				btnMassUpdate.setOnClickListener(this);
				if (!AppSecurity.hasMassUpdateAccess(dbHelper)) layoutMassUpdate.setVisibility(View.GONE);

				Button btnAddMember = dashboardMenu.findViewById(R.id.btnAddMember);
				btnAddMember.setOnClickListener(this);
				if (!AppSecurity.hasAddMemberAccess(dbHelper)) layoutAddMember.setVisibility(View.GONE);
			}
			else
			{
				Intent intent = new Intent(this, PersonEnquiryOffline.class);
				startActivity(intent);
			}
		}
		else if (view.getId() == R.id.btnEnquireMember)
		{
			Intent intent = new Intent(this, PersonEnquiry.class);
			startActivity(intent);
		}
		else if (view.getId() == R.id.btnAttendance)
		{
			Intent intent = new Intent(this, AttendanceRegister.class);
			startActivity(intent);
		}
		else if (view.getId() == R.id.btnClockInOut)
		{
			// When a check fails, the flow stops here and resumes from onRequestPermissionsResult,
			// which handles the CAMERA_REQUEST and LOCATION_REQUEST codes; camera is checked
			// before location.
			if (!MyPermissions.checkCameraPermission(MainMenu.this)) return;
			if (!MyPermissions.checkLocationPermission(MainMenu.this)) return;

			loadRemoteClock(view);
		}
		else if (view.getId() == R.id.btnMassUpdate)
		{
			Intent intent = new Intent(this, MassUpdate.class);
			startActivity(intent);
		}
		else if (view.getId() ==  R.id.btnAddMember)
		{
			Intent intent = new Intent(this, AddPerson.class);
			startActivity(intent);
		}
		else if (view.getId() ==  btnDashboard.getId())
		{
			// LoadViews shows the main Dashboard button only for KPI, who-is-in, category or
			// mustering access; the floor level, shift attendance and occupancy rows are gated
			// only here.
			dashboardMenu = new MainMenuDialog(MainMenu.this, R.layout.dialog_dashboard);
			LinearLayout layoutKPIDashboard = dashboardMenu.findViewById(R.id.layoutKPIDashboard);
			LinearLayout layoutFloorLevelDashboard = dashboardMenu.findViewById(R.id.layoutFloorLevelDashboard);
			LinearLayout layoutWhosInDashboard = dashboardMenu.findViewById(R.id.layoutWhosInDashboard);
			LinearLayout layoutShiftAttendanceDashboard = dashboardMenu.findViewById(R.id.layoutShiftAttendanceDashboard);
			LinearLayout layoutCategoryDashboard = dashboardMenu.findViewById(R.id.layoutCategoryDashboard);
			LinearLayout layoutOccupancyDashboard = dashboardMenu.findViewById(R.id.layoutOccupancyDashboard);
			LinearLayout layoutMusteringDashboard = dashboardMenu.findViewById(R.id.layoutMusteringDashboard);

			Button btnKPIDashboard = dashboardMenu.findViewById(R.id.btnKPIDashboard);
			btnKPIDashboard.setOnClickListener(this);
			if (!AppSecurity.hasKPIDashboardAccess(dbHelper)) layoutKPIDashboard.setVisibility(View.GONE);

			Button btnFloorLevelDashboard = dashboardMenu.findViewById(R.id.btnFloorLevelDashboard);
			btnFloorLevelDashboard.setOnClickListener(this);
			if (!AppSecurity.hasFloorLevelDashboardAccess(dbHelper)) layoutFloorLevelDashboard.setVisibility(View.GONE);

			Button btnWhosInDashboard = dashboardMenu.findViewById(R.id.btnWhosInDashboard);
			btnWhosInDashboard.setOnClickListener(this);
			if (!AppSecurity.hasWhoIsInDashboardAccess(dbHelper)) layoutWhosInDashboard.setVisibility(View.GONE);

			Button btnShiftAttendanceDashboard = dashboardMenu.findViewById(R.id.btnShiftAttendanceDashboard);
			btnShiftAttendanceDashboard.setOnClickListener(this);
			if (!AppSecurity.hasAttendanceDashboardAccess(dbHelper)) layoutShiftAttendanceDashboard.setVisibility(View.GONE);

			Button btnCategoryDashboard = dashboardMenu.findViewById(R.id.btnCategoryDashboard);
			btnCategoryDashboard.setOnClickListener(this);
			if (!AppSecurity.hasCategoryDashboardAccess(dbHelper)) layoutCategoryDashboard.setVisibility(View.GONE);

			Button btnOccupancyDashboard = dashboardMenu.findViewById(R.id.btnOccupancyDashboard);
			btnOccupancyDashboard.setOnClickListener(this);
			if (!AppSecurity.hasOccupancyDashboardAccess(dbHelper)) layoutOccupancyDashboard.setVisibility(View.GONE);

			Button btnMusteringDashboard = dashboardMenu.findViewById(R.id.btnMusteringDashboard);
			btnMusteringDashboard.setOnClickListener(this);
			if (!AppSecurity.hasMusteringDashboardAccess(dbHelper)) layoutMusteringDashboard.setVisibility(View.GONE);
		}
		else if (view.getId() ==  R.id.btnKPIDashboard)
		{
			startActivity(new Intent(this, KPIDashboard.class));
		}
        else if (view.getId() ==  R.id.btnFloorLevelDashboard)
        {
            startActivity(new Intent(this, FloorLevelDashboard.class));
        }
		else if (view.getId() ==  R.id.btnWhosInDashboard)
		{
			startActivity(new Intent(this, WhosInDashboard.class));
		}
		else if (view.getId() ==  R.id.btnShiftAttendanceDashboard)
		{
			startActivity(new Intent(this, ShiftAttendanceDashboard.class));
		}
		else if (view.getId() ==  R.id.btnCategoryDashboard)
		{
			startActivity(new Intent(this, CategoryDashboard.class));
		}
		else if (view.getId() ==  R.id.btnOccupancyDashboard)
		{
			startActivity(new Intent(this, OccupancyDashboard.class));
		}
		else if (view.getId() ==  R.id.btnMusteringDashboard)
		{
			startActivity(new Intent(this, MusteringDashboard.class));
		}
		else if (view.getId() == btnMyWork.getId())
		{
			// The label decides the path. LoadViews writes the My Team text in sync mode, which
			// opens MyTeam directly, and the My Tasks text offline, which opens this dialog.
			if (btnMyWork.getText().toString().equals(getString(R.string.btnMyTeam)))
			{
				startActivity(new Intent(this, MyTeam.class));
			}
			else
			{
				dashboardMenu = new MainMenuDialog(MainMenu.this, R.layout.dialog_my_work);
				LinearLayout layoutMyTeam = dashboardMenu.findViewById(R.id.layoutMyTeam);
				LinearLayout layoutMyTasks = dashboardMenu.findViewById(R.id.layoutMyTasks);

				Button btnMyTeam = dashboardMenu.findViewById(R.id.btnMyTeam);
				btnMyTeam.setOnClickListener(this);
				// My Team needs both its access right and sync mode, so in the offline layout that
				// leads here the row stays hidden unless SyncMode has changed since LoadViews ran.
				if (!AppSecurity.hasMyTeamAccess(dbHelper) || !Boolean.valueOf(dbHelper.getValue(SettingKey.SyncMode))) layoutMyTeam.setVisibility(View.GONE);

				Button btnMyTasks = dashboardMenu.findViewById(R.id.btnMyTasks);
				btnMyTasks.setOnClickListener(this);
				if (!AppSecurity.hasMyTaskAccess(dbHelper)) layoutMyTasks.setVisibility(View.GONE);
			}
		}
		else if (view.getId() ==  R.id.btnMyTeam)
		{
			startActivity(new Intent(this, MyTeam.class));
		}
		else if (view.getId() ==  R.id.btnMyTasks)
		{
			startActivity(new Intent(this, MyTasks.class));
		}
		else if (view.getId() == btnProductivity.getId())
		{
			// Productivity opens the same screen in both modes.
			startActivity(new Intent(this, ProductivityNew.class));
		}
		else if (view.getId() ==  R.id.btnViolation)
		{
			startActivity(new Intent(this, Inspection.class));
		}
		else if (view.getId() == btnSettings.getId())
		{
			Intent intent = new Intent(MainMenu.this,Settings.class);
			// Request code 1031 lets onActivityResult recognise the return from Settings.
			startActivityForResult(intent,1031);	
		}
        else if (view.getId() == R.id.btnLogout || view.getId() == R.id.lblLogout)
        {
            // Both the logout button and its label open the same confirmation.
            logout();
        }
	}
	//========================================================================================================================
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Only the camera and location codes are handled; any other request code is ignored.
		switch (requestCode) {
		// camera permission request
		case MyPermissions.CAMERA_REQUEST: {
			// An empty grantResults array, which Android delivers for an interrupted request,
			// counts as denied here.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// A granted camera still requires location; if that check fails, the location
				// result arrives later through the second case.
				if (!MyPermissions.checkLocationPermission(MainMenu.this)) return;

				// The clock button is looked up in the last dialog opened, or in the activity
				// layout when no dialog has been created yet; the view is only passed on to
				// loadRemoteClock.
				View clockButton = (dashboardMenu == null) ? findViewById(R.id.btnClockInOut) : dashboardMenu.findViewById(R.id.btnClockInOut);
				loadRemoteClock(clockButton);
			}
			else
			{
				Utils.ShowToast(MainMenu.this, "Camera access denied");
			}
			return;
		}
		// location permission request
		case MyPermissions.LOCATION_REQUEST: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				View clockButton = (dashboardMenu == null) ? findViewById(R.id.btnClockInOut) : dashboardMenu.findViewById(R.id.btnClockInOut);
				loadRemoteClock(clockButton);
			}
			else
			{
				Utils.ShowToast(MainMenu.this, "Location access denied");
			}
			return;
		}
		}
	}
	//========================================================================================================================
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A return from Settings with result code 1 closes the menu.
		if (requestCode == 1031 && resultCode == 1)
		{
			MainMenu.this.finish();
		}
		
		// Runs for every returning activity, including after finish above, so the grid re-reads
		// SyncMode and access rights; IsProductivity is not re-read and keeps its onCreate value.
		LoadViews();
	}
	//========================================================================================================================
	@Override
	public void onBackPressed ()
	{
		// Back never closes the screen directly. It opens the logout confirmation, and choosing No
		// keeps the menu.
		logout();
	}
    //========================================================================================================================
    void SelectSite()
    {
        // Sites are copied into a new list, so the adapter gets its own list rather than the one
        // SelectAll returns.
        final List<Site> sites = new ArrayList<>();
        sites.addAll(siteRepo.SelectAll());

        final SiteSpinnerAdapter siteAdapter = new SiteSpinnerAdapter(MainMenu.this, android.R.layout.simple_spinner_item, sites);
        spSite.setAdapter(siteAdapter);

        spSite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // While the adapter's init flag is set, the callback only clears it, so the
                // selection Spinner reports on first layout does not overwrite the stored site.
                if(siteAdapter.init) siteAdapter.init = false;
                else {
                    // Otherwise the pick is recorded on the adapter, the spinner tag and both site
                    // settings. For example, choosing a site with id 12 stores SelectedSiteId 12,
                    // its name as SelectedSiteName, and tag 12.
                    siteAdapter.selected = position;
                    Site site = siteAdapter.getItem(position);
                    // The entry with id -1 clears the tag and is stored as "-1", which the restore
                    // in SelectSite leaves on the default position.
                    if (site.id == -1) {
                        spSite.setTag(null);
                    } else {
                        spSite.setTag(String.valueOf(site.id));
                    }
                    dbHelper.setValue(SettingKey.SelectedSiteId, String.valueOf(site.id));
                    dbHelper.setValue(SettingKey.SelectedSiteName, site.name);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // A null or -1 stored id leaves the spinner on position 0 with no tag. Any other id is
        // turned into a position by the adapter and applied to both the adapter and the spinner.
        String selectedSite = dbHelper.getValue(SettingKey.SelectedSiteId);
        if(selectedSite != null && !selectedSite.equals("-1")) {
            int position = siteAdapter.getItemPosition(selectedSite);
            siteAdapter.selected = position;
            spSite.setSelection(position);
            spSite.setTag(selectedSite);
        }
    }
    //========================================================================================================================
    @SuppressLint("ResourceType")
	public void InitViews() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		btnWorkforce = new Button(MainMenu.this); 
		// onClick compares against this id, and LoadViews finds the attached button by it.
		btnWorkforce.setId(1);
		btnWorkforce.setText(getString(R.string.btnWorkforce)); 
		btnWorkforce.setTextColor(getResources().getColor(R.color.black)); 
		btnWorkforce.setGravity(Gravity.CENTER); 
		btnWorkforce.setTypeface(btnWorkforce.getTypeface(), Typeface.NORMAL);
		btnWorkforce.setBackgroundColor(getResources().getColor(R.color.float_transparent));
		btnWorkforce.setTextAppearance(this, android.R.attr.textAppearance);
		btnWorkforce.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mass_update_icon), null, null);
		// Drawable padding and button padding are raw pixel values, not scaled for density.
		btnWorkforce.setCompoundDrawablePadding(6);
		btnWorkforce.setPadding(0, 1, 0, 1); 

		btnDashboard = new Button(MainMenu.this); 
		btnDashboard.setId(2);
		btnDashboard.setText(getString(R.string.btnDashboard)); 
		btnDashboard.setTextColor(getResources().getColor(R.color.black)); 
		btnDashboard.setGravity(Gravity.CENTER); 
		btnDashboard.setTypeface(btnDashboard.getTypeface(), Typeface.NORMAL);
		btnDashboard.setBackgroundColor(getResources().getColor(R.color.float_transparent));
		btnDashboard.setTextAppearance(this, android.R.attr.textAppearance);
		btnDashboard.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dashboard_icon2), null, null);
		btnDashboard.setCompoundDrawablePadding(6);
		btnDashboard.setPadding(0, 1, 0, 1); 

		btnMyWork = new Button(MainMenu.this); 
		btnMyWork.setId(3);
		// The initial My Team label is overwritten by LoadViews in either mode.
		btnMyWork.setText(getString(R.string.btnMyTeam)); 
		btnMyWork.setTextColor(getResources().getColor(R.color.black)); 
		btnMyWork.setGravity(Gravity.CENTER); 
		btnMyWork.setTypeface(btnMyWork.getTypeface(), Typeface.NORMAL);
		btnMyWork.setBackgroundColor(getResources().getColor(R.color.float_transparent));
		btnMyWork.setTextAppearance(this, android.R.attr.textAppearance);
		btnMyWork.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.team), null, null);
		btnMyWork.setCompoundDrawablePadding(6);
		btnMyWork.setPadding(0, 1, 0, 1); 

		btnProductivity = new Button(MainMenu.this); 
		btnProductivity.setId(4);
		btnProductivity.setText(getString(R.string.btnProductivity)); 
		btnProductivity.setTextColor(getResources().getColor(R.color.black)); 
		btnProductivity.setGravity(Gravity.CENTER); 
		btnProductivity.setTypeface(btnProductivity.getTypeface(), Typeface.NORMAL);
		btnProductivity.setBackgroundColor(getResources().getColor(R.color.float_transparent));
		btnProductivity.setTextAppearance(this, android.R.attr.textAppearance);
		btnProductivity.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.target), null, null);
		btnProductivity.setCompoundDrawablePadding(6);
		btnProductivity.setPadding(0, 1, 0, 1); 

		btnSettings = new Button(MainMenu.this); 
		btnSettings.setId(5);
		btnSettings.setText(getString(R.string.btnSettings)); 
		btnSettings.setTextColor(getResources().getColor(R.color.black)); 
		btnSettings.setGravity(Gravity.CENTER); 
		btnSettings.setTypeface(btnProductivity.getTypeface(), Typeface.NORMAL);
		btnSettings.setBackgroundColor(getResources().getColor(R.color.float_transparent));
		btnSettings.setTextAppearance(this, android.R.attr.textAppearance);
		btnSettings.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.basic_gear), null, null);
		btnSettings.setCompoundDrawablePadding(6);
		btnSettings.setPadding(0, 1, 0, 1); 
	}
	//========================================================================================================================
	public void AddView (Button view)
	{
		// Puts the button into the next free slot, layout1 to layout6 in order, clearing the slot
		// first, and advances mViewCount. Once six slots are filled, further calls fall through
		// the switch and the button is not placed. For example, the third call goes to layout3 and
		// leaves the count at 3.
		switch (mViewCount)
		{
		case 0:
			mViewCount++;
			layout1.removeAllViews();
			layout1.addView(view);
			break;
		case 1:
			mViewCount++;
			layout2.removeAllViews();
			layout2.addView(view);
			break;
		case 2:
			mViewCount++;
			layout3.removeAllViews();
			layout3.addView(view);
			break;
		case 3:
			mViewCount++;
			layout4.removeAllViews();
			layout4.addView(view);
			break;
		case 4:
			mViewCount++;
			layout5.removeAllViews();
			layout5.addView(view);
			break;
		case 5:
			mViewCount++;
			layout6.removeAllViews();
			layout6.addView(view);
			break;
		}
	}
	//========================================================================================================================	
	public void LoadViews() {
		// Rebuilds the grid from scratch on each call. Every slot is emptied first because
		// ViewGroup throws IllegalStateException when a button still attached to a slot is added
		// to another parent, and the count restarts at zero.
		mViewCount = 0;
		layout1.removeAllViews();
		layout2.removeAllViews();
		layout3.removeAllViews();
		layout4.removeAllViews();
		layout5.removeAllViews();
		layout6.removeAllViews();

		boolean isSyncMode = Boolean.valueOf(dbHelper.getValue(SettingKey.SyncMode));

		if (isSyncMode)
		{
			// Workforce appears when any one of the six rights behind the Workforce dialog rows is
			// held.
			if (AppSecurity.hasEnquireAccess(dbHelper) || AppSecurity.hasAttendanceRegisterAccess(dbHelper) || AppSecurity.hasPunchInOutAccess(dbHelper) || AppSecurity.hasPunchInOutMultipleAccess(dbHelper) || AppSecurity.hasMassUpdateAccess(dbHelper) || AppSecurity.hasAddMemberAccess(dbHelper))
			{
				AddView(btnWorkforce);
				// Once the button is attached, findViewById finds it by its id, so the field again
				// refers to the view in the layout.
				btnWorkforce = (Button)findViewById(btnWorkforce.getId());
				btnWorkforce.setText(getString(R.string.btnWorkforce));
				btnWorkforce.setOnClickListener(this);
			}
			if (AppSecurity.hasKPIDashboardAccess(dbHelper) || AppSecurity.hasWhoIsInDashboardAccess(dbHelper) || AppSecurity.hasCategoryDashboardAccess(dbHelper) || AppSecurity.hasMusteringDashboardAccess(dbHelper))
			{
				AddView(btnDashboard);
				btnDashboard = (Button)findViewById(btnDashboard.getId());
				btnDashboard.setOnClickListener(this);
			}
			if (AppSecurity.hasMyTeamAccess(dbHelper))
			{
				// My Team needs only its own right here; the label set below makes the tap open
				// MyTeam directly.
				AddView(btnMyWork);
				btnMyWork = (Button)findViewById(btnMyWork.getId());
				btnMyWork.setText(getString(R.string.btnMyTeam));
				btnMyWork.setOnClickListener(this);
			}
			// Productivity needs both its access right and the IsProductivity setting read in
			// onCreate.
			if (AppSecurity.hasProductivityAccess(dbHelper) && IsProductivity)
			{
				AddView(btnProductivity);
				btnProductivity = (Button)findViewById(btnProductivity.getId());
				btnProductivity.setOnClickListener(this);
			}

			// Settings is always added, so the sync path fills between one and five slots.
			AddView(btnSettings);
			btnSettings = (Button)findViewById(btnSettings.getId());
			btnSettings.setOnClickListener(this);

			// The communication mode row is hidden in sync mode and shown offline.
			layoutCommunicationMode.setVisibility(View.GONE);
		}
		else
		{
			// Offline always adds these four buttons in this order, regardless of access rights,
			// relabelling My Work as My Tasks and Workforce as Enquire Member.
			AddView(btnMyWork);
			btnMyWork = (Button)findViewById(btnMyWork.getId());
			btnMyWork.setText(getString(R.string.btnMyTasks));
			btnMyWork.setOnClickListener(this);

			AddView(btnWorkforce);
			btnWorkforce = (Button)findViewById(btnWorkforce.getId());
			btnWorkforce.setText(getString(R.string.btnEnquireMember));
			btnWorkforce.setOnClickListener(this);

			AddView(btnProductivity);
			btnProductivity = (Button)findViewById(btnProductivity.getId());
			btnProductivity.setText(getString(R.string.btnProductivity));
			btnProductivity.setOnClickListener(this);

			AddView(btnSettings);
			btnSettings = (Button)findViewById(btnSettings.getId());
			btnSettings.setOnClickListener(this);

			layoutCommunicationMode.setVisibility(View.VISIBLE);
		}

		// Visibility follows the count. With three buttons, layoutMain2 and layout2 show while
		// layoutMain3, layout4 and layout6 are gone; the offline four also show layout4. layout1,
		// layout3 and layout5 are never hidden here.
		layoutMain2.setVisibility(mViewCount >= 3 ? View.VISIBLE : View.GONE);
		layoutMain3.setVisibility(mViewCount >= 5 ? View.VISIBLE : View.GONE);
		layout2.setVisibility(mViewCount >= 2 ? View.VISIBLE : View.GONE);
		layout4.setVisibility(mViewCount >= 4 ? View.VISIBLE : View.GONE);
		layout6.setVisibility(mViewCount >= 6 ? View.VISIBLE : View.GONE);
	}
	/**
	 * Picks the clock screen from the two punch rights. Holding both opens PunchInOutDialog with
	 * the given view, holding single punch only opens PunchInOut, and every other case, including
	 * holding neither right, opens PunchInOutMultiple.
	 */
	public void loadRemoteClock(View view)
	{
		if (AppSecurity.hasPunchInOutAccess(dbHelper) && AppSecurity.hasPunchInOutMultipleAccess(dbHelper))
		{
			new PunchInOutDialog().create(this, view);
		}
		else if (AppSecurity.hasPunchInOutAccess(dbHelper))
		{
			Intent intent = new Intent(this, PunchInOut.class);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, PunchInOutMultiple.class);
			startActivity(intent);
		}
	}
    /**
     * Asks for confirmation before ending the session; only Yes changes any state.
     */
    public void logout() {
        new CustomAlertDialog(MainMenu.this, CustomAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("Log Out!")
                .showCancelButton(true)
                .setConfirmText("Yes")
                .setConfirmClickListener(new CustomAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                        // Clears the logged-in flag set in onCreate, then sets result code 2000
                        // for an activity that started this one for a result, before finishing.
                        dbHelper.setValue(SettingKey.LoggedIn, "false");

                        setResult(2000);
                        MainMenu.this.finish();
                    }
                })
                .setCancelText("No")
                .setCancelClickListener(new CustomAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog sDialog) {
                        // No only closes the dialog; the menu and the login flag stay as they are.
                        sDialog.cancel();
                    }
                })
                .show();
    }
	//========================================================================================================================
    //========================================================================================================================
}
