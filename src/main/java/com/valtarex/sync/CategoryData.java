/*
 * Groups a total member count with per-location breakdowns and category names.
 */
package com.valtarex.sync;

import java.util.List;

public class CategoryData {
    public Long TotalMemebrs;

    public List<CategoryLocation> Locations;

    public List<String> Categories;
}
