/*
 * Stand-in for HMS's upgrade info, which no reachable registry serves.
 */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
