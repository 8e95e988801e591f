/*
 * Shows the tasks of one work package, chosen by the PO_ID extra, and opens capture, workforce,
 * attachment and edit screens for a single selected task, plus a new-task screen. onCreate reads
 * the reader type, scan mode and power level from settings and hides buttons that sync mode or the
 * user's access rules out. It then sets up one of three RFID reader kinds, and each one routes its
 * barcode and state events into notifyHandler. ReBind reloads the production, the task list and
 * the counts through the ten-entry filter list shared with TaskFilterDialog. It runs after a
 * refresh completes and whenever a child screen returns. A connected reader is stored in
 * sharedRespository so it can be reused later.
 */
package com.valtarex.workforce;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.lib.rfid.exception.ATRfidReaderException;
import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.MyPermissions;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.OnZebraEventListener;
import com.valtarex.adapters.ProductionTasksAdapter;
import com.valtarex.adapters.Utils;
import com.valtarex.apis.AppSecurity;
import com.valtarex.apis.Defaults;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.ProductionRepository;
import com.valtarex.db.ProjectRepository;
import com.valtarex.db.TaskRepository;
import com.valtarex.dialogs.MainMenuDialog;
import com.valtarex.dialogs.TaskFilterDialog;
import com.valtarex.models.InventoryModel;
import com.valtarex.models.RFBlaster;
import com.valtarex.models.TSLReader;
import com.valtarex.models.ZebraReader;
import com.valtarex.sync.Production;
import com.valtarex.sync.Project;
import com.valtarex.sync.Task;
import com.valtarex.sync.sharedRespository;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.uk.tsl.rfid.WeakHandler;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

import java.util.ArrayList;
import java.util.List;

public class CaptureWorkPackage extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback{

	private static final boolean D = false;
	/**
	 * Picks the reader branch everywhere: 5000 uses RFBlaster, 5001 uses TSLReader with an
	 * InventoryModel, 5002 uses ZebraReader; any other value sets up no reader at all.
	 */
	private int READER_TYPE;
	private boolean SCAN_MODE = true;
	/**
	 * Pushed to the reader each time displayReaderState finds it connected.
	 */
	private int PowerLevel;

	Button btnRefresh,btnCapture,btnWorkforce,btnAttach,btnNew,btnEdit,btnSearch;
	ListView lstTasks;
	TextView lblProject,lblWorkPackage,lblPending,lblTotal,lblClosed,lblMessage;
	ProductionTasksAdapter taskAdapter;
	String PO_ID,serverStatus;
	MainMenuDialog dashboardMenu;
	int ColorRed,ColorWhite,ColorGreen;
	View subLayout;

	RFBlaster mReader = null;
	TSLReader tslReader;
	private InventoryModel mModel;
	boolean _state = false;
	TaskFilterDialog options;
	ZebraReader zebraReader;
	AlertDialog pwDialog;

	/**
	 * Row ids of the tasks selected in the list, shared with ProductionTasksAdapter; every task
	 * button acts only when exactly one id is held.
	 */
	List<String> selections = new ArrayList<String>();  
	/**
	 * Ten filter values shared with TaskFilterDialog and the task query; empty until the first
	 * ReBind fills in defaults, which SetFilter then compares against.
	 */
	List<String> filter = new ArrayList<String>();
	Production _production;
	/**
	 * All three repositories share this one helper, built with the activity as context when the
	 * fields initialize.
	 */
	DatabaseHelper dbHelper = new DatabaseHelper(this);
	ProjectRepository projectRepo = new ProjectRepository(dbHelper);
	ProductionRepository productionRepo = new ProductionRepository(dbHelper);
	TaskRepository taskRepo = new TaskRepository(dbHelper);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_work_package);
		ExceptionHandler.Set(this);

		// Integer.valueOf throws if the stored setting is not numeric, while Boolean.valueOf
		// yields false for anything other than "true" in any case.
		READER_TYPE = Integer.valueOf(dbHelper.getValue(DatabaseHelper.SettingKey.RFIDReader));
		SCAN_MODE = Boolean.valueOf(dbHelper.getValue(DatabaseHelper.SettingKey.ScanMode));
		PowerLevel = Integer.valueOf(dbHelper.getValue(DatabaseHelper.SettingKey.PowerLevel));
		ColorRed = getResources().getColor(R.color.error_stroke_color);
		ColorWhite = getResources().getColor(R.color.white); 
		ColorGreen = getResources().getColor(R.color.greenyellow); 

		lblProject =  (TextView) findViewById(R.id.lblProject);
		lblWorkPackage =  (TextView) findViewById(R.id.lblWorkPackage);
		lblPending =  (TextView) findViewById(R.id.lblPending);
		lblTotal =  (TextView) findViewById(R.id.lblTotal);
		lblClosed =  (TextView) findViewById(R.id.lblClosed);
		lblMessage = (TextView) findViewById(R.id.lblMessage);

		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		btnCapture = (Button) findViewById(R.id.btnCapture);
		btnCapture.setOnClickListener(this);
		btnWorkforce = (Button) findViewById(R.id.btnWorkforce);
		btnWorkforce.setOnClickListener(this);
		btnAttach = (Button) findViewById(R.id.btnAttach);
		btnAttach.setOnClickListener(this);
		btnEdit  = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);
		btnNew = (Button) findViewById(R.id.btnNew);
		btnNew.setOnClickListener(this);
		btnSearch = (Button) findViewById(R.id.btnSearch);		
		btnSearch.setOnClickListener(this); 

		// With sync mode off, refresh and new-task stay hidden whatever the user's access.
		if(!Utils.GetSyncMode(dbHelper)){
			btnRefresh.setVisibility(View.GONE);
			btnNew.setVisibility(View.GONE);
		}
		
		if(!AppSecurity.hasUpdateTaskQuantityAccess(dbHelper))btnCapture.setVisibility(View.GONE);
		if(!AppSecurity.hasMembersAccess(dbHelper))btnWorkforce.setVisibility(View.GONE);
		if(!AppSecurity.hasAttachmentAccess(dbHelper))btnAttach.setVisibility(View.GONE);	
		if(!AppSecurity.hasAddTaskAccess(dbHelper))btnNew.setVisibility(View.GONE);
										
		lstTasks = (ListView) findViewById(R.id.lstTasks);
		
		// A shared RFBlaster is reused with its reader recreated, otherwise a new one is built;
		// the handler is attached before displayReaderState so its events reach this activity.
		if (READER_TYPE == 5000) {
			mReader = sharedRespository.RFBlasterDevice;
			if (mReader == null) mReader = new RFBlaster(this);
			else mReader.createReader();
			mReader.setHandler(mGenericModelHandler);
            mReader.mPowerRange = mReader.getReader().getPowerGainRange();
			displayReaderState();
		} else if (READER_TYPE == 5001) {
			// Reuse the shared TSL reader only if its commander is still usable
			AsciiCommander commander = null;
			if (sharedRespository.TSLDevice != null) {
				commander = sharedRespository.TSLDevice.getCommander();
				// isConnected is called only as a probe; any exception marks the stored commander
				// unusable, so a fresh TSLReader is created instead.
				try { commander.isConnected(); } catch (Exception ex) { commander = null; }
			}
			if (commander == null) tslReader = new TSLReader(this, false);
			else {
				tslReader = sharedRespository.TSLDevice;
				tslReader.changeContext(this);
			}
			// Responders are added to whichever commander is now in use; onDestroy clears them
			// again.
			commander = tslReader.getCommander();
			commander.addResponder(new LoggerResponder());
			commander.addSynchronousResponder();
			mModel = new InventoryModel();
			mModel.setCommander(tslReader.getCommander());
			mModel.setHandler(mGenericModelHandler);
		} else if (READER_TYPE == 5002) {
			zebraReader = new ZebraReader(this);
			// Zebra events arrive through the static Application.mEventListener, so assigning it
			// here points them at this instance's notifyHandler.
			Application.mEventListener = mEventListener;
			displayReaderState();
		}

		// Without extras PO_ID stays null and ReBind never runs, leaving the list empty.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			PO_ID =extras.getString("PO_ID");
			_production = productionRepo.SelectByRowId(PO_ID);
			Project _project = projectRepo.SelectByRowId(dbHelper.getValue(DatabaseHelper.SettingKey.Project));
			lblProject.setText(_project.ProjectName + " ( # " + _project.ProjectId .replace("ï¿½", "").replace("ï¿½", "") + " ) ");
			lblWorkPackage.setText(_production.ProductionName + " ( # " + _production.ProductionId.replace("ï¿½", "").replace("ï¿½", "") + " ) ");
			// The stored task selection is reset to "-1" before the first bind.
			dbHelper.setValue(DatabaseHelper.SettingKey.sTask, "-1");
			ReBind();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish(); 
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		// Only the TSL setup needs pausing: the model is disabled and the state receiver
		// unregistered, mirrored in onResume.
		if (READER_TYPE == 5001) {
			mModel.setEnabled(false);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommanderMessageReceiver);
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume(); 
		if (READER_TYPE == 5001) {
			mModel.setEnabled(true);
			// Each commander state broadcast toasts its reason and refreshes the reader state
			// shown in the title.
			LocalBroadcastManager.getInstance(this).registerReceiver(mCommanderMessageReceiver,new IntentFilter("TSLAsciiCommanderStateChangedNotification"));
			displayReaderState();
		}
	}
	
	@Override
	public void onDestroy() {
		// Each reader kind is released in its own way before the activity is torn down.
		if (READER_TYPE == 5001) {
			tslReader.getCommander().clearResponders();
		} else if (READER_TYPE == 5000) {
			if (mReader != null) mReader.destroyReader();
		} else if (READER_TYPE == 5002) {
			if (zebraReader != null) zebraReader.removeListener();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnRefresh){
			// Runs Defaults with code 3003 for this work package; when it reports back through
			// dClickListener the selection is cleared and the list rebound.
			new Defaults(this,3003,dClickListener).execute(PO_ID);
		}else if(v.getId() == R.id.btnCapture){
			// Capture needs one selected task that is not "Closed" and has a UOM; request code 2
			// makes onActivityResult rebind on return.
			if(selections.size() == 1){
				Task sTask = taskRepo.SelectByRowId(selections.get(0));
				if(sTask.mStatusName.equals("Closed")){
					Utils.showMessage(this, "Cannot Capture","Task is closed!");
					return;
				}
				if(sTask.UOMId == null){
					Utils.showMessage(this, "Cannot Capture","No Uom is defined!");
					return;
				}				
				Intent sIntent = new Intent(this,CaptureTask.class);
				sIntent.putExtra("PO_ID", PO_ID);
				sIntent.putExtra("TK_ID", selections.get(0));
				startActivityForResult(sIntent,2);
			}
		}else if(v.getId() == R.id.btnWorkforce){
			// Allocating people is refused for a closed task, checked the same way as capture.
			if(selections.size() == 1){
				Task sTask = taskRepo.SelectByRowId(selections.get(0));
				if(sTask.mStatusName.equals("Closed")){
					Utils.showMessage(this, "Cannot Allocate","Task is closed!");
					return;
				}			
				Intent sIntent = new Intent(this,AssignedPeople.class);
				sIntent.putExtra("PO_ID", PO_ID);
				sIntent.putExtra("TK_ID", selections.get(0));
				startActivityForResult(sIntent,2);
			}
		}else if(v.getId() == R.id.btnAttach){
			if(selections.size() == 1){
				Task sTask = taskRepo.SelectByRowId(selections.get(0));
				if(sTask.mStatusName.equals("Closed")){
					Utils.showMessage(this, "Cannot Attach","Task is closed!");
					return;
				}	
				// Started without a result, so returning from attachments does not rebind the
				// list.
				Intent sIntent = new Intent(this,AttachmentView.class);
				sIntent.putExtra("ROW_ID", selections.get(0));
				sIntent.putExtra("TABLE_NAME", "Pr_Task_Attachement");
				startActivity(sIntent);
			}
		} else if (v.getId() == R.id.btnEdit) {
			if (selections.size() == 1) {
				Intent sIntent = new Intent(this, NewTask.class);
				// CODE_TYPE 14 with a TK_ID opens NewTask for editing; the new-task branch below
				// uses 13 and passes no TK_ID.
				sIntent.putExtra("CODE_TYPE", 14);
				sIntent.putExtra("PO_ID", PO_ID);
				sIntent.putExtra("TK_ID", selections.get(0));
				startActivityForResult(sIntent, 2);
			}
		} else if (v.getId() == R.id.btnNew) {
			// Access is checked again on click, even though onCreate already hides the button
			// without it.
			if(!AppSecurity.hasAddTaskAccess(dbHelper)){
				Utils.ShowToast(this, getString(R.string.InvalidAccess));
				return;
			}
			Intent sIntent = new Intent(this, NewTask.class);
			sIntent.putExtra("CODE_TYPE", 13);
			sIntent.putExtra("PO_ID", PO_ID);
			startActivityForResult(sIntent, 2);			
		}else if(v.getId() == R.id.btnSearch){
			// Stops a second filter dialog opening while one is already showing.
			if (options != null) {
				if (options.dialog.isShowing())
					return;
			}
			options = new TaskFilterDialog(this, PO_ID, filter, mClickListener);
			options.create();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == MyPermissions.CAMERA_REQUEST) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0	&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The camera scan starts only when a filter dialog exists; its result comes back
				// through onActivityResult into options.SetResult.
				if (options != null) {
					new IntentIntegrator(this).initiateScan();
				}
			} else {
				Utils.ShowToast(this, "Camera access denied"); 
			}
		} 
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Scanner results are told apart by the integrator's request code; any other code, such as
		// the 2 used for every child screen, reloads the list.
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (result != null) {
				String contents = result.getContents();
				if (contents != null) {
					if (options != null) options.SetResult(contents);
				}
 			} else {
 				Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT).show();
 			}
		} else {
			ReBind();
		}
	}
	
	/**
	 * Dispatches reader events by code: 2 carries a barcode string, 4000 reloads the list, 3
	 * toasts a message and refreshes the reader state; other codes are ignored, and any exception
	 * thrown while handling is swallowed.
	 */
	void notifyHandler(int what,Object obj){
		try{
			switch(what){
			case 2:
				String barcode = (String) obj;
				// Prefixes decide the route: "ER:" and "Battery:" messages are dropped, "BC:" is
				// stripped, so "BC:12345" gives "12345", and passed on only while the dialog is
				// showing.
				if(barcode.startsWith("ER:")){
					return;
				}else if(barcode.startsWith("Battery:")){
					int percent = Integer.valueOf(barcode.substring(barcode.indexOf(":") + 1));
					return;
				}else if(barcode.startsWith("BC:")){
					barcode = barcode.substring(3);
					if (options != null && options.dialog.isShowing()) {
						options.selectedControl = 3;
						options.SetResult(barcode);
					}			
					return;
				}			
				if(barcode.startsWith("Inventory")){
					return;
				}		
				// Any other non-"Inventory" value is upper-cased, so "abc123" reaches the dialog
				// as "ABC123", and is written into control 3.
				barcode = barcode.toUpperCase();
				options.selectedControl = 3;
				options.SetResult(barcode);
				break;				
				
			case 4000:
				ReBind();
				break;
				
			case 3:
				Toast.makeText(this, (String) obj, Toast.LENGTH_SHORT).show();
				displayReaderState();
	            break;					
			}
		}catch(Exception ex){
			// Errors while handling reader events are ignored
		}
	}

	/**
	 * Forwards each message's what and obj to notifyHandler; both the RFBlaster and the
	 * InventoryModel are given this handler.
	 */
	private final WeakHandler<CaptureWorkPackage> mGenericModelHandler = new WeakHandler<CaptureWorkPackage>(this) {
		public void handleMessage(Message msg, CaptureWorkPackage target) {
			notifyHandler(msg.what,msg.obj);
		}
	};
	
	/**
	 * Sets the title to the device name or "Disconnected" and pushes power and mode to a connected
	 * reader; for 5002 the power and mode are pushed whether connected or not.
	 */
	private void displayReaderState() {
		String title = "";
		Boolean isDeviceConnected = false;
		
		if (READER_TYPE == 5000) {
			title = "Reader: " + ((mReader.IsConnected) ? mReader.getReader().getAddress(): "Disconnected");
			isDeviceConnected = mReader.IsConnected; 
			if (isDeviceConnected) {
				try {
					mReader.getReader().setUseKeyAction(true);
					mReader.getReader().setContinuousMode(false); 
					mReader.setPowerGain(PowerLevel);
					mReader.ChangeMode(true);
				} catch (ATRfidReaderException e) {
					e.printStackTrace();
				}
			} 
		} else if (READER_TYPE == 5001) {
			title = "Reader: " + ((tslReader.getCommander().isConnected()) ? tslReader.getCommander().getConnectedDeviceName() : "Disconnected");
			isDeviceConnected = tslReader.getCommander().isConnected(); 
			if (isDeviceConnected) {
				mModel.getCommand().setOutputPower(PowerLevel);
				mModel.updateConfiguration();
			}
		} else if (READER_TYPE == 5002) {
			isDeviceConnected = false;
			title = "Reader: " + "Zebra";
			if (Application.mConnectedReader != null)  
				if (Application.mConnectedReader.isConnected()) isDeviceConnected = true;
			zebraReader.updatePowerSetting(PowerLevel);
			zebraReader.ChangeMode(true);
		}
		
		setTitle(title);
		// Only a connected reader is saved, but both shared fields are written, so a field this
		// reader kind never assigned is set to null.
		if (isDeviceConnected) {
			sharedRespository.RFBlasterDevice = mReader;
			sharedRespository.TSLDevice  = tslReader;
		} 
	}	
	
	private BroadcastReceiver mCommanderMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String notice = intent.getStringExtra("reason_key");
			Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			displayReaderState();
		}
	};	
	
	private OnZebraEventListener mEventListener = new OnZebraEventListener() {
        public void handleMessage(int msgId, String sValue) {
        	notifyHandler(msgId,sValue);
        }
	};

	/**
	 * Receives the completion of the refresh started with code 3003.
	 */
	OnHandleClickListener dClickListener =new OnHandleClickListener(){
		public void handleItem(int type, List<String> result){
			if(type == 3003){
				selections.clear();
				ReBind();					
			}
		}		
	};	
	
	/**
	 * Handles results from the filter dialog and the task list: 1060 applies a filter, 1059 opens
	 * ProductivityStatus and 1066 opens AssignedManagers, each for the task id in result[0].
	 */
	OnHandleClickListener mClickListener =new OnHandleClickListener(){
		public void handleItem(int type, List<String> result){
			if(type == 1060){						
				selections.clear();
				// The ten entries are copied only once ReBind has filled the list, since setting
				// an index on an empty list would fail.
				if (filter.size() != 0) {
					filter.set(0, result.get(0));
					filter.set(1, result.get(1));
					filter.set(2, result.get(2));
					filter.set(3, result.get(3));
					filter.set(4, result.get(4));
					filter.set(5, result.get(5));
					filter.set(6, result.get(6));
					filter.set(7, result.get(7));
					filter.set(8, result.get(8));
					filter.set(9, result.get(9));
				}
				ReBind();					
			}else if(type == 1059){	
				 Intent sIntent = new Intent(CaptureWorkPackage.this, ProductivityStatus.class);
				 sIntent.putExtra("STATE_TYPE", String.valueOf(3003));
				 sIntent.putExtra("PO_ID", PO_ID);
				 sIntent.putExtra("TK_ID", result.get(0));
				 startActivityForResult(sIntent,2);
			}else if(type == 1066){	
				 Intent sIntent = new Intent(CaptureWorkPackage.this, AssignedManagers.class);
				 sIntent.putExtra("VIEW_ID", result.get(0));
				 sIntent.putExtra("VIEW", "Task");
				 startActivityForResult(sIntent,2);
			}
		}		
	};		
	 
	/**
	 * Reloads the production header first, then queries tasks with the current filter and
	 * selection, then updates the counts and the search button colour.
	 */
	void ReBind(){	
		_production = productionRepo.SelectByRowId(PO_ID); 
		lblWorkPackage.setText(_production.ProductionName + " ( # " + _production.ProductionId.replace("ï¿½", "").replace("ï¿½", "") + " ) ");
		
		// Defaults are added only once, so a filter applied through the dialog survives later
		// rebinds.
		if(filter.size() == 0){
			filter.add("");
			filter.add("All");
			filter.add("All");
			filter.add("");
			filter.add("false");
			filter.add("");
			filter.add("");
			filter.add("");
			filter.add("");
			filter.add("All");
		}
		
		taskAdapter = new ProductionTasksAdapter(CaptureWorkPackage.this,taskRepo.SelectByProductionRowId(PO_ID,filter),0,selections,mClickListener);
		lstTasks.setAdapter(taskAdapter);
		// The counts are read in the order total, pending, closed.
		List<String> sCount = taskRepo.SelectCount(PO_ID);
		lblTotal.setText(sCount.get(0));
		lblPending.setText(sCount.get(1));
		lblClosed.setText(sCount.get(2));	
		
		SetFilter();
	}
	
	/**
	 * Colours the search button white when all ten entries equal the defaults set in ReBind, and
	 * yellow when any differs; for example entry 4 set to "true" turns it yellow.
	 */
	void SetFilter(){
		if( filter.get(0).equals("") &&
			filter.get(1).equals("All") && 
			filter.get(2).equals("All") && 
			filter.get(3).equals("") && 
			filter.get(4).equals("false") && 
			filter.get(5).equals("") && 
			filter.get(6).equals("") && 
			filter.get(7).equals("") &&
			filter.get(8).equals("")  &&
                filter.get(9).equals("All")) {
			btnSearch.setTextColor(getResources().getColor(R.color.white));
		} else {
			btnSearch.setTextColor(getResources().getColor(R.color.yellow));
		} 
	}
}
