package com.valtarex.sync;

import java.util.List;

/**
 * Every field starts null and nothing here sets one, so a reader must null-check whichever field
 * it uses.
 */
public class GeneralResponse {
    public Integer status;
    public String message;

    public Long RowId;
    public String nextNumber;
    public IDNumbering Data;

    public List<Member> items;              // Member Tab Items
    public List<Employee> employees;
    public Item item;                      // On selecting a particular member
    public List<Attribute> specification;            // Specification List
    public List<AttributeValue> specificationValues;       // Specification List Values
    public List<Attribute> details;
    public List<AttendanceUpdateResponse> result;
    public List<MemberSkill> skillList;
    public List<AssignedPerson> data;              // Assigned Profile Persons
    public ItemType itemTypes;              // Item Type List
    public List<Category> itemCategories;     // Item categories List
    public List<inv_Location> Location;

    public List<Grade> grades;        // Grade List
    /**
     * managers and Managers are two separate fields, since Java names are case-sensitive, and they
     * hold different element types.
     */
    public List<Foreman> managers;        // Forman List
    public List<Supervisor> Managers;
    public List<Supervisor> supervisorList;

    public List<TimeSlot> shifts;
    public List<TimeSlot> timeSlot;
    public List<Project> projects;
    /**
     * Productions (a list) and Production (a single value) are separate fields; filling one leaves
     * the other null.
     */
    public List<Production> Productions;        // Project Productions

    public Production Production;        // Get a particular Production

    public List<Project> ProjectTree;
    public List<AssetImage> imageList;
    public Production ItemInfo;
    public List<ProjectContact> projectContacts;

    //  Project Management
    public List<Task> tasks;
    public String ProductionId;
    public List<ItemMovement> movements;

    //  Project Management- Notes
    public List<NoteSubject> noteSubjects;


    public List<Attachment> attachments;



    public Integer pageSize;


    public String DateFormat;
    public String DateTimeFormat;
    public List<UoM> valueList; // For valueList type specification

    // What to do when the barcode scanned
    public Boolean isAccessCard;
    public Boolean isAutoMemberID;

    // Dominate Contractor
    public List<Contractor> contractor;
    public Contractor subContractor;

    public List<ItemStatus> itemStatuses;
    public List<Reason> reasons;
    public String nextId;


    /**
     * This is a non-static inner class, so code that creates one needs an enclosing
     * GeneralResponse, as in response.new ItemType().
     */
    public class ItemType{
        public String Company;
        public List<MemberCategory> ItemTypes;
    }

    /**
     * Also non-static; IsAuto is a boxed Boolean, so it can be null as well as true or false.
     */
    public class IDNumbering{
        public Boolean IsAuto;
    }


}
