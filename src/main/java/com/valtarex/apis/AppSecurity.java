/*
 * Decides, for each feature, whether the stored permission set covers every server API path that
 * feature calls. It asks DatabaseHelper.hasAccess about each path and joins the answers with &&,
 * so lookups stop at the first missing path. Several checks also read the SyncMode setting. When
 * that setting is not "true", they additionally require a bulk or download variant of the
 * endpoint; that extra test can only turn a granted result into a denied one, never the reverse.
 * Only hasDefaultAccess also depends on IsProductivity.
 */
package com.valtarex.apis;

import com.valtarex.db.DatabaseHelper;

public class AppSecurity
{
    /**
     * All twelve general lookup paths below must be granted; any one missing gives false.
     */
    public static boolean hasDefaultAccess(DatabaseHelper helper)
    {
        Boolean hasAccess = false;

        hasAccess = helper.hasAccess("api/GeneralSettings/GetDateTimeFormat")
                && helper.hasAccess("api/project/GetStatus")
                && helper.hasAccess("api/DefaultOptionSetup/GetSelectedItemValues")
                && helper.hasAccess("api/MemberMaster/GetAllManager")
                && helper.hasAccess("api/CostCode/GetAll")
                && helper.hasAccess("api/SubContractor/GetAll")
                && helper.hasAccess("api/PayScale/getList")
                && helper.hasAccess("api/membermaster/pageLoad") //Mass Update
                && helper.hasAccess("api/Location/Get")
                && helper.hasAccess("api/MemberMaster/GetMemberTypes")
                && helper.hasAccess("api/MemberMaster/GetAttributesByMemberType")
                && helper.hasAccess("api/MemberMaster/GetAttributeValueByAttributeID")
                ;

        // Boolean.valueOf yields true only for the text "true" in any letter case. A missing
        // setting or any other value gives false, so an unset SyncMode or IsProductivity counts as
        // off.
        Boolean SyncMode = Boolean.valueOf(helper.getValue(DatabaseHelper.SettingKey.SyncMode));
        Boolean IsProductivity = Boolean.valueOf(helper.getValue(DatabaseHelper.SettingKey.IsProductivity));
        // Example: with IsProductivity "true", SyncMode "false", all twelve paths granted but
        // api/mobile/GetTasks missing, the result is false. With SyncMode "true" the same
        // permissions give true, because the six mobile paths are not checked.
        if(IsProductivity && !SyncMode)
        {
            // These six paths include api/mobile/GetMembers and api/mobile/GetAttachments, the
            // endpoints GetAllMembers and GetAllAttachments page through.
            if(!(helper.hasAccess("api/mobile/GetProjects")
                    && helper.hasAccess("api/mobile/GetProjectContact")
                    && helper.hasAccess("api/mobile/GetMembers")
                    && helper.hasAccess("api/mobile/GetProductions")
                    && helper.hasAccess("api/mobile/GetTasks")
                    && helper.hasAccess("api/mobile/GetAttachments")
            ))
                hasAccess = false;
        }

        return hasAccess;
    }

    /**
     * All ten KPI paths must be granted; a single missing one makes the whole KPI dashboard check
     * false.
     */
    public static boolean hasKPIDashboardAccess(DatabaseHelper helper)
    {
        Boolean hasAccess = false;

        hasAccess = helper.hasAccess("api/KPIDashboard/GetKPISiteCompletion")
                    && helper.hasAccess("api/KPIDashboard/GetKPILaborHoursLaborCost")
                    && helper.hasAccess("api/KPIDashboard/GetKPIAttendance")
                    && helper.hasAccess("api/KPIDashboard/GetKPIWorkforceStatus")
                    && helper.hasAccess("api/KPIDashboard/GetKPIWorkforceProductivity")
                    && helper.hasAccess("api/KPIDashboard/GetKPIArrivalDepartureDelays")
                    && helper.hasAccess("api/KPIDashboard/GetKPIProjectStatus")
                    && helper.hasAccess("api/KPIDashboard/GetKPIAvailableResources")
                    && helper.hasAccess("api/KPIDashboard/GetKPIIdleMembers")
                    && helper.hasAccess("api/KPIDashboard/GetKPISubcontractors")
                ;

        return hasAccess;
    }

    /**
     * This and the following dashboard checks each map one feature to exactly one path, so
     * granting that path alone is enough.
     */
    public static boolean hasWhoIsInDashboardAccess(DatabaseHelper helper){
        Boolean hasAccess = false;

        hasAccess = helper.hasAccess("api/WhoIsIn/GetDashboardData")
                ;

        return hasAccess;
    }

    public static boolean hasCategoryDashboardAccess(DatabaseHelper helper){
        Boolean hasAccess = false;

        hasAccess = helper.hasAccess("api/CategoryDashboard/GetAvailableResourcesAtSiteDashboard")
        ;

        return hasAccess;
    }

    public static boolean hasAttendanceDashboardAccess(DatabaseHelper helper){
        Boolean hasAccess = false;

        hasAccess = helper.hasAccess("api/AttendanceDashboard/Status")
        ;

        return hasAccess;
    }

    public static boolean hasMusteringDashboardAccess(DatabaseHelper helper){
        Boolean hasAccess = false;
        hasAccess = helper.hasAccess("api/Mustering/GetDashboardData")
                ;

        return hasAccess;
    }

    public static boolean hasOccupancyDashboardAccess(DatabaseHelper helper){
        Boolean hasAccess = false;

        hasAccess = helper.hasAccess("api/Occupancy/GetDashboardData")
        ;

        return hasAccess;
    }

    public static boolean hasFloorLevelDashboardAccess(DatabaseHelper helper) {
        Boolean hasAccess = false;

        hasAccess = helper.hasAccess("api/KPIDashboard/GetKPIWorkforceLcoation")
        ;

        return hasAccess;

    }

    /**
     * Needs the project list plus the single project, production and task reads. With SyncMode off
     * it also needs the same six mobile paths as hasDefaultAccess, but here without any
     * IsProductivity condition.
     */
    public static boolean hasProductivityAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Project/List")
                && db.hasAccess("api/mobile/GetProject")
                && db.hasAccess("api/mobile/GetProduction")
                && db.hasAccess("api/Production/GetAll")
                && db.hasAccess("api/mobile/GetTask")

        ;

        // Same parsing rule as in hasDefaultAccess: only "true" in any case skips the
        // download-path check.
        Boolean SyncMode = Boolean.valueOf(db.getValue(DatabaseHelper.SettingKey.SyncMode));

        if(!SyncMode)
        {
            if(!(db.hasAccess("api/mobile/GetProjects")
                    && db.hasAccess("api/mobile/GetProjectContact")
                    && db.hasAccess("api/mobile/GetMembers")
                    && db.hasAccess("api/mobile/GetProductions")
                    && db.hasAccess("api/mobile/GetTasks")
                    && db.hasAccess("api/mobile/GetAttachments")
            ))
                hasAccess = false;
        }

        return hasAccess;
    }

    public static boolean hasContactAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/ProjectContact/GetAllByProjectRowId")
        ;

        return hasAccess;
    }

    public static boolean hasAddContactAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/ProjectContact/Create")
        ;

        return hasAccess;
    }

    public static boolean hasUpdateContactAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/ProjectContact/Update")
        ;

        return hasAccess;
    }

    public static boolean hasDeleteContactAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/ProjectContact/Delete")
        ;

        return hasAccess;
    }

    public static boolean hasProjectListAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Project/List")
        ;

        return hasAccess;
    }

    public static boolean hasProjectAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/mobile/GetProject")
        ;

        return hasAccess;
    }

    /**
     * Two paths are needed, the single-production read and the full production list.
     */
    public static boolean hasWorkPackageAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/mobile/GetProduction")
                && db.hasAccess("api/Production/GetAll")
        ;

        return hasAccess;
    }

    public static boolean hasCSIsAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Mobile/GetCSI")
        ;

        return hasAccess;
    }

    /**
     * Also needs api/mobile/GetIsAutoNumber, which hasAddTaskAccess requires as well.
     */
    public static boolean hasWorkPackageIDAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Production/GetIdMod")
                && db.hasAccess("api/mobile/GetIsAutoNumber")
        ;

        return hasAccess;
    }

    public static boolean hasAddWorkPackageAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Production/Create")
        ;

        return hasAccess;
    }

    /**
     * Always needs api/Production/Update, and with SyncMode off also api/Production/BulkUpdate.
     * Example: Update granted and BulkUpdate not gives false when SyncMode is "false", and true
     * when it is "true".
     */
    public static boolean hasUpdateWorkPackageAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Production/Update")
        ;

        Boolean SyncMode = Boolean.valueOf(db.getValue(DatabaseHelper.SettingKey.SyncMode));
        if(!SyncMode)
        {
            if(!db.hasAccess("api/Production/BulkUpdate"))
                hasAccess = false;
        }

        return hasAccess;
    }

    /**
     * Same pattern as hasUpdateWorkPackageAccess, pairing SetProductionStatus with
     * BulkSetProductionStatus.
     */
    public static boolean hasUpdateWorkPackageStatusAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Production/SetProductionStatus")
        ;

        Boolean SyncMode = Boolean.valueOf(db.getValue(DatabaseHelper.SettingKey.SyncMode));
        if(!SyncMode)
        {
            if(!db.hasAccess("api/Production/BulkSetProductionStatus"))
                hasAccess = false;
        }

        return hasAccess;
    }

    public static boolean hasDeleteWorkPackageAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Production/Delete")
        ;

        return hasAccess;
    }

    /**
     * Checks exactly the same single path as hasDashboardTaskAccess, so the two always return the
     * same answer.
     */
    public static boolean hasDashboardWorkPackageAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/mobile/GetProduction")
        ;

        return hasAccess;
    }

    public static boolean hasTaskMembersAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/task/GetPeople")
        ;

        return hasAccess;
    }

    public static boolean hasTaskAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/mobile/GetTask")
        ;

        return hasAccess;
    }

    public static boolean hasDefaultTaskAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/CSITask/GetList")
        ;

        return hasAccess;
    }

    /**
     * Creation needs api/mobile/GetIsAutoNumber alongside api/Task/Create; missing either gives
     * false.
     */
    public static boolean hasAddTaskAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Task/Create")
            && db.hasAccess("api/mobile/GetIsAutoNumber")
        ;

        return hasAccess;
    }

    /**
     * Pairs api/Task/Update with api/Task/BulkUpdate when SyncMode is off.
     */
    public static boolean hasUpdateTaskAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Task/Update")
        ;

        Boolean SyncMode = Boolean.valueOf(db.getValue(DatabaseHelper.SettingKey.SyncMode));
        if(!SyncMode)
        {
            if(!db.hasAccess("api/Task/BulkUpdate"))
                hasAccess = false;
        }

        return hasAccess;
    }

    /**
     * Task status is checked against Production-area paths: SetTaskStatus always, and
     * BulkSetTaskStatus when SyncMode is off.
     */
    public static boolean hasUpdateTaskStatusAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Production/SetTaskStatus")
        ;

        Boolean SyncMode = Boolean.valueOf(db.getValue(DatabaseHelper.SettingKey.SyncMode));
        if(!SyncMode)
        {
            if(!db.hasAccess("api/Production/BulkSetTaskStatus"))
                hasAccess = false;
        }

        return hasAccess;
    }

    /**
     * Same pattern for quantity: SetTaskQty always, BulkSetTaskQty only when SyncMode is off.
     */
    public static boolean hasUpdateTaskQuantityAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Production/SetTaskQty")
                ;

        Boolean SyncMode = Boolean.valueOf(db.getValue(DatabaseHelper.SettingKey.SyncMode));
        if(!SyncMode)
        {
            if(!db.hasAccess("api/Production/BulkSetTaskQty"))
                hasAccess = false;
        }

        return hasAccess;
    }

    public static boolean hasDeleteTaskAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Production/DeleteTask")
        ;

        return hasAccess;
    }

    public static boolean hasEmailContactAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Project/GetEmailContactList")
        ;

        return hasAccess;
    }

    /**
     * Needs both the list path and the apiv2 download path, so being able to list but not download
     * gives false.
     */
    public static boolean hasAttachmentAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Attachment/GetAll")
                    && db.hasAccess("apiv2/Uploader/Download")
                ;

        return hasAccess;
    }

    /**
     * Both apiv2 upload paths must be granted together.
     */
    public static boolean hasAddAttachmentAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("apiv2/Uploader/ProductivityAttachement")
                && db.hasAccess("apiv2/Uploader/Attachement")
                ;

        return hasAccess;
    }

    public static boolean hasDeleteAttachmentAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/attachment/removeattachment")
               ;

        return hasAccess;
    }

    public static boolean hasMembersAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/mobile/GetPeopleByFilterPaging")
                ;

        return hasAccess;
    }

    /**
     * Pairs api/task/AssignPeople with api/task/BulkAssignPeople when SyncMode is off.
     */
    public static boolean hasAddMembersAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/task/AssignPeople")
                ;

        Boolean SyncMode = Boolean.valueOf(db.getValue(DatabaseHelper.SettingKey.SyncMode));
        if(!SyncMode)
        {
            if(!db.hasAccess("api/task/BulkAssignPeople"))
                hasAccess = false;
        }

        return hasAccess;
    }

    /**
     * The single path sits under api/Production, while its SyncMode-off counterpart is
     * api/task/BulkRemovePeople, under a different area.
     */
    public static boolean hasDeleteMembersAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Production/RemovePeople")
                ;

        Boolean SyncMode = Boolean.valueOf(db.getValue(DatabaseHelper.SettingKey.SyncMode));
        if(!SyncMode)
        {
            if(!db.hasAccess("api/task/BulkRemovePeople"))
                hasAccess = false;
        }

        return hasAccess;
    }

    public static boolean hasDashboardTaskAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/mobile/GetProduction")
        ;

        return hasAccess;
    }

    /**
     * Needs the status read, the clock action and the apiv2 image upload, so lacking the upload
     * path denies the whole single-person feature.
     */
    public static boolean hasPunchInOutAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/mobile/GetClockInOutStatus")
                && db.hasAccess("api/mobile/ClockInOut")
                && db.hasAccess("apiv2/uploader/UploadClockInOutImage")
        ;

        return hasAccess;
    }

    /**
     * The multiple-person variant needs the valid-members read, the bulk clock action and member
     * search, but not the image upload path.
     */
    public static boolean hasPunchInOutMultipleAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/mobile/GetValidMembersClockInOut")
                && db.hasAccess("api/mobile/ClockInOutBulk")
                && db.hasAccess("api/MemberMaster/SearchMember")
        ;

        return hasAccess;
    }

    /**
     * Six paths are required; membermaster/pageLoad, PayScale/getList and
     * DefaultOptionSetup/GetSelectedItemValues are also part of hasDefaultAccess.
     */
    public static boolean hasMassUpdateAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/MemberMaster/SearchMember")
                && db.hasAccess("api/membermaster/pageLoad")
                && db.hasAccess("api/PayScale/getList")
                && db.hasAccess("api/TimeSlot/GetAllShifts")
                && db.hasAccess("api/DefaultOptionSetup/GetSelectedItemValues")
                && db.hasAccess("api/MassUpdate/Update")
        ;

        return hasAccess;
    }

    public static boolean hasAddMemberAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/MemberMaster/Save")
        ;

        return hasAccess;
    }

    /**
     * api/MemberMaster/SearchMember is shared with the mass update, attendance register and
     * multiple clock in/out checks, so denying it turns all four off.
     */
    public static boolean hasEnquireAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/MemberMaster/SearchMember")
                && db.hasAccess("api/MemberMaster/LoadItem")
                && db.hasAccess("api/MemberMaster/LoadInfo")
        ;

        return hasAccess;
    }

    public static boolean hasEnquireMovementAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/MemberMaster/SearchMovement")
        ;

        return hasAccess;
    }

    public static boolean hasAddImageAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("apiv2/Uploader/UploadMemberImage")
        ;

        return hasAccess;
    }

    public static boolean hasDeleteImageAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/MemberMaster/RemoveImage")
        ;

        return hasAccess;
    }

    public static boolean hasAccessCardAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/MemberAccessCard/List")
        ;

        return hasAccess;
    }

    public static boolean hasAddAccessCardAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/MemberAccessCard/Create")
        ;

        return hasAccess;
    }

    public static boolean hasDeleteAccessCardAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/MemberAccessCard/Delete")
        ;

        return hasAccess;
    }

    /**
     * Needs member search plus the location update path under api/Massupdate.
     */
    public static boolean hasAttendanceRegisterAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/MemberMaster/SearchMember")
                 && db.hasAccess("api/Massupdate/LocationUpdate")
                ;

        return hasAccess;
    }

    public static boolean hasMyTaskAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Mobile/GetMyTask")
        ;

        return hasAccess;
    }

    public static boolean hasMyTeamAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Mobile/GetMyTeam")
        ;

        return hasAccess;
    }

    /**
     * Requires both the paged and unpaged manager reads for all three levels: project, production
     * and task.
     */
    public static boolean hasManagerAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Mobile/GetProjectManagersPaging")
                && db.hasAccess("api/Mobile/GetProductionManagersPaging")
                && db.hasAccess("api/Mobile/GetTaskManagersPaging")
                && db.hasAccess("api/Mobile/GetProjectManagers")
                && db.hasAccess("api/Mobile/GetProductionManagers")
                && db.hasAccess("api/Mobile/GetTaskManagers")
        ;

        return hasAccess;
    }

    /**
     * All three add paths must be granted together, matching the three endpoints
     * AddAssignedManagers can build from its Level argument; granting one level alone gives false.
     */
    public static boolean hasAddManagerAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Mobile/AddProjectManagers")
                && db.hasAccess("api/Mobile/AddProductionManagers")
                && db.hasAccess("api/Mobile/AddTaskManagers")
        ;

        return hasAccess;
    }

    /**
     * Same all-or-nothing rule for the three remove paths.
     */
    public static boolean hasDeleteManagerAccess(DatabaseHelper db)
    {
        Boolean hasAccess = false;

        hasAccess = db.hasAccess("api/Mobile/RemoveProjectManagers")
                && db.hasAccess("api/Mobile/RemoveProductionManagers")
                && db.hasAccess("api/Mobile/RemoveTaskManagers")
        ;

        return hasAccess;
    }
}
