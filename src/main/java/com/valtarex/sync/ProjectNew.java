/*
 * Models a project tree: a Project holds Contacts, Productions, Images, Attachments and child
 * Projects; a Production holds Tasks and Attachments; a Task holds Attachments and EVM entries.
 * Children nests Project in Project, so code that walks the tree must visit every level. Member is
 * not referenced by the other classes here. All classes are public fields only, and references
 * stay null until set.
 */
package com.valtarex.sync;

import java.util.List;

/**
 * These are static nested classes, so each can be created without a ProjectNew instance. Inside
 * this file, the simple names Production, Task and Attachment mean these nested classes, not
 * package-level classes of the same name such as com.valtarex.sync.Task.
 */
public class ProjectNew {


    /**
     * Cost, hours and target values are Strings while completion percentages are Doubles, so any
     * sum or comparison on cost or hours needs parsing first.
     */
    public static class Project {
        public String ProjectId;
        public String ProjectName;
        public String RefId;
        public Long BaseProjectCodeRowId;
        public String ActualCost;
        public String ActualHours;
        public Long RowId;
        public Long ManagerRowId;
        public String LastGeneratedDate;
        public String TargetHours;
        public String TargetCosts;
        public Long LocationRowId;
        public String StartDate;
        public String EndDate;
        public String FinishedDate;
        public Integer ProjectStatus;
        public Double PercentOfCompletion;
        public Double PercentOfParent;
        /**
         * ParentProjectRowId points upward by row ID, while Children holds sub-projects as full
         * objects; nothing here keeps the two in step.
         */
        public Long ParentProjectRowId;
        public List<Contact> Contacts;
        public List<Production> Productions;
        public List<Project> Children;

        public List<Image> Images;
        public List<Attachment> Attachments;

    }

    /**
     * Links to its project through ProjectId, a Long, while ProductionId is a String; quantities
     * are Doubles but costs, hours, productivity and deviations are Strings.
     */
    public static class Production {
        public String ProductionId;
        public String ProductionName;
        public String RefId;
        public Long RowId;
        public Long ProjectId;
        public Long CSIRowId;
        public Long SupervisorId;
        public Long CostCodeRowId;
        public String ActualCost;
        public String ActualHours;
        public String ActualProductivity;
        public String DeviationHour;
        public String DeviationQty;
        public String DeviationCost;
        public String DeviationProductivity;

        public String LastGeneratedDate;

        public Double TargetQty;
        public Double CapturedQty;
        public Integer ProductionStatus;
        public String StartDate;
        public String EndDate;

        public String FinishedDate;
        public Long UoMId;
        public Long CostCode;
        public String PlannedProductivity;
        public String TargetCost;
        /**
         * A single Boolean here, whereas Task keeps a list of entries under TaskEVM.
         */
        public Boolean EVM;
        public Double PercentOfCompletion;
        public Double PercentOfProject;
        public Long RowOrder;
        public List<Attachment> Attachments;
        public List<Task> Tasks;
        public Long ContractorId;
        public Long OrderId;
        public Long LocationId;
        /**
         * These scheduling values are Integers, but Hours below is a String.
         */
        public Integer day_no;
        public Integer week_no;
        public Integer hour_day;
        public String Hours;
        public Integer manpower_day;

        public Long AllowedShifts;
        public Boolean UseWP;
        public Long OrderType;
        public Long DaysRemaining;
    }

    /**
     * Links upward through ProductionRowId and ProjectRowId, and also holds the parent project's
     * and production's names, IDs and reference IDs as Strings.
     */
    public static class Task {
        public String TaskId;
        public String TaskName;
        public String RefId;
        public Long RowId;
        public Long ProductionRowId;
        public Long LocationRowId;
        public Long ManagerRowId;
        public Long SubcontractorRowId;
        public Long PeopleWorkforceLocalCount;
        public String ActualCost;
        public String ActualHours;
        public String LastGeneratedDate;
        public String TargetHours;
        public String TargetCost;
        public String ActualProductivity;
        public String PlannedProductivity;
        public String DeviationHour;
        public String DeviationQuantity;
        public String DeviationCost;
        public String DeviationProductivity;
        public String EndDate;
        public String FinishedDate;
        public String StartDate;
        public Long DaysRemaining;
        public Double TargetQty;
        public Double CapturedQty;
        public Double PercentOfCompletion;
        public Long OrderType;
        public Long RowOrder;
        /**
         * PercentOfProduction is a String here but a Double in com.valtarex.sync.Task. OrderType
         * and SubcontractorRowId also differ in type between the two classes.
         */
        public String PercentOfProduction;
        public Integer TaskStatus;
        public String OrderId;
        public String ProjectName;
        public String ProductionName;
        public String ProductionId;
        public String ProductionRefId;
        public String ProjectId;
        public String ProjectRefId;
        // workforce
        public Long PeopleWorkForceLocalCount;
        /**
         * Nothing in this class ties the size of this list to either count field.
         */
        public List<Long>  WorkForceMemberIds;

        /**
         * EVM is not a nested class here, so it resolves to the type of that name in this package.
         */
        public List<EVM> TaskEVM;
        public List<Attachment> Attachments;

        public Long CostCodeRowId;
        public Long CSIRowId;
        /**
         * A String here, while Production keeps UoMId as a Long.
         */
        public String UOMId;
        public Long ProjectRowId;
    }

    public static class Attachment{
        public Long RowId;

        /**
         * FileExtention and Extension are two separate fields; nothing here sets one from the
         * other.
         */
        public String FileExtention;
        public String FileName;
        public String ModifiedDate;
        public String RowDescription;
        public String TableName;
        public String Extension;
        public Long TableRowId;
        /**
         * The file's bytes, Base64, for an attachment made on the device; downloads leave it out.
         */
        public String Content;
    }

    public static class Contact {
        public Long RowId;

        public Long ProjectId;
        public Long TitleId;
        public String ContactId;
        public String ContactName;
        public String Email;
        public String Mobile;
        /**
         * A boxed Boolean, so null is possible besides true and false.
         */
        public Boolean ExcludeFromNotifications;
        public String TitleName;
    }

    public static class Image {
        public String ImgUrl;
        public Long RowId;
    }

    public static class Member{
        public Long ItemRowId;
        public Long ParentRowID;
        public String MemberId;
        public Long MemberRowId;
        public String FirstName;
        public String LastName;
        public String FullName;
        public Long GradeId;
        public String GradeName;
        public Long CategoryId;
        public String CategoryName;
        public Long AssignedLocationRowId;
        public String AssignedLocationName;
        public Long MemberTradeRowId;
        /**
         * FormanRowId and ForemanRowId are two distinct fields, so code must read whichever one
         * holds the value.
         */
        public Long FormanRowId;
        public Long ForemanRowId;
        public String MemberTradeName;
        public Long SubContractorId;
        public String SubContractorName;
        public Long TaskRowId;


        public String ProductivityStatus;

        public List<String> Images;
        public List<String> TagIds;
        public Long CurrentLocationRowId;
        public String CurrentLocationName;
        public Long HistoryTradeRowId;


    }
}
