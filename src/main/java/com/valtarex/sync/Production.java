/*
 * Plain holder of a production's ids, owning project id, dates, percent and status, mostly kept as
 * text.
 */
package com.valtarex.sync;

public class Production {
    public Long RowId;
    public String ProductionId;
    public String ProductionName;
    public Long ProjectId;
    public String StartDate;
    public String EndDate;
    public String PercentOfproject;
    public String Status;
    public String mStatusName;
}
