/*
 * Holds one location's name with three lists of counts, each null until set.
 */
package com.valtarex.sync;

import java.util.List;

public class CategoryLocation {

    public String LocationName;

    public List<Long> MemebrsCount;

    public List<Long> IdleCount;

    public List<Long> AllocatedCount;
}
