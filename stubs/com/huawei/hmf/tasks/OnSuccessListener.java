/*
 * Stand-in for HMS Core's task success listener, which no reachable registry serves.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
