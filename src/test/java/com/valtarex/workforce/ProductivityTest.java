/*
 * Robolectric tests cover picking a project, its option screens, creating and editing work
 * packages, filtering, refusing capture on a closed task, and the status screen, all in sync mode
 * against a StandInServer started for each test. setUp starts the server, turns sync mode on, logs
 * in and loads the status names before any screen is opened. Most tests begin with pickProject,
 * which opens ProductivityNew, waits for the project tree, clicks the project and waits for its
 * work packages. option and saveWorkPackage then drive screens started from it. row and findText
 * find list rows by their visible text, and ProductivityScreensTest reuses row as well.
 */
package com.valtarex.workforce;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valtarex.TestBackend;
import com.valtarex.apis.GetStatus;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.views.SearchableSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import pl.polidea.treeview.TreeViewList;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The productivity screens against the stand-in server in sync mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductivityTest {
    /**
     * Each test replaces this with the server from its own startServer call.
     */
    StandInServer server;
    /**
     * JUnit builds a new instance for every test, so the context and this helper are created again
     * before each setUp.
     */
    Context context = RuntimeEnvironment.getApplication();
    DatabaseHelper dbHelper = new DatabaseHelper(context);

    @Before
    public void setUp() {
        server = TestBackend.startServer();
        // true turns sync mode on; it is set before login so the login and the status load run
        // against this server.
        TestBackend.useServer(context, server, "admin-key", true);
        TestBackend.login(context);
        // The statuses the reference-data download stores (names of the status values).
        GetStatus.Load(context, null, dbHelper, "admin-key", new Gson());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until done holds (background tasks post their results to it). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of an idle followed by a 25 ms sleep, about 10 s; the idle after the
        // loop delivers anything posted during the last sleep before the final check.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds each row with getView(i, null, list) and returns the first whose text matches by
     * prefix, so "Formwork" finds "Formwork ( T-001 )"; it returns null when nothing matches.
     */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (findText(view, text))
                return view;
        }
        return null;
    }

    /**
     * Depth-first search over the view tree; a TextView, including subclasses such as buttons and
     * edit fields, answers with its own prefix match and is not searched further.
     */
    static boolean findText(View view, String text) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString().startsWith(text);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (findText(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    static String text(Activity activity, int id) {
        // The view must exist and be a TextView, or the call throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens ProductivityNew (which loads the projects) and picks a project in the tree. */
    ProductivityNew pickProject(String name) throws InterruptedException {
        final ProductivityNew activity = Robolectric.buildActivity(ProductivityNew.class).setup().get();
        final TreeViewList tree = activity.findViewById(R.id.treeProject);
        // Waits until the tree's adapter exists and a row shows the name, since the projects load
        // in the background.
        waitFor(() -> tree.getAdapter() != null && row(tree, name) != null);
        // Clicks every row whose text starts with the name, not just the first.
        for (int i = 0; i < tree.getAdapter().getCount(); i++)
            if (findText(tree.getAdapter().getView(i, null, tree), name))
                tree.performItemClick(null, i, i);
        final ListView list = activity.findViewById(R.id.lstWorkPackages);
        // The pick counts as done only once the project label shows the name and the work package
        // list is non-empty.
        waitFor(() -> text(activity, R.id.lblProject).startsWith(name) && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void pickProjectShowsWorkPackagesAndCounters() throws InterruptedException {
        ProductivityNew activity = pickProject("Harbour Tower");
        // The project label reads "name ( # id )".
        assertEquals("Harbour Tower ( # P-001 )", text(activity, R.id.lblProject));
        ListView list = activity.findViewById(R.id.lstWorkPackages);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", text(activity, R.id.lblTotal));
        assertEquals("2", text(activity, R.id.lblPending));
        assertEquals("0", text(activity, R.id.lblClosed));
        // Picking a project stores its row id, 1 here, as the Project setting.
        assertEquals("1", dbHelper.getValue(SettingKey.Project));

        // Offline, with the projects stored but none saved yet, the tree opens to pick one.
        dbHelper.setValue(SettingKey.SyncMode, "false");
        dbHelper.setValue(SettingKey.Project, null);
        final TreeViewList tree = Robolectric.buildActivity(ProductivityNew.class).setup().get().findViewById(R.id.treeProject);
        waitFor(() -> tree.getAdapter() != null && row(tree, "Harbour Tower") != null);
    }

    /** Options on the picked project: taps the button and returns the screen it starts. */
    static <T extends Activity> T option(ProductivityNew activity, int button, Class<T> screen) {
        // Options opens a dialog whose buttons start the option screens; the check below catches a
        // button that starts the wrong screen.
        activity.findViewById(R.id.btnOptions).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the started intent, so it sees the extras ProductivityNew put
        // in.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void projectManagersAreLoadedFromTheServer() throws InterruptedException {
        AssignedManagers managers = option(pickProject("Harbour Tower"), R.id.btnProjectManagers, AssignedManagers.class);
        final ListView list = managers.findViewById(R.id.lstItems);
        // The managers load in the background, so the list is awaited before its single entry is
        // checked.
        waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
        assertEquals(1, list.getCount());
        assertEquals("Mara Stone", list.getAdapter().getItem(0));
    }

    @Test
    public void projectImageIsFetchedFromTheServer() throws InterruptedException {
        FlipImage images = option(pickProject("Harbour Tower"), R.id.btnProjectImages, FlipImage.class);
        // The title reads "current of total", here the first of two images.
        assertEquals("1 of 2", text(images, R.id.lblTitle));
        final ImageView image = images.findViewById(R.id.imgProject);
        // The image arrives asynchronously, so the wait is for a decoded bitmap, not just a
        // drawable.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        // the seed's 16 x 16 picture, as the stand-in serves it
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void projectContactsAreListed() throws InterruptedException {
        ProjectContacts contacts = option(pickProject("Harbour Tower"), R.id.btnProjectContacts, ProjectContacts.class);
        // The title carries the contact count in brackets.
        assertEquals("Project Contacts (2)", text(contacts, R.id.lblTitle));
        ListView list = contacts.findViewById(R.id.lstItems);
        View grace = row(list, "Grace Lim");
        assertEquals("Grace Lim ( Engineer )", ((TextView) grace.findViewById(R.id.lblColumn1)).getText().toString());
        assertEquals("grace@example.com", ((TextView) grace.findViewById(R.id.lblColumn2)).getText().toString());
        assertEquals("555-0201", ((TextView) grace.findViewById(R.id.lblColumn3)).getText().toString());
    }

    /** Taps New or Edit, names the work package in the NewProduction it opens, saves and hands back the result. */
    static void saveWorkPackage(ProductivityNew activity, int button, String name) throws InterruptedException {
        activity.findViewById(button).performClick();
        // getNextStartedActivityForResult returns the request intent, which is both used to build
        // the form and handed back with the result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        NewProduction form = Robolectric.buildActivity(NewProduction.class, started).setup().get();
        ((EditText) form.findViewById(R.id.txtProductionName)).setText(name);
        form.findViewById(R.id.btnSave).performClick();
        // In sync mode the save runs in the background, so the form's finishing is awaited.
        waitFor(form::isFinishing);
        // RESULT_OK with no data makes ProductivityNew reload its list; without it the counts
        // below would not change.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
    }

    JsonObject serverProduction(String name) {
        for (JsonElement p : server.table("Productions"))
            if (p.getAsJsonObject().get("ProductionName").getAsString().equals(name)) return p.getAsJsonObject();
        return null;
    }

    @Test
    public void workPackageIsCreatedAndEdited() throws InterruptedException {
        ProductivityNew activity = pickProject("Harbour Tower");
        ListView list = activity.findViewById(R.id.lstWorkPackages);
        saveWorkPackage(activity, R.id.btnNew, "Level 2 Slab");
        // The new work package is stored under the picked project, id 1.
        assertEquals(1, serverProduction("Level 2 Slab").get("ProjectId").getAsLong());
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(list, "Level 2 Slab") != null);

        // Checking a row selects the work package that Edit opens.
        row(list, "Level 1 Wiring").findViewById(R.id.chkSelect).performClick();
        saveWorkPackage(activity, R.id.btnEdit, "Level 1 Cabling");
        // RowId 2 is kept under the new name and the count stays 3, so Edit renamed the row
        // instead of adding one.
        assertEquals(2, serverProduction("Level 1 Cabling").get("RowId").getAsLong());
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(list, "Level 1 Cabling") != null);
    }

    @Test
    public void filterWorkPackagesAndTasks() throws InterruptedException {
        ProductivityNew activity = pickProject("Harbour Tower");
        ListView list = activity.findViewById(R.id.lstWorkPackages);

        // Work packages by id: the filter dialog answers 1050 and the list shrinks.
        activity.findViewById(R.id.btnSearch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txtId)).setText("WP-002");
        dialog.findViewById(R.id.btnSet).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, "Level 1 Wiring") != null);
        // The search button's text turns yellow while a filter is applied.
        assertEquals(activity.getResources().getColor(R.color.yellow), ((TextView) activity.findViewById(R.id.btnSearch)).getCurrentTextColor());

        // Tasks by id: the dialog answers 1060; its location list holds the work package's task locations.
        Intent intent = new Intent(context, CaptureWorkPackage.class).putExtra("PO_ID", "1");
        CaptureWorkPackage tasks = Robolectric.buildActivity(CaptureWorkPackage.class, intent).setup().get();
        ListView lstTasks = tasks.findViewById(R.id.lstTasks);
        assertEquals(2, lstTasks.getAdapter().getCount());
        tasks.findViewById(R.id.btnSearch).performClick();
        dialog = ShadowDialog.getLatestDialog();
        SearchableSpinner spLocation = dialog.findViewById(R.id.spLocation);
        // The location list holds the task locations of work package 1 from position 1 on.
        assertEquals("Block A Level 1", spLocation.getAdapter().getItem(1));
        ((TextView) dialog.findViewById(R.id.txtId)).setText("T-002");
        dialog.findViewById(R.id.btnSet).performClick();
        assertEquals(1, lstTasks.getAdapter().getCount());
        assertTrue(row(lstTasks, "Pour Concrete") != null);
    }

    @Test
    public void closedTaskIsRefusedForCapture() throws InterruptedException {
        // Stored before pickProject, so the project screen opens with this status setting already
        // in place.
        dbHelper.setValue(SettingKey.ProjectStatus, "-1");
        pickProject("Depot Refit");
        Intent intent = new Intent(context, CaptureWorkPackage.class).putExtra("PO_ID", "4");
        CaptureWorkPackage activity = Robolectric.buildActivity(CaptureWorkPackage.class, intent).setup().get();
        // Work package 4 shows one closed task.
        assertEquals("1", text(activity, R.id.lblClosed));
        ListView lstTasks = activity.findViewById(R.id.lstTasks);
        row(lstTasks, "Floor Screed").findViewById(R.id.chkSelect).performClick();
        activity.findViewById(R.id.btnCapture).performClick();
        // Capture on a closed task shows an alert and starts no screen.
        assertEquals("Task is closed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void statusShowsWorkPackageFiguresAndClosesWhenServerIsDown() throws InterruptedException {
        pickProject("Harbour Tower");
        // STATE_TYPE and PO_ID choose which figures the status screen loads, here for work package
        // 1.
        Intent intent = new Intent(context, ProductivityStatus.class).putExtra("STATE_TYPE", "3002").putExtra("PO_ID", "1");
        final ProductivityStatus status = Robolectric.buildActivity(ProductivityStatus.class, intent).setup().get();
        // The figures load in the background; the label stays empty until they arrive.
        waitFor(() -> !text(status, R.id.lblWorkPackage).equals(""));
        assertEquals("Level 1 Slab ( # WP-001 ) ", text(status, R.id.lblWorkPackage));
        assertEquals("400", text(status, R.id.lblPlannedHours));
        // Costs are shown with thousands separators and two decimals.
        assertEquals("24,000.00", text(status, R.id.lblPlannedCosts));
        assertEquals("Active", text(status, R.id.lblStatus));
        assertEquals("2", text(status, R.id.lblTotal));

        // Task 1, then work package 1, gone from the server: the stored rows are still shown.
        for (JsonElement t : server.table("Tasks"))
            if (t.getAsJsonObject().get("RowId").getAsLong() == 1) { server.table("Tasks").remove(t); break; }
        final ProductivityStatus task = Robolectric.buildActivity(ProductivityStatus.class,
                new Intent(intent).putExtra("STATE_TYPE", "3003").putExtra("TK_ID", "1")).setup().get();
        waitFor(() -> !text(task, R.id.lblTask).equals(""));
        assertEquals("Formwork ( # T-001 ) ", text(task, R.id.lblTask));
        server.table("Productions").remove(serverProduction("Level 1 Slab"));
        // Reuses the work package intent after deleting it on the server; the stored name is
        // expected to still be shown.
        final ProductivityStatus gone = Robolectric.buildActivity(ProductivityStatus.class, intent).setup().get();
        waitFor(() -> !text(gone, R.id.lblWorkPackage).equals(""));
        assertEquals("Level 1 Slab ( # WP-001 ) ", text(gone, R.id.lblWorkPackage));

        server.stop();
        final ProductivityStatus down = Robolectric.buildActivity(ProductivityStatus.class, intent).setup().get();
        // With the server stopped, the screen is expected to finish on its own and toast
        // no_server_communication.
        waitFor(down::isFinishing);
        assertEquals(context.getString(R.string.no_server_communication), ShadowToast.getTextOfLatestToast());
    }
}
