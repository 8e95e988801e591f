/*
 * Tree node for projects: Children holds sub-projects, ParentProjectRowId the parent's id, and
 * Visible starts true on every new instance.
 */
package com.valtarex.sync;

import java.util.List;

public class Project {
    public Long RowId;
    public String ProjectId;
    public String ProjectName;
    public Long ParentProjectRowId;
    public Integer Status;
    public boolean Visible = true;
    public List<Project> Children;
    public Location Location;
    public String LocationId;

    public static class Location {
        public Long RowId;
    }
}
