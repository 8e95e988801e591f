/*
 * Runs the Defaults loads and the Settings screen against a StandInServer that is started fresh
 * for each test and stopped after it. run starts one Defaults request and pumps the main looper
 * until the task finishes, then returns the latest toast; a null toast means success. Every
 * completed request appends its code to done, so later checks can assert the order of successes or
 * that nothing completed.
 */
package com.valtarex.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valtarex.TestBackend;
import com.valtarex.db.AssignedPersonRepository;
import com.valtarex.db.AttachmentRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.db.ProductionRepository;
import com.valtarex.db.ProjectRepository;
import com.valtarex.db.TaskRepository;
import com.valtarex.db.UoMRepository;
import com.valtarex.db.UpdatesRepository;
import com.valtarex.sync.EnqueueData;
import com.valtarex.workforce.R;
import com.valtarex.workforce.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DefaultsSyncTest {
    StandInServer server;
    Activity activity;
    DatabaseHelper db;
    /**
     * Codes passed to the listener, in the order the requests completed; a failed request adds
     * nothing.
     */
    List<Integer> done = new ArrayList<>();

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

    /** Runs a Defaults request to its end and returns the toast it showed, if any. */
    String run(int requestType, String... args) throws InterruptedException {
        // Reset first so that a toast from an earlier run is not taken for this one's.
        ShadowToast.reset();
        Defaults task = new Defaults(activity, requestType, (code, values) -> done.add(code));
        task.execute(args);
        waitFor(task);
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitFor(AsyncTask<?, ?, ?> task) throws InterruptedException {
        // Polls every 50 ms for at most 1200 rounds, about 60 seconds. Idling the main looper runs
        // the queued main-thread work such as onPostExecute.
        for (int i = 0; i < 1200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginStoresRightsThatAppSecurityAnswersFrom() {
        // Sync mode is on. After the login, AppSecurity answers from the rights stored in the
        // database.
        TestBackend.useServer(activity, server, "admin-key", true);
        TestBackend.login(activity);
        assertEquals("Mara Stone", db.getValue(SettingKey.userFullName));
        assertEquals("1", db.getValue(SettingKey.ForemanId));
        assertTrue(AppSecurity.hasMassUpdateAccess(db));
        assertTrue(AppSecurity.hasManagerAccess(db));
    }

    @Test
    public void settingsSavesAndLoadsDefaultsInSyncMode() throws InterruptedException {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((EditText) settings.findViewById(R.id.txtServerURL)).setText("http://127.0.0.1:" + server.port() + "/");
        ((EditText) settings.findViewById(R.id.txtAPIKey)).setText("admin-key");
        ((CheckBox) settings.findViewById(R.id.chkSyncMode)).setChecked(true);
        ShadowToast.reset();
        settings.findViewById(R.id.btnSave).performClick();
        // The button gives no task handle, so the loop waits for the toast instead, for up to the
        // same 60 seconds.
        for (int i = 0; i < 1200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Defaults updated", ShadowToast.getTextOfLatestToast());
        // The URL was typed with a trailing slash and is stored without it.
        assertEquals("http://127.0.0.1:" + server.port(), db.getValue(SettingKey.ServerURL));
        assertEquals("true", db.getValue(SettingKey.Defaults));
        assertEquals(4, new UoMRepository(db).SelectAll().size());
        assertTrue(AppSecurity.hasDefaultAccess(db));
        // sync mode loads no project data
        assertEquals(0, new ProjectRepository(db).SelectAll().size());
    }

    @Test
    public void offlineModeUploadsQueueThenDownloadsEveryPage() throws InterruptedException {
        TestBackend.useServer(activity, server, "admin-key", false);
        // 2500 members more on the server: the member download takes three pages of 1000
        for (int i = 0; i < 2500; i++) {
            // Each copy of member 1 gets its own ItemRowId and MemberId, so no copy merges with
            // another on download.
            JsonObject m = server.table("Members").get(1).getAsJsonObject().deepCopy();
            m.addProperty("ItemRowId", 1000 + i);
            m.addProperty("MemberId", "X" + i);
            server.table("Members").add(m);
        }
        UpdatesRepository updateRepo = new UpdatesRepository(db);
        // One queued change for task RowId 1 sets CapturedQty to 75, and the upload must apply it
        // to the server's first task.
        updateRepo.Create(queued(202, 304, "1", "{\"RowId\":1,\"CapturedQty\":75}"));

        // A null toast means the upload and every download page finished without an error message.
        assertEquals(null, run(3000));

        assertEquals(75.0, server.table("Tasks").get(0).getAsJsonObject().get("CapturedQty").getAsDouble(), 0);
        assertEquals(0, updateRepo.SelectData(202, 304).size());
        assertEquals(2508, new AssignedPersonRepository(db).SelectAllItemRowIds("-1").size());
        assertEquals(3, new ProjectRepository(db).SelectAll().size());
    }

    @Test
    public void refusedUploadIsListedInSettingsAndSwipedAway() throws InterruptedException {
        TestBackend.useServer(activity, server, "admin-key", false);
        UpdatesRepository updateRepo = new UpdatesRepository(db);
        // RowId 99 names no task on the server, so the upload is refused.
        updateRepo.Create(queued(202, 304, "99", "{\"RowId\":99,\"CapturedQty\":5}"));

        String toast = run(3000);
        assertTrue(toast, toast.contains("99"));
        assertEquals(0, new ProjectRepository(db).SelectAll().size());

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.lstExceptions);
        // The row is built straight from the adapter, so its labels can be read without laying out
        // the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Task ( #99 )", ((TextView) row.findViewById(R.id.lblColumn1)).getText().toString());
        // Deleting the only refused change empties the list at once.
        row.findViewById(R.id.lblDelete).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void wrongKeyAndStoppedServerShowTheirErrors() throws InterruptedException {
        TestBackend.useServer(activity, server, "wrong-key", true);
        assertEquals("Invalid API key", run(3000));

        TestBackend.useServer(activity, server, "admin-key", true);
        // The server is stopped after the settings are written, so the request reaches no server
        // and the app's no-communication message appears.
        server.stop();
        assertEquals(activity.getString(R.string.no_server_communication), run(3000));
        assertTrue(done.isEmpty());
    }

    @Test
    public void requests3001To3004RefillTheirTables() throws InterruptedException {
        TestBackend.useServer(activity, server, "admin-key", true);
        TestBackend.login(activity);
        // 3000 runs first, after the login, so the later requests find the defaults in place.
        assertEquals(null, run(3000));

        assertEquals(null, run(3001));
        assertEquals(3, new ProjectRepository(db).SelectAll().size());

        // 3002 runs with project 1 selected in the settings.
        db.setValue(SettingKey.Project, "1");
        assertEquals(null, run(3002));
        assertTrue(new ProductionRepository(db).SelectByRowId("1") != null);
        assertEquals("T-001", new TaskRepository(db).SelectByRowId("1").TaskId);
        AttachmentRepository attachRepo = new AttachmentRepository(db);
        assertEquals(1, attachRepo.SelectByTableRowId("Pr_Production_Attachement", "1").size());
        assertEquals(1, attachRepo.SelectByTableRowId("Pr_Task_Attachement", "1").size());

        // The tasks are removed first, so the 3003 refresh of work package 1 has to bring task
        // T-001 back.
        new TaskRepository(db).DeleteByProductionRowId("1");
        assertEquals(null, run(3003, "1"));
        assertEquals("T-001", new TaskRepository(db).SelectByRowId("1").TaskId);
        // a work package refresh replaces its own and its tasks' attachments and keeps the
        // project's that share its row id
        assertEquals(1, attachRepo.SelectByTableRowId("Pr_Project_Attachement", "1").size());
        assertEquals(1, attachRepo.SelectByTableRowId("Pr_Production_Attachement", "1").size());
        assertEquals(1, attachRepo.SelectByTableRowId("Pr_Task_Attachement", "1").size());

        assertEquals(null, run(3004, "1", "1"));
        assertTrue(new AssignedPersonRepository(db).SelectAllItemRowIds("1").contains("3"));
        // Each successful request called the listener exactly once, in the order the requests ran.
        assertEquals(Arrays.asList(3000, 3001, 3002, 3003, 3004), done);
    }

    static EnqueueData queued(int type, int action, String id, String param) {
        EnqueueData data = new EnqueueData();
        data.UpdateType = type;
        data.UpdateAction = action;
        data.UpdateId = id;
        data.UpdateParam = param;
        return data;
    }
}
