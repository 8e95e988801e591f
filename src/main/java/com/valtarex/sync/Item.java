/*
 * Describes one item with its IDs, name parts, join date and related lists, as public fields with
 * no behaviour. Links to other records are Long row IDs, while AllowedShiftIds is a single String
 * rather than a list, and the nested info, access cards, specifications, skills and images stay
 * null until set.
 */
package com.valtarex.sync;

import java.util.List;

public class Item {
    public Long RowId;
    public String ItemId;
    public Long ItemTypeRowId;
    public Long ItemCategoryId;
    public Long LocationRowId;
    public Long ItemStatusId;
    public Long AssemblyPointLocationId;
    public Long TitleRowId;
    public Long GradeRowId;
    public Long TimeIntervalRowId;
    public Long PayScaleRowId;
    public Long ContractorRowId;
    public String TagId;
    public String FirstName;
    public String MiddleName;
    public String LastName;
    public String DateJoined;
    public String AllowedShiftIds;
    public ItemInfo info;
    public String ItemTypeName;
    public String CurrentLocationName;
    public String ControlCardId;
    public String ProductionId;
    public String LocationName;

    public List<AccessCardDetails> MemberAccessCards;
    public List<Attribute> Specifications;
    public List<MemberSkill> skills;
    public List<String> ImageList;
}
