/*
 * Holds a task as plain public fields: its links, dates, targets and captured quantities, an
 * operation status and message, and fields starting with m that carry project, production and
 * location names and IDs.
 */
package com.valtarex.sync;

import java.util.List;

public class Task {
    public Long RowId;
    public Long ProductionRowId;
    public Long LocationRowId;
    public String StartDate;
    public String EndDate;
    public Double PercentOfProduction;
    /**
     * isChecked and isUpdate are primitive booleans, so they default to false, while Done and
     * Active are Booleans that default to null.
     */
    public boolean isChecked;
    public Integer Status;
    public String TaskName;
    public String TaskId;
    public Long RowOrder;
    public String RefId;
    public String OrderType;
    public String FinishedDate;
    public String TargetCost;
    public String TargetHours;
    public Boolean Done;
    public Double TargetQty;
    public Integer OperationStatus;
    public Double CapturedQty;
    public String SubcontractorRowId;
    public Long ManagerRowId;
    public String ContractorName;
    public String PercentOfCompleted;
    public Integer Operation;
    public String OperationMessage;
    public Boolean Active;
    public Long CostCodeRowId;
    public String OrderId;
    public Boolean EVM;
    public List<EVM> TaskEVM;
    /**
     * PreCapturedQty and CapturedQty are separate Doubles; nothing here computes one from the
     * other.
     */
    public Double PreCapturedQty;
    public String LocalTaskId;
    public boolean isUpdate;
    public Long PeopleWorkForceLocalCount;
    public String UOMId;
    public Double Completed;

    public Long mProjectRowId;


    public String mProductionRefId;
    public String mProjectRefId;
    public String mProjectId;
    public String        mLocationName;


    public String mProductionId; // Project MGR
    public String        mProductionName;
    public String        mProjectName;
    public String        mStatusName;
}
