/*
 * Request holder of a member type id, attribute id and tag id list.
 */
package com.valtarex.sync;

import java.util.List;

public class GeneralRequest {
    public Long MemberTypeID;
    public Long MemberAttributeID;
    public List<String> TagID;
}
