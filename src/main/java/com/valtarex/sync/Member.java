/*
 * Plain holder of a member's ids, names, card and location, plus two free display columns;
 * MemberStatus has the single value Search.
 */
package com.valtarex.sync;

public class Member {
    public enum MemberStatus { Search }

    public Long RowId;
    public Long ItemRowId;
    public String ItemId;
    public String ItemTypeName;
    public String FirstName;
    public String LastName;
    public String AccessCardId;
    public String CurrentLocation;
    // the two columns picked for display (MemberRepository.SelectByViewID_MemberStatus(view, key1, key2, status))
    public String Column1;
    public String Column2;
}
