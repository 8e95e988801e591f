/*
 * Shows the current project's work packages and a collapsible project tree, reading and writing
 * local data through repositories that share one DatabaseHelper. onCreate reads the stored
 * settings, wires the buttons, hides the ones the user's access rights do not allow, and attaches
 * one of three RFID reader wrappers chosen by the stored reader type. Reader events go through
 * notifyHandler, which passes scanned text into the open filter dialog. The selected project row
 * id and status filter are kept in settings: SetProject stores them, and ReBind reloads the list
 * and its counts from them. The project tree is built by a background task that fills four
 * parallel lists, and integer-coded callbacks from dialogs and adapters drive refreshes, filtering
 * and navigation.
 */
package com.valtarex.workforce;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.lib.rfid.exception.ATRfidReaderException;
import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.OnZebraEventListener;
import com.valtarex.adapters.ProjectContactsAdapter;
import com.valtarex.adapters.ProjectSpinnerAdapter;
import com.valtarex.adapters.StatusSpinnerAdapter;
import com.valtarex.adapters.Utils;
import com.valtarex.adapters.WorkPackageAdapter;
import com.valtarex.alertdialog.CustomAlertDialog;
import com.valtarex.apis.AppSecurity;
import com.valtarex.apis.Defaults;
import com.valtarex.db.AssignedPersonRepository;
import com.valtarex.db.AttachmentRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.db.ImageRepository;
import com.valtarex.db.ProductionRepository;
import com.valtarex.db.ProjectContactRepository;
import com.valtarex.db.ProjectRepository;
import com.valtarex.db.StatusRepository;
import com.valtarex.db.TaskRepository;
import com.valtarex.db.TitleRepository;
import com.valtarex.db.UpdatesRepository;
import com.valtarex.db.inv_LocationRepository;
import com.valtarex.dialogs.MainMenuDialog;
import com.valtarex.dialogs.ProductionFilterDialog;
import com.valtarex.models.InventoryModel;
import com.valtarex.models.RFBlaster;
import com.valtarex.models.TSLReader;
import com.valtarex.models.ZebraReader;
import com.valtarex.sync.AssetImage;
import com.valtarex.sync.Project;
import com.valtarex.sync.ProjectContact;
import com.valtarex.sync.TypeStatus;
import com.valtarex.sync.sharedRespository;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.uk.tsl.rfid.WeakHandler;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.ProjectTreeAdapter;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

/**
 * Implements View.OnClickListener so that a single onClick dispatches every button on this screen
 * and in the options dialog by view id. It also takes the result of the camera permission request.
 */
public class ProductivityNew extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Loaded in onCreate to colour the online or offline banner.
	 */
	int ColorOrange, ColorGreen;
	/**
	 * Set to 2 after the 3001 project refresh.
	 */
	int selectedControl = 0;
	/**
	 * Row ids of the work packages chosen in the list. WorkPackageAdapter receives this same list,
	 * and Tasks, Attach and Edit act only when it holds exactly one id.
	 */
	List<String> selections = new ArrayList<>();
	/**
	 * Ten-slot filter passed to ProductionRepository.SelectByProjectId and to
	 * ProductionFilterDialog. It is filled with defaults on the first ReBind, and SetFilter
	 * compares it against those defaults.
	 */
	List<String> filter = new ArrayList<>();
	/**
	 * True while the project tree panel is shown instead of the work package list.
	 */
	boolean _expandState = false;

	/**
	 * Created with the activity as context at field initialisation, and every repository below
	 * shares it.
	 */
	DatabaseHelper dbHelper = new DatabaseHelper(this);
	ProjectRepository projectRepo = new ProjectRepository(dbHelper);
	StatusRepository statusRepo = new StatusRepository(dbHelper);
	ProductionRepository productionRepo = new ProductionRepository(dbHelper);
	TaskRepository taskRepo = new TaskRepository(dbHelper);
	AttachmentRepository attachRepo = new AttachmentRepository(dbHelper);
	ImageRepository imageRepo = new ImageRepository(dbHelper);
	TitleRepository titleRepo = new TitleRepository(dbHelper);
	ProjectContactRepository contactRepo = new ProjectContactRepository(dbHelper);
	AssignedPersonRepository personRepo = new AssignedPersonRepository(dbHelper);
	UpdatesRepository updateRepo = new UpdatesRepository(dbHelper);
	inv_LocationRepository locationRepo = new inv_LocationRepository(dbHelper);

	private InventoryModel mModel;
	private static final boolean D = false;
	/**
	 * Branch key for every reader-related method: 5000 selects RFBlaster, 5001 the TSL commander
	 * and 5002 Zebra. Any other value attaches no reader.
	 */
	private int READER_TYPE;
	RFBlaster mReader = null;
	ZebraReader zebraReader;
	TSLReader tslReader;
	private boolean SCAN_MODE = true;
	/**
	 * Applied to the reader in displayReaderState whenever a connected reader is found.
	 */
	private int PowerLevel;

	/**
	 * View type showing only the message label
	 */
	public static final int VIEW_NONE = 0;
	/**
	 * View type indicating that the project panel is active
	 */
	public static final int VIEW_PROJECTS = 1;
	/**
	 * View type indicating that the WorkPackages panel is active
	 */
	public static final int VIEW_WORK_PACKAGES = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_productivity_new);

		ExceptionHandler.Set(this);

		// **************** Settings Variables *************************** //

		READER_TYPE = Integer.valueOf(dbHelper.getValue(SettingKey.RFIDReader));
		SCAN_MODE = Boolean.valueOf(dbHelper.getValue(SettingKey.ScanMode));
		// Integer.valueOf throws NumberFormatException on a null or non-numeric value, so the
		// RFIDReader and PowerLevel settings must hold numbers before this activity starts.
		PowerLevel = Integer.valueOf(dbHelper.getValue(SettingKey.PowerLevel));

		ColorOrange = getResources().getColor(R.color.orange);
		ColorGreen = getResources().getColor(R.color.greenyellow);

		// Only drives the banner text and colour; the other checks call Utils.GetSyncMode
		// directly.
		boolean syncMode = Boolean.valueOf(dbHelper.getValue(SettingKey.SyncMode));

		lblCommunicationMode = (TextView) findViewById(R.id.lblCommunicationMode);
		lblProject = (TextView) findViewById(R.id.lblProject);
		lblPending = (TextView) findViewById(R.id.lblPending);
		lblTotal = (TextView) findViewById(R.id.lblTotal);
		lblClosed = (TextView) findViewById(R.id.lblClosed);
		lblMessage = (TextView) findViewById(R.id.lblMessage);

		spViewBy = (Spinner) findViewById(R.id.spViewBy);

		treeProject = (TreeViewList) findViewById(R.id.treeProject);
		lstWorkPackages = (ListView) findViewById(R.id.lstWorkPackages);

		layoutCommunicationMode = (LinearLayout) findViewById(R.id.layoutCommunicationMode);
		layoutTitle = (LinearLayout) findViewById(R.id.layoutTitle);
		layoutTitle.setOnClickListener(this);

		layoutProjects = (LinearLayout) findViewById(R.id.layoutProjects);
		layoutWorkPackages = (LinearLayout) findViewById(R.id.layoutWorkPackages);

		btnExpand = (Button) findViewById(R.id.btnExpand);
		btnExpand.setOnClickListener(this);
		btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(this);
		btnRefreshProjects = (Button) findViewById(R.id.btnRefreshProjects);
		btnRefreshProjects.setOnClickListener(this);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		btnTasks = (Button) findViewById(R.id.btnTasks);
		btnTasks.setOnClickListener(this);
		btnAttach = (Button) findViewById(R.id.btnAttach);
		btnAttach.setOnClickListener(this);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);
		btnNew = (Button) findViewById(R.id.btnNew);
		btnNew.setOnClickListener(this);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		// Refreshing and adding work packages both go through the server, so offline mode hides
		// those buttons.
		if (!Utils.GetSyncMode(dbHelper)) {
			btnRefresh.setVisibility(View.GONE);
			btnNew.setVisibility(View.GONE);
		}

		if (!AppSecurity.hasAttachmentAccess(dbHelper))
			btnAttach.setVisibility(View.GONE);

		if (!AppSecurity.hasUpdateWorkPackageAccess(dbHelper))
			btnEdit.setVisibility(View.GONE);

		// New needs all three rights, and onClick checks the same three again before opening the
		// screen.
		if (!AppSecurity.hasAddWorkPackageAccess(dbHelper) || !AppSecurity.hasCSIsAccess(dbHelper) || !AppSecurity.hasWorkPackageIDAccess(dbHelper))
			btnNew.setVisibility(View.GONE);

		if (syncMode) {
			lblCommunicationMode.setText("You are in Online Mode");
			layoutCommunicationMode.setBackgroundColor(ColorGreen);
		} else {
			lblCommunicationMode.setText("You are in Offline Mode");
			layoutCommunicationMode.setBackgroundColor(ColorOrange);
		}

		// Reuses the RFBlaster shared by an earlier screen and recreates its reader, or builds a
		// new one. The power range is read from the reader before displayReaderState applies
		// PowerLevel.
		if (READER_TYPE == 5000) {
			mReader = sharedRespository.RFBlasterDevice;
			if (mReader == null)
				mReader = new RFBlaster(ProductivityNew.this);
			else mReader.createReader();
			mReader.setHandler(mGenericModelHandler);
			mReader.mPowerRange = mReader.getReader().getPowerGainRange();
			displayReaderState();
		} else if (READER_TYPE == 5001) {
			AsciiCommander commander = null;
			// The shared TSL commander is reused only if isConnected() returns without throwing.
			// Otherwise a new TSLReader is created, so a stale commander is never kept.
			if (sharedRespository.TSLDevice != null) {
				commander = sharedRespository.TSLDevice.getCommander();
				try {
					commander.isConnected();
				} catch (Exception e) {
					commander = null;
				}
			}
			if (commander == null) {
				tslReader = new TSLReader(ProductivityNew.this, false);
			} else {
				tslReader = sharedRespository.TSLDevice;
				tslReader.changeContext(this);
			}
			commander = tslReader.getCommander();
			// Responders are added on each onCreate and cleared in onDestroy, so they do not pile
			// up when the commander is shared.
			commander.addResponder(new LoggerResponder());
			commander.addSynchronousResponder();

			// The inventory model sends its reader messages to mGenericModelHandler, and it is
			// enabled and disabled in onResume and onPause.
			mModel = new InventoryModel();
			mModel.setCommander(tslReader.getCommander());
			mModel.setHandler(mGenericModelHandler);
		} else if (READER_TYPE == 5002) {
			zebraReader = new ZebraReader(this);
			// Zebra events arrive through this static listener slot, which routes them to
			// notifyHandler.
			Application.mEventListener = mEventListener;
			displayReaderState();
		}

		// Starts on the work package panel, with the tree collapsed.
		Expand(false);

		if (!Utils.GetSyncMode(dbHelper)) {
			btnNew.setVisibility(View.GONE);
		}

		String status = dbHelper.getValue(SettingKey.ProjectStatus);
		// A missing stored status keeps the field default of "1".
		pStatus = (status == null) ? pStatus : status;
		String prjID = dbHelper.getValue(SettingKey.Project);
		// Online, Defaults with code 3001 loads projects and finishes in dClickListener. Offline
		// with no projects, only a toast is shown; with stored projects the 3001 handler opens
		// the tree to pick one.
		if (prjID == null || projectRepo.SelectAll().size() == 0) {
			if (Utils.GetSyncMode(dbHelper))
				new Defaults(ProductivityNew.this, 3001, dClickListener).execute();
			else if (projectRepo.SelectAll().size() == 0) {
				Utils.ShowToast(ProductivityNew.this, "Please update the defaults first");
			} else {
				dClickListener.handleItem(3001, null);
			}
		} else {
			// The tree is built asynchronously, while SetProject loads the work packages
			// immediately on the UI thread.
			BindListBoxes();
			new BuildProjectTree().execute();
			SetProject(projectRepo.SelectByRowId(prjID));
		}
	}

	/**
	 * Paired with onResume: the TSL model is disabled and the state receiver is unregistered here,
	 * then both are restored on resume.
	 */
	public synchronized void onPause() {
		super.onPause();
		if (READER_TYPE == 5001) {
			mModel.setEnabled(false);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommanderMessageReceiver);
		}
	}

	/**
	 * For Zebra a new ZebraReader is created and the listener is re-registered on every resume,
	 * then the title is refreshed.
	 */
	public synchronized void onResume() {
		super.onResume();
		if (READER_TYPE == 5001) {
			mModel.setEnabled(true);
			LocalBroadcastManager.getInstance(this).registerReceiver(mCommanderMessageReceiver, new IntentFilter("TSLAsciiCommanderStateChangedNotification"));
			displayReaderState();
		} else if (READER_TYPE == 5000) {
			// The RFBlaster handler is restored only for a connected reader.
			if (mReader.IsConnected)
				mReader.setHandler(mGenericModelHandler);
		} else if (READER_TYPE == 5002) {
			zebraReader = new ZebraReader(ProductivityNew.this);
			Application.mEventListener = mEventListener;
			displayReaderState();
		}
	}

	/**
	 * Releases the reader for the current type before the activity is torn down.
	 */
	public void onDestroy() {
		if (READER_TYPE == 5001)
			tslReader.getCommander().clearResponders();
		else if (READER_TYPE == 5000) {
			if (mReader != null)
				mReader.destroyReader();
		} else if (READER_TYPE == 5002) {
			if (zebraReader != null)
				zebraReader.removeListener();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Request code matched in onRequestPermissionsResult to start a barcode scan.
	 */
	private static final int IC_SCAN_BARCODE = 100;

	/**
	 * Kept as a field so the option handlers below can dismiss the dialog that raised them.
	 */
	MainMenuDialog dashboardMenu;

	public void onClick(View v) {
		if (v.getId() == R.id.layoutTitle || v.getId() == R.id.btnExpand) {
			// Toggles between the two panels. On opening the tree, it collapses all nodes and
			// reselects the stored project. manager stays null until the first tree build
			// completes, so that step is skipped before then.
			if (_expandState) {
				Expand(false);
				SetView(VIEW_WORK_PACKAGES);
			} else {
				Expand(true);
				SetView(VIEW_PROJECTS);
				if (manager != null) {
					manager.collapseChildren(null);
					sharedRespository.FieldId = dbHelper.getValue(SettingKey.Project);
					treeAdapter.SetSelected(ProductivityNew.this);
				}
			}
		} else if (v.getId() == R.id.btnOptions) {
			// Each option button is routed back to this same onClick.
			dashboardMenu = new MainMenuDialog(ProductivityNew.this, R.layout.dialog_productivity_options);

			Button btnProjectManagers = dashboardMenu.findViewById(R.id.btnProjectManagers);
			btnProjectManagers.setOnClickListener(this);
			Button btnProjectImages = dashboardMenu.findViewById(R.id.btnProjectImages);
			btnProjectImages.setOnClickListener(this);
			Button btnProjectContacts = dashboardMenu.findViewById(R.id.btnProjectContacts);
			btnProjectContacts.setOnClickListener(this);
			Button btnProjectAttachments = dashboardMenu.findViewById(R.id.btnProjectAttachments);
			btnProjectAttachments.setOnClickListener(this);
		} else if (v.getId() == R.id.btnProjectManagers) {
			dashboardMenu.dismiss();
			if (!AppSecurity.hasManagerAccess(dbHelper)) {
				Utils.ShowToast(ProductivityNew.this, getString(R.string.InvalidAccess));
				return;
			}
			String prjID = dbHelper.getValue(SettingKey.Project);
			if (prjID != null) {
				Intent intent = new Intent(ProductivityNew.this, AssignedManagers.class);
				intent.putExtra("VIEW_ID", prjID);
				intent.putExtra("VIEW", "Project");
				startActivity(intent);
			}
		} else if (v.getId() == R.id.btnProjectImages) {
			dashboardMenu.dismiss();
			String prjID = dbHelper.getValue(SettingKey.Project);
			if (prjID == null) {
				Utils.ShowToast(ProductivityNew.this, "No Images found");
				return;
			} else {
				List<AssetImage> images = imageRepo.SelectByAssetId(prjID);
				// FlipImage opens with no extras and only when the project has images; otherwise
				// the tap does nothing.
				if (images != null && images.size() > 0) {
					Intent intent = new Intent(ProductivityNew.this, FlipImage.class);
					startActivity(intent);
				}
			}
		} else if (v.getId() == R.id.btnProjectContacts) {
			dashboardMenu.dismiss();
			if (!AppSecurity.hasContactAccess(dbHelper)) {
				Utils.ShowToast(ProductivityNew.this, getString(R.string.InvalidAccess));
				return;
			}
			String prjID = dbHelper.getValue(SettingKey.Project);
			// The intent is sent even when no project is stored, in which case ROW_ID is null.
			Intent intent = new Intent(ProductivityNew.this, ProjectContacts.class);
			intent.putExtra("ROW_ID", prjID);
			startActivity(intent);
		} else if (v.getId() == R.id.btnProjectAttachments) {
			dashboardMenu.dismiss();
			if (!AppSecurity.hasAttachmentAccess(dbHelper)) {
				Utils.ShowToast(ProductivityNew.this, getString(R.string.InvalidAccess));
				return;
			}
			String prjID = dbHelper.getValue(SettingKey.Project);
			if (prjID != null) {
				Intent intent = new Intent(ProductivityNew.this, AttachmentView.class);
				intent.putExtra("ROW_ID", prjID);
				intent.putExtra("TABLE_NAME", "Pr_Project_Attachement");
				startActivity(intent);
			}
		} else if (v.getId() == R.id.btnRefreshProjects) {
			// Code 3001 reloads projects and 3002 reloads work packages; both finish in
			// dClickListener.
			new Defaults(ProductivityNew.this, 3001, dClickListener).execute();
		} else if (v.getId() == R.id.btnRefresh) {
			new Defaults(ProductivityNew.this, 3002, dClickListener).execute();
		} else if (v.getId() == R.id.btnTasks) {
			if (selections.size() == 1) {
				Intent intent = new Intent(ProductivityNew.this, CaptureWorkPackage.class);
				intent.putExtra("PO_ID", selections.get(0));
				// Request code 2 does not equal the scanner's request code, so onActivityResult
				// calls ReBind when this screen returns.
				startActivityForResult(intent, 2);
			}
		} else if (v.getId() == R.id.btnAttach) {
			if (selections.size() == 1) {
				// Checks the stored status name before opening attachments.
				if (productionRepo.SelectByRowId(selections.get(0)).mStatusName.equals("Closed")) {
					Utils.showMessage(ProductivityNew.this, "Cannot Attach", "Work package is closed!");
					return;
				}
				Intent intent = new Intent(ProductivityNew.this, AttachmentView.class);
				intent.putExtra("ROW_ID", selections.get(0));
				intent.putExtra("TABLE_NAME", "Pr_Production_Attachement");
				startActivity(intent);
			}
		} else if (v.getId() == R.id.btnEdit) {
			if (selections.size() == 1) {
				Intent intent = new Intent(ProductivityNew.this, NewProduction.class);
				// Edit opens NewProduction with CODE_TYPE 2 and the row id, whereas New opens it
				// with no extras.
				intent.putExtra("CODE_TYPE", 2);
				intent.putExtra("PO_ID", selections.get(0));
				startActivityForResult(intent, 2);
			}
		} else if (v.getId() == R.id.btnNew) {
			if (!AppSecurity.hasAddWorkPackageAccess(dbHelper) || !AppSecurity.hasCSIsAccess(dbHelper) || !AppSecurity.hasWorkPackageIDAccess(dbHelper)) {
				Utils.ShowToast(ProductivityNew.this, getString(R.string.InvalidAccess));
				return;
			}
			String prjID = dbHelper.getValue(SettingKey.Project);
			if (prjID != null) {
				Intent intent = new Intent(ProductivityNew.this, NewProduction.class);
				startActivityForResult(intent, 2);
			}
		} else if (v.getId() == R.id.btnSearch) {
			String prjID = dbHelper.getValue(SettingKey.Project);
			if (prjID != null) {
				// Prevents a second filter dialog while one is already on screen.
				if (options != null)
					if (options.dialog.isShowing())
						return;
				options = new ProductionFilterDialog(ProductivityNew.this, prjID, filter, mClickListener);
				options.create();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == IC_SCAN_BARCODE)
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (options != null)
					new IntentIntegrator(ProductivityNew.this).initiateScan();
			} else
				Utils.ShowToast(ProductivityNew.this, "Camera access denied");
	}

	/********************
	 * Broadcaster
	 **************************/
	private BroadcastReceiver mCommanderMessageReceiver = new BroadcastReceiver() {
		// Receives TSL commander state changes while resumed, shows the reason text and refreshes
		// the title.
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, intent.getStringExtra("reason_key"), Toast.LENGTH_SHORT).show();
			displayReaderState();
		}
	};
	private OnZebraEventListener mEventListener = new OnZebraEventListener() {
		public void handleMessage(int what, String msg) {
			notifyHandler(what, msg);
		}
	};
	/**
	 * Holds the activity through a WeakHandler and forwards every message's what and obj to
	 * notifyHandler.
	 */
	private final WeakHandler<ProductivityNew> mGenericModelHandler = new WeakHandler<ProductivityNew>(this) {
		@Override
		public void handleMessage(Message msg, ProductivityNew activity) {
			notifyHandler(msg.what, msg.obj);
		}
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than a barcode scan reloads the work package list. A scan result is
		// written into the filter dialog when it returned content.
		if (requestCode != IntentIntegrator.REQUEST_CODE)
			ReBind();
		else {
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (scanResult != null) {
				String code = scanResult.getContents();

				if (code != null) {
					if (options != null)
						options.SetResult(code);
				}
			} else {
				Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*********************** Handles messages from the reader models ************************/
	void notifyHandler(int msg, Object obj) {
		// Dispatches reader and model messages: 4000 reloads the list, 2 carries reader text and 3
		// carries a status message. Each case catches and ignores its exceptions, so a failure
		// leaves the screen unchanged.
		switch (msg) {
			case 4000:
				try {
					ReBind();
				} catch (Exception ex) {

				}
				break;
			case 2:
				try {
					String mData = (String) obj;
					// Text is handled by prefix. "ER:" and "Inventory" are ignored, and
					// "Battery:87" is parsed to 87 before returning. "BC:ABC123" sends "ABC123"
					// into slot 3 of the filter dialog, but only while the dialog is showing. Any
					// other tag, such as "e200a1", becomes "E200A1" and is sent the same way; when
					// no dialog exists the exception is caught and the text is dropped.
					if (mData.startsWith("ER:"))
						return;

					if (mData.startsWith("Battery:")) {
						int startIndex = mData.indexOf(":");
						int mValue = Integer.valueOf(mData.substring(startIndex + 1));
						return;
					}

					if (mData.startsWith("BC:")) {
						if (options != null) {
							if (options.dialog.isShowing()) {
								options.selectedControl = 3;
								options.SetResult(mData.substring(3));
							}
						}
						return;
					}

					if (mData.startsWith("Inventory"))
						return;

					mData = mData.toUpperCase();
					options.selectedControl = 3;
					options.SetResult(mData);
				} catch (Exception ex) {

				}
				break;
			// Shows the status text and refreshes the connection title.
			case 3:
				try {
					Toast.makeText(ProductivityNew.this, (String) obj, Toast.LENGTH_SHORT).show();
					displayReaderState();
				} catch (Exception ex) {

				}
				break;
		}
	}

	/**************************************************
	 * Method to display Connection Status
	 ********************************/
	private void displayReaderState() {
		// Builds the window title for the current reader type and applies PowerLevel and scan
		// settings when that reader is connected. The reader objects are then stored in
		// sharedRespository so that later screens reuse them.
		boolean isConnected = false;
		String title = "";
		if (READER_TYPE == 5000) {
			title = "Reader: " + (mReader.IsConnected ? mReader.getReader().getAddress() : "Disconnected");
			isConnected = mReader.IsConnected;
			if (isConnected) {
				try {
					// These settings are applied on each call while connected, so reconnecting
					// restores them.
					mReader.getReader().setUseKeyAction(true);
					mReader.getReader().setContinuousMode(false);
					mReader.setPowerGain(PowerLevel);
					mReader.ChangeMode(true);
				} catch (ATRfidReaderException e) {
					e.printStackTrace();
				}
			}
		} else if (READER_TYPE == 5001) {
			title = "Reader: " + (tslReader.getCommander().isConnected() ? tslReader.getCommander().getConnectedDeviceName() : "Disconnected");
			isConnected = tslReader.getCommander().isConnected();
			if (isConnected) {
				mModel.getCommand().setOutputPower(PowerLevel);
				mModel.updateConfiguration();
			}
		} else if (READER_TYPE == 5002) {
			title = "Reader: Zebra";
			// Zebra receives the power and mode settings whether or not it is connected.
			isConnected = (Application.mConnectedReader != null) && Application.mConnectedReader.isConnected();
			zebraReader.updatePowerSetting(PowerLevel);
			zebraReader.ChangeMode(true);
		}
		setTitle(title);
		// Both shared slots are written together, so with TSL selected RFBlasterDevice is set to
		// the null mReader.
		if (isConnected) {
			sharedRespository.RFBlasterDevice = mReader;
			sharedRespository.TSLDevice = tslReader;
		}
	}

	public void onBackPressed() {
		// Back first closes the project tree, and only finishes the activity from the work package
		// panel.
		if (_expandState)
			Expand(false);
		else finish();
	}

	/************************** Expand View **********************************/
	/**
	 * Sets the specified panel to be visible
	 *
	 * @param view the view type to set visible
	 */
	public void SetView(int view) {
		// Exactly one of the message label, project panel or work package panel stays visible; any
		// other value leaves visibility as it is.
		switch (view) {
			case VIEW_NONE:
				lblMessage.setVisibility(View.VISIBLE);
				layoutProjects.setVisibility(View.GONE);
				layoutWorkPackages.setVisibility(View.GONE);
				break;
			case VIEW_PROJECTS:
				lblMessage.setVisibility(View.GONE);
				layoutProjects.setVisibility(View.VISIBLE);
				layoutWorkPackages.setVisibility(View.GONE);
				break;
			case VIEW_WORK_PACKAGES:
				lblMessage.setVisibility(View.GONE);
				layoutProjects.setVisibility(View.GONE);
				layoutWorkPackages.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Keeps _expandState, the chevron icon and the visible panel in step.
	 */
	void Expand(boolean state) {
		_expandState = state;
		if (state) {
			btnExpand.setText(R.string.icon_chevron_up);
			Utils.SpanButton(btnExpand);
			SetView(VIEW_PROJECTS);
		} else {
			btnExpand.setText(R.string.icon_chevron_down);
			Utils.SpanButton(btnExpand);
			SetView(VIEW_WORK_PACKAGES);
		}
	}

	// ===========================================================
	// Fields
	// ===========================================================
	boolean isAutoId = false;
	/**
	 * Project status filter value. "-1" is the "All" entry from BindListBoxes, and for it
	 * GetHierarchyList hides nothing. SetProject stores this value so that the next onCreate
	 * restores it.
	 */
	String pStatus = "1";
	String tmpPO_ID = "";
	/**
	 * Passed to ProjectTreeAdapter, which keeps the tree's selection in it.
	 */
	private final Set<Long> selected = new HashSet<>();
	private ProjectTreeAdapter treeAdapter;

	/**
	 * Created anew by each tree build, and null until the first build finishes.
	 */
	private TreeStateManager<Long> manager = null;

	List<ProjectContact> projectContacts;
	ProjectContactsAdapter pContactsAdapter;
	ProjectSpinnerAdapter projectAdapter;
	AlertDialog pwDialog;
	String serverStatus;
	Button btnRefreshProjects, btnRefresh, btnExpand, btnOptions, btnTasks, btnAttach, btnEdit, btnNew, btnSearch;
	LinearLayout layoutCommunicationMode, layoutTitle, layoutProjects, layoutWorkPackages;
	ListView lstWorkPackages;
	TextView lblTotal, lblPending, lblClosed, lblMessage, lblProject, lblCommunicationMode;
	/**
	 * Parallel lists filled by doInBackground, holding one entry per tree node at the same index.
	 */
	ArrayList<String> ListLevels, ListIds, ListData;
	ArrayList<Integer> ListStatus;
	Spinner spViewBy;
	ProductionFilterDialog options;
	private TreeViewList treeProject;

	/**
	 * doInBackground reads the hierarchy into the parallel lists. onPostExecute then builds the
	 * tree on the UI thread and closes the non-cancelable progress dialog.
	 */
	private class BuildProjectTree extends AsyncTask<Void, Integer, Void> {
		private final CustomAlertDialog dialog = new CustomAlertDialog(ProductivityNew.this, CustomAlertDialog.PROGRESS_TYPE);

		@Override
		protected void onPreExecute() {
			dialog.setTitleText("Loading...");
			dialog.setContentText("Projects");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		public void onProgressUpdate(final Integer... ints) {
		}

		@Override
		protected void onPostExecute(final Void result) {
			// Each rebuild replaces the manager and adapter, discarding the previous tree's expand
			// state.
			manager = new InMemoryTreeStateManager<>();
			final TreeBuilder<Long> treeBuilder = new TreeBuilder<>(manager);
			long j = 0;
			int maxLevel = 0;
			// ListLevels holds one depth per node in pre-order, and TreeBuilder needs that sequence
			// to rebuild the nesting. Node id j is the index into ListIds, ListData and
			// ListStatus, so all four lists must stay the same length and order.
			for (String level : ListLevels) {
				treeBuilder.sequentiallyAddNextNode(j++, Integer.valueOf(level));
				if (Integer.valueOf(level) > maxLevel)
					maxLevel = Integer.valueOf(level);
			}
			// The adapter takes a level count, so the deepest depth plus one is passed. For depths
			// 0, 1, 2 and 1 that gives 3.
			treeAdapter = new ProjectTreeAdapter(ProductivityNew.this, selected, manager, maxLevel + 1, ListIds, ListData, ListStatus, mClickListener);
			treeProject.setAdapter(treeAdapter);
			treeProject.setCollapsible(true);
			manager.collapseChildren(null);
			sharedRespository.FieldId = dbHelper.getValue(SettingKey.Project);
			treeAdapter.SetSelected(ProductivityNew.this);
			if (dialog.isShowing())
				dialog.dismiss();
		}

		@Override
		protected Void doInBackground(final Void... params) {
			sharedRespository.view = null;
			String prjID = "0";
			ListIds = new ArrayList<>();
			ListData = new ArrayList<>();
			ListStatus = new ArrayList<>();
			ListLevels = new ArrayList<>();
			// Roots are projects whose parent is "0". If there are none, the first stored
			// project's parent row id becomes the root, so a table whose rows all hang under
			// parent 7 shows parent 7's children as roots.
			List<Project> l = projectRepo.SelectByParentProjectRowId(String.valueOf("0"));
			if (l.size() == 0) {
				List<Project> p = projectRepo.SelectAll();
				if (p.size() != 0) prjID = String.valueOf(p.get(0).ParentProjectRowId);
			}
			List<Project> projectList = projectRepo.SelectByParentProjectRowId(String.valueOf(prjID));
			// Marks visibility and fills Children for every root, after which only visible roots
			// are kept.
			for (Project pr : projectList) GetHierarchyList(pr, pr.Children);

			List<Project> proj = new ArrayList<>();
			for (Project pr : projectList) {
				if (pr.Visible) proj.add(pr);
			}
			projectList = proj;
			System.gc();
			// Each root is added at depth 0, followed by its descendants depth-first, which gives
			// the pre-order that TreeBuilder needs.
			for (Project p : projectList) {
				ListLevels.add(String.valueOf(0));
				ListIds.add(String.valueOf(p.RowId));
				ListData.add(p.ProjectName);
				ListStatus.add(p.Status);
				PopulateProjectTree(p, 0);
			}
			System.gc();
			return null;
		}
	}

	void BindListBoxes() {
		// The first entry, "All", carries value "-1", followed by the Project statuses. The
		// spinner starts on the entry matching pStatus.
		List<TypeStatus> statuses = new ArrayList<>();
		TypeStatus mSelect = new TypeStatus();
		mSelect.Value = "-1";
		mSelect.Name = "All";
		statuses.add(mSelect);
		statuses.addAll(statusRepo.getStatusByType("Project"));
		final StatusSpinnerAdapter viewByAdapter = new StatusSpinnerAdapter(ProductivityNew.this, android.R.layout.simple_spinner_item, statuses);
		viewByAdapter.selected = viewByAdapter.getItemPosition(pStatus);
		spViewBy.setAdapter(viewByAdapter);
		spViewBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int selection,
									   long id) {
				// While init is set, the first selection callback is skipped, so the initial
				// setSelection does not start a second tree build.
				if (viewByAdapter.init)
					viewByAdapter.init = false;
				else {
					viewByAdapter.selected = selection;
					TypeStatus item = viewByAdapter.getItem(selection);
					spViewBy.setTag(item.Value);
					// A new status rebuilds the tree at once, but it is saved to settings only
					// when SetProject runs.
					pStatus = item.Value;
					new BuildProjectTree().execute();
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		spViewBy.setSelection(viewByAdapter.selected);
		spViewBy.setTag(pStatus);
	}

	/**
	 * Queries children by parent row id and pStatus, recursing one level deeper for each child. It
	 * appends to ListLevels, ListIds and ListData but not to ListStatus.
	 */
	public void PopulateProjectTree(String parentRowId, int level) {
		List<Project> projects = projectRepo.SelectByParentProjectRowId(String.valueOf(parentRowId), pStatus);
		level = level + 1;
		for (Project p : projects) {
			String value = String.valueOf(p.RowId);
			ListLevels.add(String.valueOf(level));
			ListIds.add(value);
			ListData.add(p.ProjectName);
			PopulateProjectTree(value, level);
		}
	}

	/**
	 * Post-order walk: children are resolved first, so their Visible flags are set before the
	 * parent checks them. When pStatus is not "-1", a node is hidden if its status differs and it
	 * has no visible child. With pStatus "1", a status-2 parent that has a status-1 child stays
	 * visible. Nodes with children must already have a non-null Children list, while leaves get a
	 * new empty one.
	 */
	private void GetHierarchyList(Project pr, List<Project> recordSet) {
		List<Project> projects = projectRepo.SelectByParentProjectRowId(String.valueOf(pr.RowId));
		if (projects.size() > 0) {
			for (Project p : projects) {
				GetHierarchyList(p, recordSet);
				if (p.Visible)
					pr.Children.add(p);
			}
			boolean found = false;
			for (Project ps : projects)
				if (ps.Visible) {
					found = true;
					break;
				}
			if (Integer.valueOf(pStatus) != -1) {
				if (pr.Status.intValue() != Integer.valueOf(pStatus).intValue() && !found)
					pr.Visible = false;
			}
		} else {
			pr.Children = new ArrayList<>();
			if (Integer.valueOf(pStatus) != -1) {
				if (pr.Status.intValue() != Integer.valueOf(pStatus).intValue())
					pr.Visible = false;
			}
		}
	}

	/**
	 * Walks the Children lists built by GetHierarchyList depth-first and appends to all four
	 * lists, so the indices stay aligned.
	 */
	public void PopulateProjectTree(Project pr, int level) {
		List<Project> projects = pr.Children;
		level = level + 1;
		for (Project p : projects) {
			String value = String.valueOf(p.RowId);
			ListLevels.add(String.valueOf(level));
			ListIds.add(value);
			ListData.add(p.ProjectName);
			ListStatus.add(p.Status);
			PopulateProjectTree(p, level);
		}
	}

	/**
	 * Depth-first search by numeric row id that returns the first match, or null if none is found.
	 * Long.valueOf throws when rowId is not numeric.
	 */
	Project FindProject(List<Project> projectList, String rowId) {
		Project found = null;
		for (Project p : projectList) {
			if (p.RowId.longValue() == Long.valueOf(rowId).longValue()) {
				found = p;
				break;
			} else if (p.Children != null && p.Children.size() > 0) {
				found = FindProject(p.Children, rowId);
				if (found != null) break;
			}
		}
		return found;
	}

	void SetProject(Project p) {
		// The production selection is reset to "-1" even when p is null, in which case only the
		// panel is switched.
		dbHelper.setValue(SettingKey.sProduction, "-1");
		Expand(false);
		SetView(VIEW_WORK_PACKAGES);
		if (p != null) {
			// Removes the escaped character sequence from ProjectId before it is displayed and
			// shared.
			lblProject.setText(p.ProjectName + " ( # " + p.ProjectId.replace("\u00ef\u00bf\u00bd", "").replace("\u00ef\u00bf\u00bd", "") + " )");
			dbHelper.setValue(SettingKey.Project, String.valueOf(p.RowId));
			dbHelper.setValue(SettingKey.ProjectStatus, pStatus);
			sharedRespository.ProjectID = p.ProjectId.replace("\u00ef\u00bf\u00bd", "").replace("\u00ef\u00bf\u00bd", "");
			sharedRespository.ProjectName = p.ProjectName;
			ReBind();
		}
	}

	void ReBind() {
		String projectId = dbHelper.getValue(SettingKey.Project);
		// The defaults are filled in on the first call. These ten values are the ones that
		// SetFilter and the code 6 handler treat as unfiltered.
		if (filter.size() == 0) {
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

		WorkPackageAdapter wpAdapter = new WorkPackageAdapter(ProductivityNew.this, productionRepo.SelectByProjectId(projectId, filter), 0, selections, mClickListener);
		lstWorkPackages.setAdapter(wpAdapter);
		// SelectCount must return at least three entries, read in order as total, pending and
		// closed.
		List<String> count = productionRepo.SelectCount(projectId);
		lblTotal.setText(count.get(0));
		lblPending.setText(count.get(1));
		lblClosed.setText(count.get(2));
		SetFilter();
	}

	void SetFilter() {
		// The Search button turns white when all ten slots equal their defaults and yellow
		// otherwise. For example, setting slot 4 to "true" makes it yellow.
		if (filter.get(0).equals("") && filter.get(1).equals("All") && filter.get(2).equals("All") && filter.get(3).equals("")
				&& filter.get(4).equals("false") && filter.get(5).equals("") && filter.get(6).equals("") && filter.get(7).equals("")
				&& filter.get(8).equals("") && filter.get(9).equals("All"))
			btnSearch.setTextColor(getResources().getColor(R.color.white));
		else btnSearch.setTextColor(getResources().getColor(R.color.yellow));
	}

	/**
	 * Completion callback for Defaults and for the offline paths. Code 3001 opens the tree when no
	 * project is stored, or shows the stored one, and in both cases rebinds the status spinner and
	 * rebuilds the tree. Code 3002 clears the selection and reloads the list.
	 */
	OnHandleClickListener dClickListener = new OnHandleClickListener() {
		@Override
		public void handleItem(int code, List<String> attr) {
			if (code == 3001) {
				String prjId = dbHelper.getValue(SettingKey.Project);
				if (prjId == null) {
					Expand(true);
					if (!Utils.GetSyncMode(dbHelper))
						btnRefresh.setVisibility(View.GONE);
				} else {
					Expand(false);
					SetProject(projectRepo.SelectByRowId(prjId));
				}
				BindListBoxes();
				selectedControl = 2;
				new BuildProjectTree().execute();
			} else if (code == 3002) {
				selections.clear();
				ReBind();
			}
		}
	};

	/**
	 * Callback for the tree, the filter dialog and the work package rows. Code 6 picks a project
	 * from attr.get(0), 1050 applies ten filter values, and 1042 and 1066 open detail screens.
	 */
	OnHandleClickListener mClickListener = new OnHandleClickListener() {
		@Override
		public void handleItem(int code, List<String> attr) {
			if (code == 6) {
				// Picking a project resets the filter to the defaults, then refreshes from the
				// server when online, or directly from local data when offline.
				filter = new ArrayList<>();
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

				SetProject(projectRepo.SelectByRowId(attr.get(0)));

				if (Utils.GetSyncMode(dbHelper)) {
					new Defaults(ProductivityNew.this, 3002, dClickListener).execute();
				} else {
					dClickListener.handleItem(3002, attr);
				}
			} else if (code == 1050) {
				selections.clear();
				// attr must hold at least ten values. The copy is skipped only while filter is
				// still empty, which is before the first ReBind.
				if (filter.size() != 0) {
					filter.set(0, attr.get(0));
					filter.set(1, attr.get(1));
					filter.set(2, attr.get(2));
					filter.set(3, attr.get(3));
					filter.set(4, attr.get(4));
					filter.set(5, attr.get(5));
					filter.set(6, attr.get(6));
					filter.set(7, attr.get(7));
					filter.set(8, attr.get(8));
					filter.set(9, attr.get(9));
				}
				ReBind();
			} else if (code == 1042) {
				// Request code 2 makes onActivityResult reload the list when this screen returns.
				Intent intent = new Intent(ProductivityNew.this, ProductivityStatus.class);
				intent.putExtra("STATE_TYPE", String.valueOf(3002));
				intent.putExtra("PO_ID", attr.get(0));
				startActivityForResult(intent, 2);
			} else if (code == 1066) {
				Intent intent = new Intent(ProductivityNew.this, AssignedManagers.class);
				intent.putExtra("VIEW_ID", attr.get(0));
				intent.putExtra("VIEW", "Production");
				startActivityForResult(intent, 2);
			}
		}
	};

}
