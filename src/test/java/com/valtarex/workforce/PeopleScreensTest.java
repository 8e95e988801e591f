/*
 * Runs the people and dashboard screens against StandInServer after logging in. It checks the
 * lists, counts and figures they build from the server's data and what their buttons send on.
 * setUp makes AsyncTasks run at once and logs in with the admin key; a test that needs the foreman
 * logs in again with the field key. start idles the main looper after setup, so the results of
 * tasks started in onCreate are shown before any assertion. tearDown stops the server and resets
 * the AsyncTask executor override.
 */
package com.valtarex.workforce;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.valtarex.TestBackend;
import com.valtarex.apis.Defaults;
import com.valtarex.apis.GetLocations;
import com.valtarex.apis.GetMyTasks;
import com.valtarex.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workforce and dashboard screens against the stand-in server: background tasks run at once,
 * their results when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest {
    StandInServer server;
    Context context;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        server = TestBackend.startServer();
        TestBackend.useServer(context, server, "admin-key", true);
        // Login stores the rights and user for the key set just above, so it must come after
        // useServer.
        TestBackend.login(context);
    }

    @After
    public void tearDown() {
        server.stop();
        // Resets the executor override so it does not carry into other test classes.
        ShadowPausedAsyncTask.reset();
    }

    <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Delivers the results of the tasks the screen started while it was being created.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    View row(ListView list, int position) {
        // Builds a fresh row view from the adapter each time; the tests click on these views and
        // rely on the clicks reaching the adapter's listeners.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void myTeamListsPresentAndAbsentMembersWithTheirMovements() {
        // The field key logs in as the foreman whose team MyTeam lists.
        TestBackend.useServer(context, server, "field-key", true);
        TestBackend.login(context);
        // Sofia Reyes has no current location
        for (JsonElement m : server.table("Members"))
            if (m.getAsJsonObject().get("ItemRowId").getAsLong() == 5) m.getAsJsonObject().add("CurrentLocationRowId", JsonNull.INSTANCE);
        MyTeam screen = start(MyTeam.class);

        // Foreman 2 leads Sofia Reyes (moved today) and Tom Quill (no movement today); present first.
        ListView lstTeam = screen.findViewById(R.id.lstTeam);
        // Two members are listed, and the one with a movement today sorts first.
        assertEquals(2, lstTeam.getAdapter().getCount());
        View present = row(lstTeam, 0), absent = row(lstTeam, 1);
        assertEquals("Sofia Reyes ( M005 )", ((TextView) present.findViewById(R.id.lblColumn1)).getText().toString());
        assertEquals(View.GONE, present.findViewById(R.id.layoutAbsentStatus).getVisibility());
        assertEquals("", ((TextView) present.findViewById(R.id.lblColumn2)).getText().toString());
        assertEquals("2", ((TextView) present.findViewById(R.id.lblColumn3)).getText().toString());
        assertEquals("Tom Quill ( M006 )", ((TextView) absent.findViewById(R.id.lblColumn1)).getText().toString());
        // The absent row shows the absent-status layout that the present row hides.
        assertEquals(View.VISIBLE, absent.findViewById(R.id.layoutAbsentStatus).getVisibility());

        // Clicking the row opens her details, and the detail list holds two entries.
        present.performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Sofia Reyes", ((TextView) detail.findViewById(R.id.lblMemberName)).getText().toString());
        assertEquals(2, ((ListView) detail.findViewById(R.id.lstDetail)).getAdapter().getCount());

        // The check box in the same row updates the selected count shown on the screen.
        present.findViewById(R.id.lblCheck1).performClick();
        assertEquals("1 Selected", ((TextView) screen.findViewById(R.id.lblSelected)).getText().toString());
    }

    @Test
    public void myTasksAreFilteredAndOpenTheirStatus() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Loads the tasks into the local database first; the MyTasks screen reads them from there.
        assertEquals("OK", GetMyTasks.Load(context, null, dbHelper, "admin-key", new Gson(), "1", true));
        MyTasks screen = start(MyTasks.class);
        ListView lstTasks = screen.findViewById(R.id.lstTasks);
        assertEquals(3, lstTasks.getAdapter().getCount());

        screen.findViewById(R.id.btnSearch).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.txtId)).setText("003");
        filter.findViewById(R.id.btnSet).performClick();
        // The id filter 003 leaves one of the three tasks.
        assertEquals(1, lstTasks.getAdapter().getCount());

        row(lstTasks, 0).findViewById(R.id.btnStatus).performClick();
        Intent status = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductivityStatus.class.getName(), status.getComponent().getClassName());
        // The intent carries the state type, the task id and the production id as strings.
        assertEquals("3008", status.getStringExtra("STATE_TYPE"));
        assertEquals("3", status.getStringExtra("TK_ID"));
        assertEquals("2", status.getStringExtra("PO_ID"));
    }

    /** The labels a dashboard shows in its figures layout, one a line. */
    static String figures(Activity screen) {
        // Every child of the figures layout is cast to TextView, so any other child view would
        // throw ClassCastException.
        LinearLayout figures = screen.findViewById(R.id.layoutFigures);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < figures.getChildCount(); i++)
            text.append(((TextView) figures.getChildAt(i)).getText()).append('\n');
        return text.toString();
    }

    @Test
    public void kpiDashboardShowsTheTenBlocks() {
        String shown = figures(start(KPIDashboard.class));
        // Checks the first and last block headings plus two figures drawn from the server data.
        assertTrue(shown, shown.contains("Project Status\n") && shown.contains("Idle Members\n"));
        assertTrue(shown, shown.contains("Present: 6\n"));
        assertTrue(shown, shown.contains("Member Name: Ravi Dunn\n"));
    }

    @Test
    public void kpiProjectStatusOfASiteCountsOnlyItsMembers() {
        // South Site's two members are on no task; North Site's four allocated ones are not counted.
        new DatabaseHelper(context).setValue(DatabaseHelper.SettingKey.SelectedSiteId, "2");
        String shown = figures(start(KPIDashboard.class));
        assertTrue(shown, shown.contains("Project Workforce Active Now: 0\n"));
        assertTrue(shown, shown.contains("Total Workforce Allocated: 0\n"));
        // With none of the site's members allocated, the percent comes out as 0.0.
        assertTrue(shown, shown.contains("Workforce Allocated Percent: 0.0\n"));
    }

    @Test
    public void categoryDashboardShowsPresentMembersPerCategoryAndLocation() {
        String shown = figures(start(CategoryDashboard.class));
        // Tom Quill and Ivan Holt have no movement today.
        assertTrue(shown, shown.startsWith("Total Members: 6\nEmployees: 0\nDirect Labour: 3\nStaff: 2\nContractors: 1\n"));
        // Each location heading is followed by one line per category present there, giving its
        // members, idle and allocated counts.
        assertTrue(shown, shown.contains("Block A Level 1\nDirect Labour: 1 Members, 0 Idle, 1 Allocated\n"
                + "Staff: 1 Members, 0 Idle, 0 Allocated\nContractors: 1 Members, 0 Idle, 1 Allocated\nCanteen\n"
                + "Direct Labour: 1 Members, 1 Idle, 1 Allocated\n"));
    }

    @Test
    public void occupancyDashboardShowsALocationOverCapacity() {
        ListView lstLocations = start(OccupancyDashboard.class).findViewById(R.id.lstLocations);
        // Seven locations are listed.
        assertEquals(7, lstLocations.getAdapter().getCount());
        // The third row, Block A Level 1, is marked Excess, while the next row is marked
        // Remaining.
        View full = row(lstLocations, 2);
        assertEquals("Block A Level 1", ((TextView) full.findViewById(R.id.lblColumn1)).getText().toString());
        assertEquals("2", ((TextView) full.findViewById(R.id.lblColumn2)).getText().toString());
        assertEquals("3", ((TextView) full.findViewById(R.id.lblColumn3)).getText().toString());
        assertEquals("1", ((TextView) full.findViewById(R.id.lblColumn4)).getText().toString());
        assertEquals("Excess", ((TextView) full.findViewById(R.id.lblRemaining)).getText().toString());
        assertEquals("Remaining", ((TextView) row(lstLocations, 3).findViewById(R.id.lblRemaining)).getText().toString());
    }

    @Test
    public void offlineEnquiryFindsMembersTheFullDownloadStored() {
        TestBackend.useServer(context, server, "admin-key", false);
        // Defaults runs the full download with code 3000; its callback is ignored, and idling
        // delivers the result before the offline screen opens.
        new Defaults(context, 3000, (code, values) -> { }).execute();
        shadowOf(Looper.getMainLooper()).idle();
        PersonEnquiryOffline screen = start(PersonEnquiryOffline.class);
        ListView lstMembers = screen.findViewById(R.id.lstMembers);
        // All eight members stored by the download are listed before any search.
        assertEquals(8, lstMembers.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.txtSearch)).setText("park");
        // The search text park, in lower case, matches Lina Park.
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals(1, lstMembers.getAdapter().getCount());
        View lina = row(lstMembers, 0);
        assertEquals("Lina Park", ((TextView) lina.findViewById(R.id.lblColumn1)).getText().toString());
        assertEquals("M003", ((TextView) lina.findViewById(R.id.lblColumn2)).getText().toString());
        // Her current location shows in the fourth column.
        assertEquals("Block A Level 1", ((TextView) lina.findViewById(R.id.lblColumn4)).getText().toString());
    }

    @Test
    public void anAccessCardIsDeletedOnlyWithTheRight() {
        PersonEnquiry screen = start(PersonEnquiry.class);
        ((EditText) screen.findViewById(R.id.txtMemberID)).setText("M003");
        screen.findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lina Park", ((TextView) screen.findViewById(R.id.lblMemberName)).getText().toString());
        ListView lstAccessCards = screen.findViewById(R.id.lstAccessCards);
        // Lina has two access cards on the server.
        assertEquals(2, lstAccessCards.getAdapter().getCount());

        // Deleting asks for confirmation; confirming removes card row 3 from the server, and from
        // the list once the looper is idled.
        row(lstAccessCards, 0).findViewById(R.id.lblDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lstAccessCards.getAdapter().getCount());
        for (JsonElement card : server.table("AccessCards"))
            assertFalse(card.getAsJsonObject().get("RowId").getAsLong() == 3);

        // Without the delete right the row only says so.
        TestBackend.useServer(context, server, "field-key", true);
        TestBackend.login(context);
        Dialog confirm = ShadowDialog.getLatestDialog();
        row(lstAccessCards, 0).findViewById(R.id.lblDelete).performClick();
        // No new dialog opens: the latest is still the earlier confirm, and a toast reports the
        // missing right.
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        assertEquals(context.getString(R.string.InvalidAccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberIsSavedWithThePhotosLeftInTheGrid() {
        // The camera permission is granted up front so that the photo button starts the camera
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddPerson screen = start(AddPerson.class);
        ((EditText) screen.findViewById(R.id.txtFirstName)).setText("Ada");
        ((EditText) screen.findViewById(R.id.txtLastName)).setText("Lane");
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.btnPhoto).performClick();
            // Each click starts the camera for a result, which is answered with a small bitmap in
            // the data extra.
            Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        }
        GridView gvImages = screen.findViewById(R.id.gvImages);
        assertEquals(2, gvImages.getAdapter().getCount());
        // Clicking a photo in the grid removes it, leaving one.
        gvImages.getAdapter().getView(0, null, gvImages).findViewById(R.id.imgItem).performClick();
        assertEquals(1, gvImages.getAdapter().getCount());

        screen.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving sends the member to the server and finishes the screen.
        assertTrue(screen.isFinishing());
        long saved = -1;
        for (JsonElement m : server.table("Members"))
            if (m.getAsJsonObject().get("FirstName").getAsString().equals("Ada"))
                saved = m.getAsJsonObject().get("ItemRowId").getAsLong();
        assertTrue(saved > 0);
        int photos = 0;
        for (JsonElement image : server.table("Images"))
            if (String.valueOf(saved).equals(String.valueOf(image.getAsJsonObject().get("ItemRowId"))))
                photos++;
        // Only the photo left in the grid was uploaded.
        assertEquals(1, photos);
    }

    @Test
    public void aMemberSavedAtALocationOfThePickedSiteIsFoundThere() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Loads the locations into the local database first, for the location spinner.
        assertEquals("OK", GetLocations.Load(context, null, dbHelper, "admin-key", new Gson()));
        dbHelper.setValue(DatabaseHelper.SettingKey.SelectedSiteId, "2");
        AddPerson form = start(AddPerson.class);
        // South Site's own location, then those under it.
        Spinner spLocation = form.findViewById(R.id.spLocation);
        // Site 2's spinner holds the site's own location and the two under it, and position 2 is
        // Workshop.
        assertEquals(3, spLocation.getAdapter().getCount());
        spLocation.setSelection(2);
        assertEquals("Workshop", spLocation.getSelectedItem());
        ((EditText) form.findViewById(R.id.txtFirstName)).setText("Ada");
        ((EditText) form.findViewById(R.id.txtLastName)).setText("Lane");
        form.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());

        PersonEnquiry enquiry = start(PersonEnquiry.class);
        ((EditText) enquiry.findViewById(R.id.txtLastName)).setText("Lane");
        enquiry.findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The enquiry by last name finds the new member while site 2 is still selected.
        assertEquals("Ada Lane", ((TextView) enquiry.findViewById(R.id.lblMemberName)).getText().toString());
    }
}
