/*
 * Plain holder tying trade, production and task rows to planned labor cost and hours over a
 * from-to range, all as text.
 */
package com.valtarex.sync;

public class EVM {
    public Long RowId;
    public Long TradeRowId;
    public Long ProductionRowId;
    public Long TaskRowId;
    public String PlannedLaborCost;
    public String PlannedLaborHour;
    public String Baseis;
    public String FromDate;
    public String ToDate;
}
