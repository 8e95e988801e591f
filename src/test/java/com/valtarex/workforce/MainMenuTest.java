/*
 * Drives MainMenu through Robolectric to check which menu buttons and sub-menu rows it shows for
 * the stored sync mode and rights, and where each click leads. It also checks how the picked site
 * is kept and how logout and the Settings result end the screen. Each test goes through start,
 * which writes SyncMode and the rights before the activity is built. The other helpers turn views
 * into text: buttons reads the six button slots, shown walks a view tree for visible texts, and
 * dialogRows clicks and then reads the newest dialog.
 */
package com.valtarex.workforce;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.db.SiteRepository;
import com.valtarex.sync.Site;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    DatabaseHelper db;

    @Before
    public void setUp() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The logged-in label checked below shows this name.
        db.setValue(SettingKey.userFullName, "Ann Lee");
    }

    /** Every route AppSecurity asks for, as a login with every right stores them. */
    static List<String> allRights() throws Exception {
        // Collects the string literal of every hasAccess("...") call in the AppSecurity source,
        // read from a path relative to the working directory. The list therefore follows whatever
        // routes that class checks, with no copy kept here.
        Matcher m = Pattern.compile("hasAccess\\(\"([^\"]+)\"\\)").matcher(new String(Files.readAllBytes(Paths.get("src/main/java/com/valtarex/apis/AppSecurity.java"))));
        List<String> routes = new ArrayList<>();
        while (m.find()) routes.add(m.group(1));
        return routes;
    }

    MainMenu start(boolean syncMode, List<String> rights) {
        // Both settings must be in place before the activity is built below.
        db.setValue(SettingKey.SyncMode, String.valueOf(syncMode));
        db.setAccess(rights);
        // setup runs create, start and resume, so the buttons are placed by the time it returns.
        return Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    /** The labels of the menu buttons, slot by slot. */
    static String buttons(MainMenu m) {
        String s = "";
        // Only the first child of each slot is read, and an empty slot adds nothing, so the string
        // lists the placed buttons in slot order.
        for (LinearLayout slot : new LinearLayout[]{m.layout1, m.layout2, m.layout3, m.layout4, m.layout5, m.layout6})
            if (slot.getChildCount() > 0) s += ((Button) slot.getChildAt(0)).getText() + ";";
        return s;
    }

    /** The texts of the TextViews and Buttons under view that are not hidden. */
    static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its children too, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Buttons are TextViews as well, so their labels are collected; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Clicks the view and returns the rows of the dialog it opened. */
    static List<String> dialogRows(View button) {
        button.performClick();
        // Rows are read from the decor view of the newest dialog, which is the one the click
        // opened.
        return shown(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The same for a button that is not placed (so it has no listener): MainMenu handles the click. */
    static List<String> dialogRows(MainMenu m, View button) {
        // Calling onClick directly reaches MainMenu's own handling even when the button has no
        // listener.
        m.onClick(button);
        return shown(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static Class<?> opened(Activity a) throws Exception {
        // Reads the class of the next started activity; each call takes one intent off
        // Robolectric's queue.
        return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncModeShowsButtonsAndRowsByRights() throws Exception {
        MainMenu m = start(true, allRights());
        assertEquals("Logged : Ann Lee", m.lblLoggedUser.getText().toString());
        // With every right in sync mode, five slots fill in this order.
        assertEquals("Workforce;Dashboard;My Team;Productivity;Settings;", buttons(m));
        // The communication-mode layout is hidden in sync mode and shown offline.
        assertEquals(View.GONE, m.layoutCommunicationMode.getVisibility());
        assertEquals(Arrays.asList("Enquire Member", "Attendance Register", "Clock In/Out", "Mass Update", "Add Member"), dialogRows(m.btnWorkforce));
        // With every right, the dashboard dialog lists seven rows.
        assertEquals(7, dialogRows(m.btnDashboard).size());
        // A click on a row of the dialog that is still open starts the floor-level screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFloorLevelDashboard).performClick();
        assertEquals(FloorLevelDashboard.class, opened(m));
        m.btnMyWork.performClick();
        assertEquals(MyTeam.class, opened(m));
        m.btnProductivity.performClick();
        assertEquals(ProductivityNew.class, opened(m));

        // Clock In/Out asks for the camera (100), then with both punch rights offers both screens
        m.btnWorkforce.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClockInOut).performClick();
        // Opening Clock In/Out first asks for permissions with request code 100.
        assertEquals(100, shadowOf(m).getLastRequestedPermission().requestCode);
        // The grant is made in the shadow application, and then the result is handed to the
        // activity directly, as the framework would hand it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        m.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Item 1 of the choice dialog, which appears because both punch rights are held, opens the
        // multiple-member screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(PunchInOutMultiple.class, opened(m));

        // no rights: Settings alone; the sub-menus would show no row
        m = start(true, Collections.<String>emptyList());
        assertEquals("Settings;", buttons(m));
        // With no rights only Settings is placed, and the second button row is hidden.
        assertEquals(View.GONE, m.layoutMain2.getVisibility());
        // These buttons are not placed, so the two-argument helper sends the click through
        // MainMenu; both dialogs come up with no rows.
        assertEquals(Collections.emptyList(), dialogRows(m, m.btnWorkforce));
        assertEquals(Collections.emptyList(), dialogRows(m, m.btnDashboard));

        // the multiple punch right alone reaches Clock In/Out through Workforce
        m = start(true, Arrays.asList("api/mobile/GetValidMembersClockInOut", "api/mobile/ClockInOutBulk", "api/MemberMaster/SearchMember"));
        assertEquals("Workforce;Settings;", buttons(m));
        assertEquals(Arrays.asList("Clock In/Out"), dialogRows(m.btnWorkforce));
    }

    @Test
    public void offlineModeShowsFixedButtonsAndMyWorkRowsByRights() throws Exception {
        MainMenu m = start(false, allRights());
        // Offline, the four buttons do not depend on rights, as the second start below shows.
        assertEquals("My Tasks;Enquire Member;Productivity;Settings;", buttons(m));
        assertEquals(View.VISIBLE, m.layoutCommunicationMode.getVisibility());
        assertEquals(Arrays.asList("My Tasks"), dialogRows(m.btnMyWork));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMyTasks).performClick();
        assertEquals(MyTasks.class, opened(m));
        m.btnWorkforce.performClick();
        // Offline, Workforce opens the offline enquiry screen directly rather than a dialog.
        assertEquals(PersonEnquiryOffline.class, opened(m));

        m = start(false, Collections.<String>emptyList());
        assertEquals("My Tasks;Enquire Member;Productivity;Settings;", buttons(m));
        assertEquals(Collections.emptyList(), dialogRows(m.btnMyWork));
    }

    @Test
    public void sitePickIsSavedAndRestored() {
        Site all = new Site(), north = new Site(), south = new Site();
        all.id = -1L; all.name = "All Sites";
        north.id = 1L; north.name = "North";
        south.id = 2L; south.name = "South";
        // Sites in spinner order: position 0 is All Sites with id -1, and position 2 is South with
        // id 2.
        new SiteRepository(db).Create(Arrays.asList(all, north, south));

        MainMenu m = start(true, Collections.<String>emptyList());
        m.spSite.setSelection(2);
        // Idling the looper delivers the selection to the listener, which writes the site id and
        // name.
        shadowOf(m.getMainLooper()).idle();
        assertEquals("2", db.getValue(SettingKey.SelectedSiteId));
        assertEquals("South", db.getValue(SettingKey.SelectedSiteName));

        m = start(true, Collections.<String>emptyList());
        // A new start restores the stored position and tags the spinner with the site id as text.
        assertEquals(2, m.spSite.getSelectedItemPosition());
        assertEquals("2", m.spSite.getTag());

        // the "no site" entry is kept as -1 too
        m.spSite.setSelection(0);
        shadowOf(m.getMainLooper()).idle();
        // The -1 entry is stored as -1, and after a restart the spinner carries no tag.
        assertEquals("-1", db.getValue(SettingKey.SelectedSiteId));
        m = start(true, Collections.<String>emptyList());
        assertEquals(0, m.spSite.getSelectedItemPosition());
        assertEquals(null, m.spSite.getTag());
    }

    @Test
    public void logoutAsksAndReturns2000() {
        MainMenu m = start(true, Collections.<String>emptyList());
        assertEquals("true", db.getValue(SettingKey.LoggedIn));
        // Back opens the confirm dialog rather than leaving.
        m.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.alertCancel).performClick();
        // Cancel only closes the dialog, and the screen stays open.
        assertFalse(d.isShowing());
        assertFalse(m.isFinishing());

        // The logout button opens the same dialog; confirming clears LoggedIn and finishes the
        // menu with result 2000.
        m.findViewById(R.id.btnLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertConfirm).performClick();
        assertEquals("false", db.getValue(SettingKey.LoggedIn));
        assertEquals(2000, shadowOf(m).getResultCode());
        assertTrue(m.isFinishing());
    }

    @Test
    public void settingsResultRebuildsTheButtons() throws Exception {
        MainMenu m = start(true, Collections.<String>emptyList());
        m.btnSettings.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(Settings.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is started for a result with request code 1031.
        assertEquals(1031, settings.requestCode);

        // Rights changed while Settings is open are picked up when its result comes back.
        db.setAccess(allRights());
        // A canceled result rebuilds the buttons from the new rights and keeps the menu open.
        shadowOf(m).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Workforce;Dashboard;My Team;Productivity;Settings;", buttons(m));
        assertFalse(m.isFinishing());
        // Result code 1 finishes the menu.
        shadowOf(m).receiveResult(settings.intent, 1, null);
        assertTrue(m.isFinishing());
    }

    @Test
    public void plainScreensShowTheirTitleAndGoBack() {
        for (Class<? extends Activity> screen : Arrays.asList(AttendanceRegister.class, FloorLevelDashboard.class, WhosInDashboard.class,
                ShiftAttendanceDashboard.class, MusteringDashboard.class, PunchInOut.class, PunchInOutMultiple.class, Inspection.class)) {
            // Each screen is built on its own, with no intent extras.
            Activity a = Robolectric.buildActivity(screen).setup().get();
            // The title label shows the activity's title, and the back button finishes the screen.
            assertEquals(a.getTitle().toString(), ((TextView) a.findViewById(R.id.lblScreenTitle)).getText().toString());
            a.findViewById(R.id.btnScreenBack).performClick();
            assertTrue(screen.getSimpleName(), a.isFinishing());
        }
    }
}
