/*
 * Plain holder tying one file's name, extension and description to a row of a named table.
 */
package com.valtarex.sync;

public class Attachment {
    public Long RowId;
    public String FileName;
    public String Extension;
    public String RowDescription;
    public String TableName;
    public Long TableRowId;
    public String ModifiedDate;
}
