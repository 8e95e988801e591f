/*
 * Holder of one contact on a project, with title id and name and a notification exclusion flag.
 */
package com.valtarex.sync;

public class ProjectContact {
    public Long RowId;
    public Long ProjectId;
    public Long TitleId;
    public String ContactId;
    public String ContactName;
    public String Email;
    public String Mobile;
    public Boolean ExcludeFromNotifications;
    public String TitleName;
}
