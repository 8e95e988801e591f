/*
 * Holds one person's assignment as plain public fields with no methods or checks: identity, grade,
 * trade, subcontractor, assigned and current location, and the project, production and task they
 * are tied to. Every field is a boxed type or a list, so any value left unset stays null.
 */
package com.valtarex.sync;

import java.util.List;

public class AssignedPerson {
    public Long RowId;
    public Long ViewId;
    public Long ItemRowId;
    public Long CategoryId;
    public String CategoryName;
    public String MemberId;
    public String FirstName;
    public String LastName;
    public String FullName;
    public Long GradeId;
    public String GradeName;
    public String ProductivityStatus;
    public Long AssignedLocationRowId;
    public String AssignedLocationName;
    public Long ParentRowID;
    public Long SubContractorId;
    public String SubContractorName;
    public Long MemberRowId;
    public Long MemberTradeRowId;
    public String MemberTradeName;
    public String AccessCardId;
    public Long ForemanRowId;
    public Long CurrentLocationRowId;
    public String CurrentLocationName;
    public String ImageID;
    /**
     * Starts null rather than empty, so check it before iterating.
     */
    public List<String> Images;
    public Long ProductionRowId;
    public String ProductionName;
    public String ProjectName;
    public Integer ProjectStatus;
    public String TaskName;
    public Long TaskRowId;
    public Long ProjectRowId;
    public Integer ProductionStatus;
    public Integer TaskStatus;
    public Long HistoryTradeRowId;
}
