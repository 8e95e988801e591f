/*
 * Holds search filters by location, item type, specification, name, item ID and tag, plus a boxed
 * IsSearchAll flag.
 */
package com.valtarex.sync;

public class SearchRequest {
    public Long  LocationId;
    public Long ItemSpecificationTypeID;
    public Long  ItemTypeId;
    public String ItemSpecificationValueString;
    public String FirstName;
    public String LastName;
    public String ItemId;
    public String TagId;
    public Boolean IsSearchAll;
}
