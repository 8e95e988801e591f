/*
 * Exercises the MassUpdate screen against StandInServer. It covers searching members by category,
 * attribute and name, collecting members from reader text and a BLE scan, and updating the status
 * of picked members. setUp makes AsyncTasks run their background part on the calling thread and
 * makes spinners report selections through layout. A test therefore acts, calls idle to deliver
 * results and listener calls, and then asserts. start writes the RFIDReader setting before
 * building the screen, and tearDown stops the server each test started.
 */
package com.valtarex.workforce;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valtarex.TestBackend;
import com.valtarex.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.polidea.treeview.SimpleStandardAdapter;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MassUpdateTest {
    StandInServer server;
    MassUpdate mu;

    @Before
    public void setUp() {
        // The screen's AsyncTasks run their background part at once; idle() then delivers the results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Spinners report selections from layout, as on a device, not at once from setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = TestBackend.startServer();
        // Points the app at this server with the admin key for every test in this class.
        TestBackend.useServer(RuntimeEnvironment.getApplication(), server, "admin-key", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void start(String readerType) {
        // The setting is written before the activity is built so that the screen starts with it.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).setValue(DatabaseHelper.SettingKey.RFIDReader, readerType);
        mu = Robolectric.buildActivity(MassUpdate.class).setup().get();
    }

    static void idle() {
        // Runs the main-looper work queued so far, which includes the AsyncTask results posted
        // back after the overridden executor ran them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        mu.findViewById(id).performClick();
        idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks the node with this name in the tree dialog that is showing. */
    static void pick(String name) {
        // Reads the tree dialog that is currently showing, so a pick must follow the touch that
        // opened it.
        ListView tree = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mainTreeView);
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            // Each row is built anew from the adapter; its second child carries the node's
            // NodeInfo as its tag, and clicking that child selects the node.
            View box = ((ViewGroup) tree.getAdapter().getView(i, null, tree)).getChildAt(1);
            // There is no break, so every node with this name is clicked.
            if (((SimpleStandardAdapter.NodeInfo) box.getTag()).name.equals(name)) box.performClick();
        }
        idle();
    }

    @Test
    public void searchByCategoryAndNameFindsMembers() {
        start("0");
        click(R.id.btnSearchPeople);
        // A touch-down event on the category field opens the tree dialog.
        mu.txtMemberCategory.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        pick("Employees");
        assertEquals("Employees", mu.txtMemberCategory.getText().toString());
        // The category's attributes (Blood Group, Shirt Size) follow the "Select" row.
        assertEquals(3, mu.spMemberAttribute.getAdapter().getCount());
        // Clearing the category after picking Blood Group A+ drops that filter too.
        mu.spMemberAttribute.setSelection(1);
        idle();
        mu.spMemberAttributeValue.setSelection(1);
        idle();
        // The value spinner's tag holds the picked value's id as a Long.
        assertEquals(1L, mu.spMemberAttributeValue.getTag());
        click(R.id.btnClearMemberCategory);

        // Lower case still finds Lina, so the name search ignores case.
        mu.txtFirstName.setText("lina");
        click(R.id.btnSearch);
        assertEquals(View.VISIBLE, mu.viewResults.getVisibility());
        assertEquals("1", mu.lblTotalFound.getText().toString());
        View row = mu.lstResult.getAdapter().getView(0, null, mu.lstResult);
        // Her member id and her category fill the first two columns.
        assertEquals("M003", text(row, R.id.lblColumn1));
        assertEquals("Direct Labour", text(row, R.id.lblColumn2));

        // Lina is no contractor. Blood Group A+, picked before the category changes, is dropped.
        mu.onBackPressed();
        assertEquals(View.GONE, mu.viewResults.getVisibility());
        mu.txtMemberCategory.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        pick("Employees");
        mu.spMemberAttribute.setSelection(1);
        idle();
        mu.spMemberAttributeValue.setSelection(1);
        idle();
        mu.txtMemberCategory.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        // The category is changed last, after the attribute value was already picked.
        pick("Contractors");
        click(R.id.btnSearch);
        assertEquals("No match was found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedTagsAreProcessedIntoResults() {
        start("5002");
        click(R.id.btnScanPeople);
        // Reader text: a tag (case does not matter), the same tag again, a barcode, an error.
        Application.mEventListener.handleMessage(2, "e20000000003");
        Application.mEventListener.handleMessage(2, "E20000000003");
        Application.mEventListener.handleMessage(2, "BC:M004");
        Application.mEventListener.handleMessage(2, "ER:timeout");
        // Traced: tag 03 counts once despite its two spellings, M004 comes from the barcode, and
        // the error adds nothing, so 2 captures.
        assertEquals(2, mu.AllCaptured);
        mu.onBackPressed();
        // Back closes the scan view.
        assertEquals(View.GONE, mu.viewScan.getVisibility());
    }

    @Test
    public void bleScanResultStartsTheSearch() {
        start("5002");
        click(R.id.btnScanPeople);
        Application.mEventListener.handleMessage(2, "E20000000003");
        // Nearby: the device of the tag already captured and member 5's.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The adapter must be enabled before the scanner reports the results added below.
        shadowOf(bluetooth).setEnabled(true);
        for (String address : new String[]{"E2:00:00:00:00:03", "E2:00:00:00:00:05"})
            shadowOf(bluetooth.getBluetoothLeScanner()).addScanResult(new ScanResult(bluetooth.getRemoteDevice(address), null, -60, 0));

        // The BLE screen is started for a result and then built here from that intent.
        click(R.id.btnScanBle);
        ShadowActivity.IntentForResult ble = shadowOf(mu).getNextStartedActivityForResult();
        BLEScan scan = Robolectric.buildActivity(BLEScan.class, ble.intent).setup().get();
        ListView devices = scan.findViewById(R.id.lstDevices);
        // Only device 05 is listed, the one whose tag has not yet been captured.
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("E2:00:00:00:00:05", devices.getAdapter().getItem(0));
        // The reader captures member 5's tag while the BLE screen is open.
        Application.mEventListener.handleMessage(2, "E20000000005");
        scan.findViewById(R.id.btnDone).performClick();
        assertTrue(scan.isFinishing());

        // The BLE screen's result code and data go back to MassUpdate as the framework would
        // deliver them.
        shadowOf(mu).receiveResult(ble.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle();
        // 03 from the reader and 05 from both sources each count once, giving 2 found.
        assertEquals(2, mu.AllCaptured);
        assertEquals("2", mu.lblTotalFound.getText().toString());
    }

    @Test
    public void selectedMembersAreUpdatedUnlessRefused() {
        start("0");
        click(R.id.btnSearchPeople);
        mu.txtMemberID.setText("M003");
        click(R.id.btnSearch);
        // The check box on a fresh row view is clicked, and the click still updates the selected
        // total.
        mu.lstResult.getAdapter().getView(0, null, mu.lstResult).findViewById(R.id.lblCheck1).performClick();
        assertEquals("1", mu.lblTotalSelected.getText().toString());

        click(R.id.btnContinue);
        // Position 3 of the status spinner becomes ItemStatusId 3 on the server.
        mu.spUpdateStatus.setSelection(3);
        idle();
        click(R.id.btnUpdate);
        assertEquals("Update Successfull", ShadowToast.getTextOfLatestToast());
        // Index 2 of the Members table is member 3, the member whose status the update wrote.
        JsonObject member = server.table("Members").get(2).getAsJsonObject();
        assertEquals(3, member.get("ItemStatusId").getAsInt());

        mu.onBackPressed();
        assertEquals(View.GONE, mu.viewUpdate.getVisibility());

        // The member is gone from the server before the next update.
        server.table("Members").remove(2);
        click(R.id.btnContinue);
        // The second update reuses the selection and status already set, and the server's refusal
        // reaches the user as a toast.
        click(R.id.btnUpdate);
        assertEquals("Member 3 not found", ShadowToast.getTextOfLatestToast());
    }
}
