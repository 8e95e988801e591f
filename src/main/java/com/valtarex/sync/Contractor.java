/*
 * Plain holder of a contractor's identity, contact and address fields, with country and trade kept
 * as numeric row ids.
 */
package com.valtarex.sync;

public class Contractor {
    public Long RowId;
    public String ContractorId;
    public String ContractorName;
    public String ContactName;
    public String PhoneNo;
    public String Email;
    public String Website;
    public String Status;
    public String Address1;
    public String Address2;
    public String City;
    public String State;
    public String ZipCode;
    public Long CountryId;
    public Long TradeId;
}
