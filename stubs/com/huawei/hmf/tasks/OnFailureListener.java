/*
 * Stand-in for HMS Core's task failure listener, which no reachable registry serves.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
