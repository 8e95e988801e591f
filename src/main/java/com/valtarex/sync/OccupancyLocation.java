/*
 * Holder of a location name with its maximum capacity and member total.
 */
package com.valtarex.sync;

public class OccupancyLocation {
    public String LocationName;
    public Long MaxCapacity;
    public Long TotalMembers;
}
