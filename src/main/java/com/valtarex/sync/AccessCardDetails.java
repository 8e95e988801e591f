/*
 * Plain field holder for an access card's row, tag and gear ids.
 */
package com.valtarex.sync;

public class AccessCardDetails {
    public Long RowId;
    public String TagId;
    public Long GearRowId;
    public String CardIssueDate;
}
