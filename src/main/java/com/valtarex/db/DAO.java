/*
 * Central list of string constants naming the SQLite tables and columns that the app's data
 * classes build SQL from. EVMRepository, for example, joins DAO.EVMTable into its SELECT text and
 * passes column constants to Cursor.getColumnIndex and ContentValues.put. Each value must match
 * the name as the database schema spells it, because the strings go into SQL unchanged. Names
 * ending in Table hold table names and names starting with col hold column names. Several column
 * constants share one value or differ only in letter case, so more than one Java name can reach
 * the same column.
 */
package com.valtarex.db;

/**
 * Has no methods and no instance state. Every member is a static final String set from a literal,
 * which makes it a compile-time constant that Java copies into each class that reads it, so a
 * changed value takes effect in a caller only once that caller is recompiled.
 */
public class DAO {

    /**
     * Package-private, so only classes in com.valtarex.db can read the database name.
     */
    static final String dbName = "WorkforceDB";
    /**
     * A column constant's heading does not fix which table it belongs to. EVMRepository reads and
     * writes colRowId, colProductionRowId, colTaskRowId, colBaseis, colFromDate and colToDate
     * against EVMTable, yet only colRowId is declared near here and the rest sit under Task.
     */
    public static final String SettingsTable = "General_Setting";
    public static final String colSettingId = "SettingId";
    public static final String colSettingKey = "SettingKey";
    public static final String colSettingValue = "SettingValue";
    /**
     * Same value as colModifiedDate below, so the two names are interchangeable as an SQL column
     * or a ContentValues key.
     */
    public static final String colSettingsModifiedDate = "ModifiedDate";
    public static final String colDescription = "Description";
    public static final String colIsSystem = "IsSystem";
    public static final String colIsLocal = "IsLocal";
    public static final String colRowId = "RowId";
    public static final String colRefId = "RefId";
    public static final String colModifiedDate = "ModifiedDate";
    public static final String colUpdateType = "UpdateType";
    public static final String colCreationDate = "CreationDate";
    /**
     * Distinct from colIsSystem: the two strings differ, so they address different columns.
     */
    public static final String colIsSystemSetting = "IsSystemSetting";
    public static final String colUpdateDate = "UpdateDate";
    public static final String colFullName = "FullName";
    public static final String colTaskName = "TaskName";

    // Project
    public static final String ProjectTable = "Project";
    public static final String colProjectRowId = "ProjectRowId";
    public static final String colProjectRefId = "ProjectRefId";
    public static final String colProjectId = "ProjectId";
    public static final String colProjectName = "ProjectName";
    public static final String colStartDate = "StartDate";
    public static final String colEndDate = "EndDate";
    public static final String colProjectStatus = "ProjectStatus";

    // Site
    public static final String SiteTable = "Site";
    /**
     * ParentRowId is its own column name; colParentId, colParentProjectRowId and
     * colParentItemRowId hold different strings and cannot stand in for it.
     */
    public static final String colParentRowId = "ParentRowId";
    public static final String colCountryId = "CountryId";
    public static final String colAddress1 = "Address1";
    public static final String colAddress2 = "Address2";
    public static final String colCity = "City";
    public static final String colZipCode = "ZipCode";
    public static final String colState = "State";
    public static final String colPhoneNo = "PhoneNo";
    public static final String colMobile = "Mobile";
    public static final String colEmail = "Email";
    public static final String colWebsite = "Website";

    // Task
    public static final String TaskTable = "Task";
    /**
     * EVMRepository filters EVMTable on this column in SelectByTaskRowId and DeleteByTaskRowId,
     * binding the caller's text through a ? placeholder.
     */
    public static final String colTaskRowId = "TaskRowId";
    public static final String colTaskRefId = "TaskRefId";
    public static final String colTaskId = "TaskId";
    /**
     * Also the key of SelectByProductionRowId and DeleteByProductionRowId in EVMRepository. When
     * an EVM's ProductionRowId field is null, the stored value is the text "null", because Create
     * writes String.valueOf of the field.
     */
    public static final String colProductionRowId = "ProductionRowId";
    public static final String colCategoryName = "CategoryName";
    public static final String colStockingTypeId = "StockingTypeId";
    public static final String colTaskStatus = "TaskStatus";
    public static final String colPercentOfCompleted = "PercentOfCompleted";
    public static final String colLaborHours = "LaborHours";
    public static final String colLaborCost = "LaborCost";
    public static final String colTargetCost = "TargetCost";
    public static final String colTargetHours = "TargetHours";
    /**
     * In EVMTable this column is written from EVM.Baseis with String.valueOf and read back as a
     * plain string, with no parsing in either direction.
     */
    public static final String colBaseis = "Baseis";
    /**
     * FromDate and ToDate pass through EVMRepository as untouched text; nothing there parses or
     * checks their date format.
     */
    public static final String colFromDate = "FromDate";
    public static final String colToDate = "ToDate";
    public static final String colTaskLocation = "TaskLocation";

    // Production
    public static final String ProductionTable = "Production";
    /**
     * Holds the same text as ProductionTable; whether "Production" names the table or a column
     * depends only on where the string is placed in the SQL.
     */
    public static final String colProduction = "Production";
    public static final String colProductionRefId = "ProductionRefId";
    public static final String colProductionId = "ProductionId";
    public static final String colProductionName = "ProductionName";
    public static final String colProductionStatus = "ProductionStatus";
    public static final String colDurationMinutes = "DurationMinutes";

    // Member / Trade
    public static final String MemberTable = "Member";
    public static final String TradeTable = "Trade";
    public static final String colMemberName = "MemberName";
    public static final String colMemberId = "MemberId";
    public static final String colTradeId = "TradeId";
    public static final String colContractorId = "ContractorId";

    // Title
    public static final String TitleTable = "Title";
    public static final String colTitleName = "TitleName";

    // Employee
    public static final String EmployeeTable = "Employee";
    public static final String colCompanyStructureId = "CompanyStructureId";
    public static final String colParentId = "ParentId";
    public static final String colTitleId = "TitleId";
    public static final String colFirstName = "FirstName";
    public static final String colLastName = "LastName";
    /**
     * colfirstName and collastName differ from colFirstName and colLastName only in letter case.
     * SQLite matches identifiers without regard to case, so in SQL text each pair names the same
     * column, while a plain Java string comparison still tells them apart.
     */
    public static final String colemployeeId = "employeeId";
    public static final String colfirstName = "firstName";
    public static final String collastName = "lastName";

    // MemberCategory / MyTeamMemberMovement
    public static final String MemberCategoryTable = "MemberCategory";
    public static final String MyTeamMemberMovementTable = "MyTeamMemberMovement";
    public static final String colMemberTradeName = "MemberTradeName";
    public static final String colMemberRowId = "MemberRowId";
    public static final String colMemberTradeRowId = "MemberTradeRowId";
    public static final String colIsMustering = "IsMustering";
    public static final String colTimeSlotName = "TimeSlotName";

    // Attachment
    public static final String AttachmentTable = "Attachment";
    public static final String colExtension = "Extension";
    public static final String colTableName = "TableName";
    public static final String colTableRowId = "TableRowId";
    public static final String colFileName = "FileName";

    // Category
    public static final String CategoryTable = "Category";

    // DefaultTask
    public static final String DefaultTaskTable = "DefaultTask";
    /**
     * Declared under DefaultTask but, like every col constant, usable against any table that has a
     * CategoryId column.
     */
    public static final String colCategoryId = "CategoryId";

    // EVM
    public static final String EVMTable = "EVM";
    /**
     * TradeRowId, PlannedLaborCost and PlannedLaborHour are EVMTable columns in EVMRepository. The
     * row id is read back with Long.valueOf and the cost is kept as text both ways. The hour is
     * written as a Double, so an input of "8" comes back from getString as "8.0".
     */
    public static final String colTradeRowId = "TradeRowId";
    public static final String colPlannedLaborCost = "PlannedLaborCost";
    public static final String colPlannedLaborHour = "PlannedLaborHour";

    // FloorLevel
    public static final String FloorLevelTable = "FloorLevel";

    // Gear
    public static final String GearTable = "Gear";
    public static final String colItemId = "ItemId";
    /**
     * colUOMId and colUoMId further down differ only in case; SQLite treats them as one column
     * name, yet they are two separate Java constants.
     */
    public static final String colUOMId = "UOMId";
    public static final String colVendorId = "VendorId";
    public static final String colIsManager = "IsManager";

    // Grade
    public static final String GradeTable = "Grade";
    public static final String colGradeId = "GradeId";
    public static final String colGradeName = "GradeName";

    // ItemStatus
    public static final String ItemStatusTable = "ItemStatus";
    public static final String colAssignedLocationRowId = "AssignedLocationRowId";

    // Manager
    public static final String ManagerTable = "Manager";
    public static final String colEditable = "Editable";

    // NoteSubject
    public static final String NoteSubjectTable = "NoteSubject";
    public static final String colsubjectName = "subjectName";

    // PayScale
    public static final String PayScaleTable = "PayScale";

    // Reason
    public static final String ReasonTable = "Reason";
    public static final String colReasonName = "ReasonName";

    // Status
    public static final String StatusTable = "Status";
    public static final String colStatusName = "StatusName";

    // SubContractor
    public static final String SubContractorTable = "SubContractor";
    public static final String colSubContractorId = "SubContractorId";
    public static final String colContactId = "ContactId";
    public static final String colContactName = "ContactName";

    // TimeSlot
    public static final String TimeSlotTable = "TimeSlot";

    // UoM
    public static final String UoMTable = "UoM";
    /**
     * Same text as UoMTable, so one literal serves as both the table name and this column name.
     */
    public static final String colUoM = "UoM";
    public static final String colUoMId = "UoMId";
    public static final String colUomName = "UomName";
    /**
     * DurationHH and DurationMM are separate columns; nothing in this class ties them to
     * DurationMinutes or DurationString.
     */
    public static final String colDurationHH = "DurationHH";
    public static final String colDurationMM = "DurationMM";

    // AccessRoute
    public static final String AccessRouteTable = "AccessRoute";
    public static final String colManagerRowId = "ManagerRowId";
    public static final String colViewStatus = "ViewStatus";
    public static final String colViewId = "ViewId";

    // AssignedManager
    public static final String AssignedManagerTable = "AssignedManager";
    /**
     * The lower-case c makes this SubcontractorRowId, a different string from colSubContractorId.
     */
    public static final String colSubcontractorRowId = "SubcontractorRowId";

    // AssignedPerson
    public static final String AssignedPersonTable = "AssignedPerson";
    public static final String colPersonEmployeeRowId = "PersonEmployeeRowId";
    public static final String colForemanRowId = "ForemanRowId";

    // ProjectContact
    public static final String ProjectContactTable = "ProjectContact";
    public static final String colParentProjectRowId = "ParentProjectRowId";

    // CostCode
    public static final String CostCodeTable = "CostCode";
    public static final String colCSIRowId = "CSIRowId";
    public static final String colProjectCodeRowId = "ProjectCodeRowId";

    // MyTeamMember
    public static final String MyTeamMemberTable = "MyTeamMember";

    // MemberTagIds
    public static final String MemberTagIdsTable = "MemberTagIds";
    /**
     * The underscore makes Item_RowId a different column from ItemRowId in colItemRowId; SQLite's
     * case folding does not merge them.
     */
    public static final String colItem_RowId = "Item_RowId";
    public static final String colTagId = "TagId";
    public static final String colTagWeight = "TagWeight";

    // Update
    public static final String UpdatesTable = "Updates";
    /**
     * colOrderId and colOrderID differ only in the case of the last letter, so in SQLite SQL they
     * name the same column.
     */
    public static final String colOrderId = "OrderId";
    public static final String colOrderID = "OrderID";
    public static final String colUpdateId = "UpdateId";
    public static final String colStatus = "Status";
    public static final String colType = "Type";
    public static final String colUpdateParam = "UpdateParam";
    public static final String colUpdateAction = "UpdateAction";
    public static final String colActionDate = "ActionDate";
    public static final String colOperation = "Operation";
    public static final String colOperationMessage = "OperationMessage";
    public static final String colOperationStatus = "OperationStatus";

    //inv_Images
    public static final String AssetImageTable = "inv_Images";
    /**
     * The column text is ImageData, not Image; colImages holds the separate name Images.
     */
    public static final String colImage = "ImageData";
    public static final String colRowOrder = "RowOrder";
    public static final String colImageID = "ImageID";
    public static final String colImageSource = "ImageSource";
    public static final String colImages = "Images";

    //inv_Location
    public static final String locationTable = "inv_Location";
    /**
     * The inv_Location column strings all start with location, while their Java names use the
     * shorter colLoc prefix.
     */
    public static final String colLocRowId = "locationRowId";
    public static final String colLocId = "locationId";
    public static final String colLocName = "locationName";
    public static final String colLocParentId = "locationParentId";
    public static final String colLocIsBranch = "locationIsBranch";
    public static final String colLocIsMustering = "locationIsMustering";
    public static final String colLocCoordinates = "locationCoordinates";
    public static final String colLocAssginedToMap = "locationAssginedToMap";

    /**
     * _id is unrelated to colId ("Id") and colRowId ("RowId"); all three are separate column
     * names.
     */
    public static final String colID = "_id";

    /**
     * The constants from here to colWeekendHolidayOverlap are listed alphabetically under no table
     * heading, with colInheritance and colConfirmation added after them. Their position therefore
     * says nothing about which table holds each column.
     */
    public static final String colAccessCardId = "AccessCardId";
    public static final String colAlertRowId = "AlertRowId";
    public static final String colAllowedShifts = "AllowedShifts";
    public static final String colAmount = "Amount";
    public static final String colAssemblyPointLocationRowId = "AssemblyPointLocationRowId";
    public static final String colAssetId = "AssetId";
    public static final String colAssignedLocationName = "AssignedLocationName";
    public static final String colCapturedQty = "CapturedQty";
    public static final String colChildren = "Children";
    public static final String colContractorName = "ContractorName";
    public static final String colCostCodeRowId = "CostCodeRowId";
    public static final String colCurrentLocation = "CurrentLocation";
    public static final String colCurrentLocationName = "CurrentLocationName";
    public static final String colCurrentLocationRowId = "CurrentLocationRowId";
    public static final String colDaysRemaining = "DaysRemaining";
    public static final String colDurationString = "DurationString";
    public static final String colExcludeFromNotifications = "ExcludeFromNotifications";
    public static final String colFinishedDate = "FinishedDate";
    public static final String colHistoryTradeRowId = "HistoryTradeRowId";
    public static final String colHoliday = "Holiday";
    public static final String colId = "Id";
    public static final String colIsFacilityOut = "IsFacilityOut";
    public static final String colItemABCCode = "ItemABCCode";
    public static final String colItemCategoryId = "ItemCategoryId";
    public static final String colItemDescription = "ItemDescription";
    public static final String colItemEPC = "ItemEPC";
    public static final String colItemRowId = "ItemRowId";
    public static final String colItemStatusId = "ItemStatusId";
    public static final String colItemStatusName = "ItemStatusName";
    public static final String colItemTag = "ItemTag";
    public static final String colItemTypeName = "ItemTypeName";
    public static final String colItemTypeRowId = "ItemTypeRowId";
    public static final String colItemUPC = "ItemUPC";
    public static final String colItemWeight = "ItemWeight";
    public static final String colLocation = "Location";
    /**
     * LocationId, LocationName and LocationRowId match colLocId, colLocName and colLocRowId apart
     * from the case of the first letter, so SQLite SQL treats each pair as one column name.
     */
    public static final String colLocationId = "LocationId";
    public static final String colLocationName = "LocationName";
    public static final String colLocationRowId = "LocationRowId";
    public static final String colName = "Name";
    public static final String colOrderType = "OrderType";
    public static final String colOverTime = "OverTime";
    public static final String colParentItemRowId = "ParentItemRowId";
    public static final String colPeopleWorkForceLocalCount = "PeopleWorkForceLocalCount";
    public static final String colPerWhat = "PerWhat";
    public static final String colPercentOfParent = "PercentOfParent";
    public static final String colPercentOfProduction = "PercentOfProduction";
    public static final String colPercentOfproject = "PercentOfproject";
    public static final String colPreCapturedQty = "PreCapturedQty";
    public static final String colProductionCosts = "ProductionCosts";
    public static final String colProductivityStatus = "ProductivityStatus";
    public static final String colRowDescription = "RowDescription";
    public static final String colSubContractorName = "SubContractorName";
    public static final String colSupervisorId = "SupervisorId";
    public static final String colSupervisorName = "SupervisorName";
    public static final String colTargetCosts = "TargetCosts";
    public static final String colTargetQty = "TargetQty";
    public static final String colTasks = "Tasks";
    public static final String colTotalBenefit = "TotalBenefit";
    public static final String colUOMTypeId = "UOMTypeId";
    public static final String colUoMValue = "UoMValue";
    public static final String colUseWP = "UseWP";
    public static final String colValue = "Value";
    public static final String colWeekend = "Weekend";
    public static final String colWeekendHolidayOverlap = "WeekendHolidayOverlap";
    public static final String colInheritance = "Inheritance";
    public static final String colConfirmation = "Confirmation";

    //Days Table Column Names
    public static final String colweek_no = "week_no";
    public static final String colday_no = "day_no";
    public static final String colhour_day = "hour_day";
    public static final String colmanpower_day = "manpower_day";

}
