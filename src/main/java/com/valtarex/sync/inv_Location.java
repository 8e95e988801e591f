/*
 * Location node holder; Parentid links a location to its parent.
 */
package com.valtarex.sync;

public class inv_Location {
    public Long Id;
    public String Name;
    public Long Parentid;
}
