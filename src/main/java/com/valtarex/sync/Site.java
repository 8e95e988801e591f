/*
 * Plain holder pairing a numeric id with a site name.
 */
package com.valtarex.sync;

public class Site {
    public Long id;
    public String name;
}
