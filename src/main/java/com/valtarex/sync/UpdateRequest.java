/*
 * Bundles update values: ItemRowId is a list, so one request can name several rows, alongside
 * single IDs for location, time slot, grade, title, trade, contract, pay scale, production, task
 * and activity.
 */
package com.valtarex.sync;

import java.util.List;

public class UpdateRequest {

    public String ManagerId;
    public String AllowedShiftIds;
    public String MemberStatus;
    public Boolean ForceUpdate;

    public Long AssignedLocationRowId;             // inventory_locationRowID
    public Long TimeSlotId;

    public Long GradeId;
    public List<Long> ItemRowId;

    public Long TitleId;
    public Long TradeId;
    public Long ContractId;
    public Long PayScaleId;

    public Long ProductionId;
    public Long TaskId;
    public Long ActivityId;
    public Long CurrentLocationRowId;
}
