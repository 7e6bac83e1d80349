/*
 * Holds the app, CP and pay identifiers that the game script receives.
 */
package com.nortator.sdk.hw;

public class HwSdkConfig {

    public static final String APP_ID = "YOUR_APP_ID";

    public static final String CP_ID = "YOUR_CP_ID";

    public static final String PAY_ID = "YOUR_PAY_ID";
}
