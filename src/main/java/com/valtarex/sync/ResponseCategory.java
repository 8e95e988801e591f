/*
 * Pairs a category name with a single member count, both null until set.
 */
package com.valtarex.sync;

public class ResponseCategory {

    public String CategoryName;

    public Long MemebrsCount;
}
