/*
 * Collects the results of several KPI queries, one field per query, each typed as its own inner
 * class that pairs an Integer status with a data payload. Each payload is a nested class named
 * Response, so the simple name Response means a different type inside each wrapper. The wrappers
 * are non-static inner classes, so creating one in code needs an enclosing instance, as in
 * outer.new GetKPIAttendance(), and each Response likewise needs its wrapper instance. The
 * available-resources and subcontractors wrappers hold a list of Response rows; every other
 * wrapper holds one object.
 */
package com.valtarex.sync;

import java.util.List;

public class KPIResponse {
    public GetKPIProjectStatus KPIProjectStatus;
    /**
     * Active, in-process and delayed counts for project, production and task levels, plus total
     * allocation; WorkforceAllocatedPercent is the only Double among them.
     */
    public class GetKPIProjectStatus {
        public Integer status;
        public Response data;
        public class Response {
            public Long ProjectWorkforceActiveNow;
            public Long ProductionWorkforceActiveNow;
            public Long TaskWorkforceActiveNow;
            public Long InProccessProject;
            public Long InProccessProduction;
            public Long InProccessTask;
            public Long TotalWorkforceAllocated;
            public Double WorkforceAllocatedPercent;
            public Long ProjectDelayed;
            public Long ProductionDelayed;
            public Long TaskDelayed;
        }
    }



    /**
     * Completion percentage with total and remaining days, tied to one record by RowId.
     */
    public GetKPISiteCompletion KPISiteCompletion;
    public class GetKPISiteCompletion {
        public Integer status;
        public Response data;
        public class Response {
            public Double PercentOfCompletion;
            public Long TotalDays;
            public Long RemaningDays;
            public Long RowId;
        }
    }

    public GetKPIAvailableResources KPIAvailableResources;
    public class GetKPIAvailableResources {
        public Integer status;
        /**
         * A list with one Response per resource, each carrying allocated, available and idle
         * counts.
         */
        public List<Response> data;
        public class Response {
            public Long ResourceId;
            public String ResourceName;
            public Long Allocated;
            public Long Available;
            public Long Idle;
        }
    }

    public GetKPIWorkforceStatus KPIWorkforceStatus;
    public class GetKPIWorkforceStatus {
        public Integer status;
        public Response data;
        public class Response {
            public Long Present;
            public Long Direct;
            public Long SubContractor;
            public Long Idle;
            public Long Allocated;
        }
    }

    public GetKPILaborHoursLaborCost KPILaborHoursLaborCost;
    public class GetKPILaborHoursLaborCost {
        public Integer status;
        public Response data;
        public class Response {
            /**
             * Planned and actual figures for hours and for costs are all Doubles, with yesterday's
             * and site-wide values beside them.
             */
            public Double PlannedHours;
            public Double ActualHours;
            public Double YesterdayActualHours;
            public Double PlannedCost;
            public Double ActualCost;
            public Double YesterdayActualCosts;
            public Double SiteActualHours;
            public Double SiteActualCosts;
        }
    }

    public GetKPISubcontractors KPISubcontractors;
    public class GetKPISubcontractors {
        public Integer status;
        /**
         * One Response per subcontractor, with a Long total and its percentage as a Double.
         */
        public List<Response> data;
        public class Response {
            public Long SubcontractorId;
            public String SubcontractorName;
            public Long Total;
            public Double TotalPercent;
        }
    }

    public GetKPIAttendance KPIAttendance;
    public class GetKPIAttendance {
        public Integer status;
        public Response data;
        public class Response {
            public Long Present;
            public Long Absent;
            public Long Direct;
            public Long Indirect;
            public Long LateArrival;
            public Long EarlyDeparture;
            public Long YesterdayEarlyDeparture;
        }
    }

    public GetKPIArrivalDepartureDelays KPIArrivalDepartureDelays;
    public class GetKPIArrivalDepartureDelays {
        public Integer status;
        public Response data;
        public class Response {
            public Double FromArrivalToWorkzone;
            public Double FromWorkzoneToDeparture;
        }
    }

    /**
     * Hours and percentages come in pairs for productive, unproductive and idle time.
     */
    public GetKPIWorkforceProductivity KPIWorkforceProductivity;
    public class GetKPIWorkforceProductivity {
        public Integer status;
        public Response data;
        public class Response {
            public Double ProductiveZoneHrs;
            public Double ProductiveZonePercent;
            public Double UnProductiveZoneHrs;
            public Double UnProductiveZonePercent;
            public Double IdleHrs;
            public Double IdlePercent;
        }
    }

    public GetKPIIdleMembers KPIIdleMembers;
    public class GetKPIIdleMembers {
        public Integer status;
        public Response data;
        public class Response {
            public Long TotalMember;
            public Double TotalIdlePercent;
            /**
             * Rows use MemberInfo, which sits beside Response in GetKPIIdleMembers rather than
             * inside it.
             */
            public List<MemberInfo> IdleMembers;
        }
        public class MemberInfo {
            public String MemberName;
            public String Category;
            public String ReportsTo;
        }
    }
}
