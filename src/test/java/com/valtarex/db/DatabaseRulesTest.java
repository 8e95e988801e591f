/*
 * Checks DatabaseHelper and the repositories built on it under Robolectric, each test working with
 * a helper made in setUp for the test application. Rows are written through a repository's Create
 * or CreateAll and read back through its selects, so each assertion covers both what was stored
 * and the query that finds it. The filter tests pass a list of ten strings, one per filter slot.
 * The open list held in none returns every row, and setting one slot narrows the result. The count
 * helper closes every cursor it measures.
 */
package com.valtarex.db;

import android.database.Cursor;

import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.sync.AssignedPerson;
import com.valtarex.sync.Contractor;
import com.valtarex.sync.EnqueueData;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.TimeSlot;
import com.valtarex.sync.Title;
import com.valtarex.sync.TypeStatus;
import com.valtarex.sync.inv_Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {
    DatabaseHelper db;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the database behind this helper
        // starts empty and rows never pass from one test to another.
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void freshSettingsParse() {
        // Integer.valueOf throws NumberFormatException if the default is not a whole number, which
        // fails the test; the parsed value itself is not needed.
        Integer.valueOf(db.getValue(SettingKey.RFIDReader));
        Integer.valueOf(db.getValue(SettingKey.PowerLevel));
        assertEquals("false", db.getValue(SettingKey.LoggedIn));
        assertEquals("", db.getValue(SettingKey.SelectedSiteId));
        assertFalse(db.getValue(SettingKey.ServerURL).endsWith("/"));
        assertNull(db.getValue(SettingKey.Project));
    }

    @Test
    public void rightsIgnoreCase() {
        // With no rights stored, hasAccess refuses every route.
        assertFalse(db.hasAccess("api/mobile/GetProjects"));
        db.setAccess(Arrays.asList("api/Mobile/GetProjects"));
        // The stored route differs from the asked one only in letter case and still matches, while
        // a route that was never stored is refused.
        assertTrue(db.hasAccess("api/mobile/getprojects"));
        assertFalse(db.hasAccess("api/mobile/GetTasks"));
    }

    /**
     * Every task is built under production 7, the id each select below asks for; the name is
     * derived from the task id so the rows stay distinct.
     */
    static ProjectNew.Task task(long rowId, String taskId, int status, long location, long days, String start, String end, long costCode) {
        ProjectNew.Task t = new ProjectNew.Task();
        t.RowId = rowId;
        t.TaskId = taskId;
        t.TaskName = "Task " + taskId;
        t.ProductionRowId = 7L;
        t.TaskStatus = status;
        t.LocationRowId = location;
        t.DaysRemaining = days;
        t.StartDate = start;
        t.EndDate = end;
        t.CostCodeRowId = costCode;
        return t;
    }

    /**
     * Reads the row count and then closes the cursor, so a test can count many queries without
     * leaving cursors open.
     */
    static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void taskFilterSlotsAndCounts() {
        TypeStatus active = new TypeStatus();
        active.Type = "Project"; active.Name = "Active"; active.Value = "1";
        TypeStatus closed = new TypeStatus();
        closed.Type = "Project"; closed.Name = "Closed"; closed.Value = "2";
        // Status value 2 is named Closed, which SelectByRowId("2") later returns as mStatusName.
        new StatusRepository(db).Create(Arrays.asList(active, closed));
        inv_Location north = new inv_Location();
        north.Id = 30L; north.Name = "North";
        // Location 30 is named North; task 1 carries it, while tasks 2 and 3 carry 31, which has
        // no name stored.
        new inv_LocationRepository(db).Create(Arrays.asList(north));
        // Ties manager 90, Ann Lee, to task 1; the name slot of the filter and the my-tasks field
        // lists both read this row.
        new AssignedManagerRepository(db).Create("Task", "1", "90", "Ann Lee");

        TaskRepository repo = new TaskRepository(db);
        repo.CreateAll(Arrays.asList(
                task(1, "T-100", 1, 30, 2, "2026-01-05T00:00:00", "2026-02-01T00:00:00", 11),
                task(2, "T-200", 2, 31, 9, "2026-03-05T00:00:00", "2026-04-01T00:00:00", 12),
                task(3, "T-300", 1, 31, 20, "2026-05-05T00:00:00", "2026-06-01T00:00:00", 12)));

        // With these ten values every slot is open, so all three tasks come back.
        List<String> none = Arrays.asList("", "All", "All", "", "false", "", "", "", "", "All");
        assertEquals(3, count(repo.SelectByProductionRowId("7", none)));
        String[][] slots = {{"0", "T-2"}, {"1", "Ann Lee"}, {"2", "North"}, {"3", "9"}, {"4", "true"},
                {"5", "2026-03-01"}, {"6", "2026-03-31"}, {"7", "2026-05-01"}, {"8", "2026-02-15"}, {"9", "12"}};
        // Worked cases: slot 0 with T-2 matches only T-200; slot 1 with Ann Lee and slot 2 with
        // North match only task 1; slot 9 with cost code 12 matches tasks 2 and 3. The days and
        // date slots each cut the three rows to the count listed here.
        int[] expected = {1, 1, 1, 2, 2, 2, 2, 1, 1, 2};
        for (int i = 0; i < slots.length; i++) {
            // A fresh copy is made for each case, so only one slot differs from the open list.
            List<String> filter = new ArrayList<>(none);
            filter.set(Integer.valueOf(slots[i][0]), slots[i][1]);
            assertEquals("slot " + i, expected[i], count(repo.SelectByProductionRowId("7", filter)));
        }
        // The three tasks, two at status 1 and one at status 2, give these three counts.
        assertEquals(Arrays.asList("3", "2", "1"), repo.SelectCount("7"));
        assertEquals("Closed", repo.SelectByRowId("2").mStatusName);
        // A row id with no task gives null rather than an empty object.
        assertNull(repo.SelectByRowId("99"));

        // the foreman's own tasks feed the filter lists of the "my tasks" dialog
        repo.CreateAll(Arrays.asList(task(1, "T-100", 1, 30, 2, "", "", 11)), "90", true);
        // Only task 1 was stored for foreman 90, so each field list holds one value: the manager
        // name and the location name, both reached through the task's row ids.
        assertEquals(Arrays.asList("Ann Lee"), repo.SelectMyByField("90", "AssignedManager.FullName"));
        assertEquals(Arrays.asList("North"), repo.SelectMyByField("90", "inv_Location.locationName"));
        // Storing task 1 again as the foreman's own task leaves production 7 at three tasks, so
        // the repeat adds no second row to that count.
        assertEquals("3", repo.SelectCount("7").get(0));
    }

    @Test
    public void productionFilterUsesStoredNames() {
        ProjectNew.Production a = new ProjectNew.Production();
        // Production a names supervisor 90 and location 30, both present in the hashes below,
        // while b's supervisor 91 has no entry and b has no location.
        a.RowId = 1L; a.ProjectId = 5L; a.ProductionId = "WP-1"; a.SupervisorId = 90L; a.LocationId = 30L; a.ContractorId = 3L;
        ProjectNew.Production b = new ProjectNew.Production();
        b.RowId = 2L; b.ProjectId = 5L; b.ProductionId = "WP-2"; b.SupervisorId = 91L;
        Hashtable<String, String> managers = new Hashtable<>();
        managers.put("90", "Ann Lee");
        Hashtable<String, String> locations = new Hashtable<>();
        locations.put("30", "North");
        ProductionRepository repo = new ProductionRepository(db);
        // Names come from the hashes at the moment the rows are stored; the first and last hashes
        // are empty.
        repo.CreateAll(Arrays.asList(a, b), new Hashtable<String, String>(), locations, managers, new Hashtable<String, String>());

        List<String> filter = new ArrayList<>(Arrays.asList("", "Ann Lee", "All", "", "false", "", "", "", "", "All"));
        // Slot 1 set to Ann Lee matches only a, the one production whose supervisor name was
        // stored.
        assertEquals(1, count(repo.SelectByProjectId("5", filter)));
        filter.set(1, "All");
        filter.set(2, "North");
        assertEquals(1, count(repo.SelectByProjectId("5", filter)));
        assertEquals(Arrays.asList("2", "2", "0"), repo.SelectCount("5"));
        // Only a's supervisor has a name, so the SupervisorName list holds Ann Lee alone.
        assertEquals(Arrays.asList("Ann Lee"), repo.SelectByField("5", "SupervisorName"));
    }

    @Test
    public void uploadQueueByTypeAndAction() {
        UpdatesRepository repo = new UpdatesRepository(db);
        // Each pair is an update type and an action. Two rows share 201/302, and 202/302 matches
        // one number of each query below without being returned, which shows both numbers must
        // match.
        int[][] queued = {{201, 302}, {201, 302}, {202, 305}, {202, 302}};
        for (int[] q : queued) {
            EnqueueData data = new EnqueueData();
            data.UpdateType = q[0];
            data.UpdateAction = q[1];
            data.UpdateId = "8";
            repo.Create(data);
        }
        assertEquals(2, repo.SelectData(201, 302).size());
        assertEquals(1, repo.SelectData(202, 305).size());
        // No row has this pair, so an empty list comes back, not null.
        assertEquals(0, repo.SelectData(200, 308).size());

        // a refused row leaves the queue for the exceptions list until the user deletes it
        EnqueueData refused = repo.SelectData(202, 305).get(0);
        // SetException takes the id as text and moves the row out of the queue into the exceptions
        // list with its message.
        repo.SetException(String.valueOf(refused.Id), "Task is closed");
        assertEquals(0, repo.SelectData(202, 305).size());
        // Select lists only rows that carry an exception: the three rows still queued are not
        // counted once this row is deleted below.
        Cursor c = repo.Select();
        assertTrue(c.moveToFirst());
        assertEquals("Task is closed", c.getString(c.getColumnIndex("OperationMessage")));
        assertEquals("202", c.getString(c.getColumnIndex("UpdateType")));
        c.close();
        repo.DeleteById(String.valueOf(refused.Id));
        assertEquals(0, count(repo.Select()));
    }

    @Test
    public void namesResolveByRowIdsTheRowsCarry() {
        // subcontractors are looked up by their numeric row id, not their text code
        Contractor contractor = new Contractor();
        contractor.RowId = 3L;
        contractor.ContractorId = "SUB-3";
        contractor.ContractorName = "Acme";
        new SubcontractorRepository(db).Create(Arrays.asList(contractor));
        // The hash key is the row id 3, not the code SUB-3.
        assertEquals("Acme", new SubcontractorRepository(db).SelectHash().get("3"));

        // assigned people get a row id of their own, which every select reads
        ProjectNew.Member member = new ProjectNew.Member();
        member.ItemRowId = 44L;
        member.FullName = "Bo Chen";
        new AssignedPersonRepository(db).CreateAll(Arrays.asList(member), "7", "", new Hashtable<String, String>(),
                new Hashtable<String, String>(), new Hashtable<String, String>(), new Hashtable<String, String>(), new Hashtable<String, String>());
        // The member is found by its ItemRowId 44.
        assertEquals("Bo Chen", new AssignedPersonRepository(db).SelectByItemRowId("44").FullName);
        // The member was stored under the "7" passed to CreateAll, which is the id SelectAllRowIds
        // reads.
        assertEquals(1, new AssignedPersonRepository(db).SelectAllRowIds("7").size());

        // tag ids match whatever their case
        new TagRepository(db).Create(44L, Arrays.asList("E200AB"));
        // The tag was stored in upper case and asked for in lower case, and it still gives item
        // 44.
        assertEquals(Arrays.asList("44"), new TagRepository(db).SelectItemRowIds(Arrays.asList("e200ab")));
    }

    @Test
    public void failedBatchKeepsNoRowAndDoesNotThrow() {
        // A null entry, as a server list may hold, fails the whole batch.
        Title title = new Title();
        title.Id = "1";
        title.Value = "Foreman";
        // The valid title and the null one go in as one batch. The null fails the batch, so the
        // valid title is not kept either, and no exception reaches the test.
        new TitleRepository(db).Create(Arrays.asList(title, null));
        assertEquals(0, new TitleRepository(db).SelectAll().size());
        // These calls pass only by returning without throwing; there is nothing to read back for
        // them.
        new TimeSlotRepository(db).Create(Arrays.asList((TimeSlot) null));
        new SubcontractorRepository(db).Create(Arrays.asList((Contractor) null));
        AssignedPersonRepository people = new AssignedPersonRepository(db);
        people.Create(Arrays.asList((AssignedPerson) null), "7", "");
        // Each people overload gets the same null entry; afterwards no row id is stored under 7.
        people.CreateAll(Arrays.asList((AssignedPerson) null), 7, "");
        Hashtable<String, String> none = new Hashtable<>();
        people.CreateAll(Arrays.asList((ProjectNew.Member) null), "7", "", none, none, none, none, none);
        assertEquals(0, people.SelectAllRowIds("7").size());
    }
}
