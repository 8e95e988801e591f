/*
 * Holder of progress figures: a completed percent and days remaining as numbers, plus actual,
 * planned or target values and their deviation for productivity, quantity, hours and cost, all as
 * text.
 */
package com.valtarex.sync;

public class ProductionStatus {
    public Double PercentOfCompleted;
    public Long DaysRemaining;
    public String ActualProductivity;
    public String PlannedProductivity;
    public String DeviationProductivity;
    public String ActualQuantity;
    public String PlannedQuantity;
    public String DeviationQuantity;
    public String ActualHours;
    public String TargetHours;
    public String HoursDeviation;
    public String ActualCosts;
    public String TargetCost;
    public String CostDeviation;
}
