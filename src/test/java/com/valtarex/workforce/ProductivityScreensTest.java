/*
 * Robolectric tests drive the attachment, task capture, new task, assigned manager, assigned
 * people and work package task screens against a StandInServer that each test starts for itself.
 * setUp builds a bare host Activity and a DatabaseHelper on it, and every test shares them. Each
 * test first calls TestBackend.useServer with sync mode on (true) or off (false), loads data
 * through Defaults requests, then works the screens with clicks and shadow-started intents.
 * Background work is awaited with waitUntil, which pumps the main looper. Assertions check both
 * the local repositories and the server's JSON tables, and tearDown stops the server after every
 * test.
 */
package com.valtarex.workforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.valtarex.TestBackend;
import com.valtarex.apis.Defaults;
import com.valtarex.db.AttachmentRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.db.TaskRepository;
import com.valtarex.db.UpdatesRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProductivityScreensTest {
    /**
     * Test code reads the server's tables directly through table(name) and also edits them to
     * simulate changes made on the server side.
     */
    StandInServer server;
    /**
     * Built through create, start and resume, so it can act as the Context for Defaults,
     * TestBackend and the repositories, and as the sender of every test intent.
     */
    Activity activity;
    DatabaseHelper db;

    @Before
    public void setUp() {
        server = TestBackend.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        db = new DatabaseHelper(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background work included). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Resets toasts first so that a toast left over from an earlier step cannot fail this call;
     * any toast shown while the request runs fails the test, because the final assert requires
     * none.
     */
    void defaults(int requestType, String... args) throws InterruptedException {
        ShadowToast.reset();
        // The result callback is ignored; success is judged only by the task reaching FINISHED
        // without a toast.
        Defaults task = new Defaults(activity, requestType, (code, values) -> { });
        task.execute(args);
        waitUntil(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Online, with the rights, the reference data and project 1 stored. */
    void online() throws InterruptedException {
        // Request 3000 runs before the Project setting is written and 3002 only after it is set to
        // "1", so the second request always runs with that project stored.
        TestBackend.useServer(activity, server, "admin-key", true);
        defaults(3000);
        db.setValue(SettingKey.Project, "1");
        defaults(3002);
    }

    /**
     * Linear scan by RowId that returns null when no row matches, so callers use it both to read a
     * task and to assert it was deleted.
     */
    JsonElement serverTask(long rowId) {
        for (JsonElement t : server.table("Tasks"))
            if (t.getAsJsonObject().get("RowId").getAsLong() == rowId) return t;
        return null;
    }

    /**
     * Matches on FileName alone, which the tests expect to have no extension: the file picked as
     * notes.txt is looked up as "notes" and its ".txt" sits in FileExtention.
     */
    JsonElement serverAttachment(String fileName) {
        for (JsonElement a : server.table("Attachments"))
            if (a.getAsJsonObject().get("FileName").getAsString().equals(fileName)) return a;
        return null;
    }

    /** Taps Add, and the file picker hands back notes.txt. */
    static void attach(AttachmentView screen) {
        screen.findViewById(R.id.btnAdd).performClick();
        // Consumes the picker request, so the same intent can be handed back with the result
        // below.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri uri = Uri.parse("content://files/notes.txt");
        // The stream has to be registered before receiveResult, because the screen reads the
        // picked content while handling the result; the text "pour at 7" is what later tests
        // decode from the server's Base64 Content.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("pour at 7".getBytes()));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Long-clicks the first attachment and confirms its removal. */
    static void removeFirst(ListView list) {
        // Calls the long-click listener directly, with a freshly built view for row 0, so the list
        // must already hold at least one item.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirm).performClick();
    }

    @Test
    public void taskAttachmentIsListedAfterPickingTheProject() throws InterruptedException {
        online();
        Intent intent = new Intent(activity, CaptureWorkPackage.class).putExtra("PO_ID", "1");
        CaptureWorkPackage tasks = Robolectric.buildActivity(CaptureWorkPackage.class, intent).setup().get();
        // Checking the Formwork row makes it the selection that the Attach button acts on.
        ProductivityTest.row((ListView) tasks.findViewById(R.id.lstTasks), "Formwork").findViewById(R.id.chkSelect).performClick();
        tasks.findViewById(R.id.btnAttach).performClick();

        // The intent started by Attach is passed on unchanged, so the assertions below check the
        // row id and table name that CaptureWorkPackage chose.
        AttachmentView screen = Robolectric.buildActivity(AttachmentView.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
        assertEquals("Attachments (1)", ((TextView) screen.findViewById(R.id.lblTitle)).getText().toString());
        // Items read as "file name - description"; the one existing server attachment is the only
        // item.
        assertEquals("formwork-check - Formwork check", ((ListView) screen.findViewById(R.id.lstItems)).getAdapter().getItem(0));
    }

    @Test
    public void attachmentIsAddedAndRemovedInSyncMode() throws InterruptedException {
        online();
        // ROW_ID and TABLE_NAME pick the attachment set shown; row 1 of this table already holds
        // one attachment, so a new one brings the count to 2.
        Intent intent = new Intent(activity, AttachmentView.class).putExtra("ROW_ID", "1").putExtra("TABLE_NAME", "Pr_Task_Attachement");
        AttachmentView screen = Robolectric.buildActivity(AttachmentView.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lstItems);

        attach(screen);
        // In sync mode the upload happens in the background, so the list count is awaited rather
        // than read at once.
        waitUntil(() -> list.getCount() == 2);
        JsonElement stored = serverAttachment("notes");
        assertEquals("Pr_Task_Attachement", stored.getAsJsonObject().get("TableName").getAsString());
        assertEquals("pour at 7", new String(Base64.getDecoder().decode(stored.getAsJsonObject().get("Content").getAsString())));

        // The first row at this point is the older attachment, which is why the server loses
        // formwork-check and "notes" is left.
        removeFirst(list);
        waitUntil(() -> list.getCount() == 1);
        assertNull(serverAttachment("formwork-check"));
        assertEquals("notes", list.getAdapter().getItem(0));
    }

    @Test
    public void offlineAttachmentAndRemovalAreUploadedByDefaults() throws InterruptedException {
        // Sync mode off: the later Defaults calls still reach the server, but the screens are
        // expected to work from local data and queue their changes.
        TestBackend.useServer(activity, server, "admin-key", false);
        defaults(3000);
        Intent intent = new Intent(activity, AttachmentView.class).putExtra("ROW_ID", "1").putExtra("TABLE_NAME", "Pr_Production_Attachement");
        AttachmentView screen = Robolectric.buildActivity(AttachmentView.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lstItems);

        attach(screen);
        // No wait is needed here: the test expects the offline add to update the list before
        // attach returns.
        assertEquals(2, list.getCount());
        removeFirst(list);
        assertEquals("notes", list.getAdapter().getItem(0));
        // One row queued under the keys 200 and 308, while the server still holds slab-drawing,
        // which shows the removal has not been sent yet.
        assertEquals(1, new UpdatesRepository(db).SelectData(200, 308).size());
        assertEquals("slab-drawing", serverAttachment("slab-drawing").getAsJsonObject().get("FileName").getAsString());

        // Running request 3000 again is expected to send the queued work: afterwards the server
        // has dropped slab-drawing and holds notes, and both the queue and the created count are
        // back to 0.
        defaults(3000);
        assertNull(serverAttachment("slab-drawing"));
        assertEquals("pour at 7", new String(Base64.getDecoder().decode(serverAttachment("notes").getAsJsonObject().get("Content").getAsString())));
        assertEquals(".txt", serverAttachment("notes").getAsJsonObject().get("FileExtention").getAsString());
        assertEquals(0, new UpdatesRepository(db).SelectData(200, 308).size());
        assertEquals(0, new AttachmentRepository(db).getCreatedCount());
        assertEquals(1, new AttachmentRepository(db).SelectByTableRowId("Pr_Production_Attachement", "1").size());
    }

    @Test
    public void offlineCaptureIsQueued() throws InterruptedException {
        TestBackend.useServer(activity, server, "admin-key", false);
        defaults(3000);

        Intent intent = new Intent(activity, CaptureTask.class).putExtra("PO_ID", "1").putExtra("TK_ID", "1");
        CaptureTask capture = Robolectric.buildActivity(CaptureTask.class, intent).setup().get();
        ((EditText) capture.findViewById(R.id.txtQuantity)).setText("75");
        capture.findViewById(R.id.btnSave).performClick();

        // Offline, Save finishes the screen at once, with the quantity stored locally and one row
        // queued under 202 and 304.
        assertTrue(capture.isFinishing());
        assertEquals(75.0, new TaskRepository(db).SelectByRowId("1").CapturedQty, 0);
        assertEquals(1, new UpdatesRepository(db).SelectData(202, 304).size());
    }

    @Test
    public void refusedCaptureFailsOnlyItsOwnRow() throws InterruptedException {
        TestBackend.useServer(activity, server, "admin-key", false);
        defaults(3000);
        // Two offline captures: work package 2, task 3, quantity 9, and work package 1, task 1,
        // quantity 33.
        for (String[] capture : new String[][] {{"2", "3", "9"}, {"1", "1", "33"}}) {
            Intent intent = new Intent(activity, CaptureTask.class).putExtra("PO_ID", capture[0]).putExtra("TK_ID", capture[1]);
            CaptureTask screen = Robolectric.buildActivity(CaptureTask.class, intent).setup().get();
            ((EditText) screen.findViewById(R.id.txtQuantity)).setText(capture[2]);
            screen.findViewById(R.id.btnSave).performClick();
        }
        // Deleting task 3 on the server after it was queued makes its upload fail while task 1's
        // still succeeds.
        server.table("Tasks").remove(serverTask(3));

        ShadowToast.reset();
        // The defaults helper is not used because it asserts that no toast appears, and here a
        // toast is expected.
        Defaults task = new Defaults(activity, 3000, (code, values) -> { });
        task.execute();
        waitUntil(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);

        assertEquals("Task 3 not found", ShadowToast.getTextOfLatestToast());
        // Task 1's captured quantity reached the server even though the other queued row failed.
        assertEquals(33.0, serverTask(1).getAsJsonObject().get("CapturedQty").getAsDouble(), 0);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.lstExceptions);
        // Exactly one exception row is listed, only the refused task; its label shows the task id
        // in the form "Task ( #T-003 )".
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Task ( #T-003 )", ((TextView) row.findViewById(R.id.lblColumn1)).getText().toString());
        assertEquals("Task 3 not found", ((TextView) row.findViewById(R.id.lblColumn2)).getText().toString());
    }

    @Test
    public void newTaskShowsInCaptureWorkPackageList() throws InterruptedException {
        online();
        Intent intent = new Intent(activity, CaptureWorkPackage.class).putExtra("PO_ID", "1");
        CaptureWorkPackage list = Robolectric.buildActivity(CaptureWorkPackage.class, intent).setup().get();
        ListView tasks = (ListView) list.findViewById(R.id.lstTasks);
        // Count taken before adding, so the refresh can be checked as exactly one more row.
        int count = tasks.getAdapter().getCount();

        list.findViewById(R.id.btnNew).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        // The New button must pass CODE_TYPE 13 to the form; 0 here would mean the extra was
        // missing.
        assertEquals(13, started.getIntExtra("CODE_TYPE", 0));
        NewTask form = Robolectric.buildActivity(NewTask.class, started).setup().get();
        ((EditText) form.findViewById(R.id.txtTaskName)).setText("Curing");
        ((EditText) form.findViewById(R.id.txtTargetQty)).setText("40");
        form.findViewById(R.id.btnSave).performClick();
        // Save runs in the background in sync mode, so the form's finishing is awaited.
        waitUntil(form::isFinishing);

        // Handing back RESULT_OK with no data is what makes the list reload before the count
        // check.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(count + 1, tasks.getAdapter().getCount());
        // made without dates: blank dates
        assertEquals(" - ", ((TextView) ProductivityTest.row(tasks, "Curing").findViewById(R.id.lblColumn2)).getText().toString());
        boolean stored = false;
        // The flag is OR-ed over all server tasks, so it is true if any task named Curing belongs
        // to production 1.
        for (JsonElement t : server.table("Tasks"))
            stored |= t.getAsJsonObject().get("TaskName").getAsString().equals("Curing") && t.getAsJsonObject().get("ProductionRowId").getAsLong() == 1;
        assertTrue(stored);
    }

    @Test
    public void managerIsAddedToWorkPackage() throws InterruptedException {
        online();
        Intent intent = new Intent(activity, AssignedManagers.class).putExtra("VIEW", "Production").putExtra("VIEW_ID", "2");
        AssignedManagers screen = Robolectric.buildActivity(AssignedManagers.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lstItems);
        // the work package's manager on the server is loaded first
        waitUntil(() -> list.getAdapter() != null && list.getCount() == 1);

        screen.findViewById(R.id.btnAdd).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Remembers the first option so it can be matched against the newly listed manager, which
        // the test expects at position 0.
        String name = dialog.getListView().getAdapter().getItem(0).toString();
        shadowOf(dialog).clickOnItem(0);
        waitUntil(() -> list.getCount() == 2);
        assertEquals(name, list.getAdapter().getItem(0));

        // Adding the same manager again lists each manager once, as the server holds them.
        ListAdapter before = list.getAdapter();
        screen.findViewById(R.id.btnAdd).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The count stays 2 after a duplicate add, so the wait is on the adapter being replaced,
        // compared by identity with the one held before.
        waitUntil(() -> list.getAdapter() != before);
        assertEquals(2, list.getCount());
        boolean stored = false;
        // Only checks that some assignment for Production 2 exists on the server, not which
        // manager it names.
        for (JsonElement a : server.table("AssignedManagers"))
            stored |= a.getAsJsonObject().get("Level").getAsString().equals("Production") && a.getAsJsonObject().get("ViewId").getAsLong() == 2;
        assertTrue(stored);
    }

    /** Opens AssignedPeople on task 1 of work package 1 and waits for the members 3004 loads. */
    ListView peopleOfTask1() throws InterruptedException {
        // A new screen is built on every call, so checked states always come from a fresh load
        // rather than from earlier clicks.
        Intent intent = new Intent(activity, AssignedPeople.class).putExtra("PO_ID", "1").putExtra("TK_ID", "1");
        ListView list = (ListView) Robolectric.buildActivity(AssignedPeople.class, intent).setup().get().findViewById(R.id.lstItems);
        waitUntil(() -> list.getAdapter() != null && list.getCount() > 0);
        return list;
    }

    static int position(ListView list, String fullName) {
        for (int i = 0; i < list.getCount(); i++) {
            // The adapter is cursor-backed: each item is a Cursor already moved to row i, and the
            // name is read from its FullName column.
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            if (c.getString(c.getColumnIndex("FullName")).equals(fullName)) return i;
        }
        // Throwing AssertionError makes a missing name fail the test instead of returning an
        // invalid position.
        throw new AssertionError(fullName + " not listed");
    }

    /** Whether the server has member itemRowId on task 1. */
    boolean onTask1(long itemRowId) {
        for (JsonElement p : server.table("TaskPeople"))
            if (p.getAsJsonObject().get("TaskRowId").getAsLong() == 1 && p.getAsJsonObject().get("ItemRowId").getAsLong() == itemRowId) return true;
        return false;
    }

    @Test
    public void memberOfAnotherTaskIsAddedAndRemovedInSyncMode() throws InterruptedException {
        online();
        // Owen Hart works on task 4
        ListView list = peopleOfTask1();
        // Positions are recomputed before each call, because every reload returns a new list.
        assertFalse(list.isItemChecked(position(list, "Owen Hart")));
        list.performItemClick(null, position(list, "Owen Hart"), 0);
        // In sync mode the click is expected to add member 2 to task 1 on the server, so the
        // server table is polled.
        waitUntil(() -> onTask1(2));

        // Reopening checks that the membership now loads as checked from the server, not just from
        // the click.
        list = peopleOfTask1();
        assertTrue(list.isItemChecked(position(list, "Owen Hart")));
        // Clicking a checked member removes it, which the poll below confirms on the server.
        list.performItemClick(null, position(list, "Owen Hart"), 0);
        waitUntil(() -> !onTask1(2));
        list = peopleOfTask1();
        assertFalse(list.isItemChecked(position(list, "Owen Hart")));
    }

    @Test
    public void offlineAddAndRemoveAreQueued() throws InterruptedException {
        TestBackend.useServer(activity, server, "admin-key", false);
        defaults(3000);
        ListView list = peopleOfTask1();
        // Clicking an unchecked member checks it; the second member is expected to start out
        // checked, so the second click clears it.
        list.performItemClick(null, position(list, "Owen Hart"), 0);
        list.performItemClick(null, position(list, "Lina Park"), 0);
        assertTrue(list.isItemChecked(position(list, "Owen Hart")));
        assertFalse(list.isItemChecked(position(list, "Lina Park")));

        UpdatesRepository updateRepo = new UpdatesRepository(db);
        // Each change is queued as JSON holding the task RowId, its ProductionRowId and the member
        // ids, with the add under 306 for id 2 and the removal under 307 for id 3.
        assertEquals("{\"RowId\":1,\"ProductionRowId\":1,\"WorkForceMemberIds\":[2]}", updateRepo.SelectData(202, 306).get(0).UpdateParam);
        assertEquals("{\"RowId\":1,\"ProductionRowId\":1,\"WorkForceMemberIds\":[3]}", updateRepo.SelectData(202, 307).get(0).UpdateParam);
    }

    @Test
    public void taskRowIsRemovedAfterConfirm() throws InterruptedException {
        // Clears server task 2's TaskId before online() loads data, so every screen below sees
        // that task without an id.
        serverTask(2).getAsJsonObject().add("TaskId", JsonNull.INSTANCE);
        online();
        Intent intent = new Intent(activity, NewProduction.class).putExtra("CODE_TYPE", 2).putExtra("PO_ID", "1");
        NewProduction screen = Robolectric.buildActivity(NewProduction.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lstTasks);
        int count = list.getAdapter().getCount();
        // Row 0 is built once and kept; its delete button is clicked later and its label is
        // compared against the list after removal.
        View row = list.getAdapter().getView(0, null, list);
        // Tasks with an id are shown as "name ( id )".
        assertEquals("Formwork ( T-001 )", ((TextView) row.findViewById(R.id.lblColumn2)).getText().toString());

        // the people count of a task without a TaskId opens its members
        ProductivityTest.row(list, "Pour Concrete").findViewById(R.id.lblColumn6).performClick();
        // For the task without a TaskId, TK_ID carries its row id, "2".
        assertEquals("2", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("TK_ID"));

        row.findViewById(R.id.lblDelete).performClick();
        // nothing is removed before the confirm
        assertEquals(count, list.getAdapter().getCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirm).performClick();
        // The removal runs in the background after the confirm, so the count drop is awaited.
        waitUntil(() -> list.getAdapter().getCount() == count - 1);

        // The deleted task must be gone locally, on the server and from the list's first row.
        assertNull(new TaskRepository(db).SelectByRowId("1"));
        assertNull(serverTask(1));
        assertFalse(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lblColumn2)).getText().toString().startsWith("Formwork"));
    }
}
