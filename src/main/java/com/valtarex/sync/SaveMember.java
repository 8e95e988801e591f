/*
 * Carries member fields as plain public values; RowId, ItemCategoryId, ItemTypeRowId and
 * LocationRowId are Longs, while the other reference IDs, such as GradeRowId and TitleRowId, are
 * Strings.
 */
package com.valtarex.sync;

/**
 *  Save the Member
 */
public class SaveMember {
    public String  ManagerId;
    public String  DateJoined;

    public Long  RowId;
    public Long  ItemCategoryId;
    public String ItemId;
    public Long  ItemTypeRowId;

    public Long  LocationRowId;
    public String TitleRowId;
    public String FirstName;
    public String TradeId;
    public String LastName;

    public String GradeRowId;
    public String ItemStatusId;
    public String ContractorRowId;
    public String AllowedShiftIds;
    public String TagId;
    public String TimeIntervalRowId;

    public String PayScaleRowId;
}
