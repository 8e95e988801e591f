/*
 * Category node holder; parentId links a node to its parent's id.
 */
package com.valtarex.sync;

public class MemberCategory {
    public Long id;
    public String name;
    public Long parentId;
}
