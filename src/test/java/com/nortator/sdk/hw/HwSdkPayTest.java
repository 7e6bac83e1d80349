/*
 * Drives the HMS in-app purchase path of HwSdkUtil: doSdkPay starts a checkout activity for
 * result, and each test answers it with a crafted result intent. The script calls that follow are
 * then compared as exact strings. Restore reports the purchases still owned and deliver consumes
 * one, so the helpers first buy purchases that stay undelivered. The expected calls are built by
 * payComplete in the same form the code emits.
 */
package com.nortator.sdk.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.nortator.TestHost;
import com.nortator.sdk.hw.agent.consts.HMSConsts;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HwSdkPayTest {

    private ShadowActivity shadowActivity;

    @Before
    public void startUp() throws Exception {
        shadowActivity = shadowOf(TestHost.launch());
        // Every test expects doSdkPay to start its checkout at once, so startup is run here first.
        HwSdkUtil.onLazyInit();
    }

    @Test
    public void aPaidCheckoutTellsTheScript() {
        HwSdkUtil.doSdkPay("coin_60", 0, "order-1");
        ShadowActivity.IntentForResult checkout = shadowActivity.getNextStartedActivityForResult();
        assertEquals(HMSConsts.REQ_CODE_PURCHASE, checkout.requestCode);
        shadowActivity.receiveResult(checkout.intent, Activity.RESULT_OK, paid("{}", "sig"));
        // "e30=" is the purchase data "{}" in Base64 without line wraps, the form payComplete
        // builds; the signature and algorithm pass through unchanged.
        assertEquals(Arrays.asList("cc.HwSdkUtil.getInstance().onPayComplete(\"e30=\",\"sig\",\"SHA256WithRSA\");"), TestHost.scripts());
    }

    @Test
    public void anUnpaidCheckoutTellsNothingAndTheOwnedCodeReportsWhatIsOwned() {
        HwSdkUtil.doSdkPay("coin_60", 0, "order-1");
        Intent checkout = shadowActivity.getNextStartedActivityForResult().intent;
        shadowActivity.receiveResult(checkout, Activity.RESULT_CANCELED, null);
        assertTrue(TestHost.scripts().isEmpty());

        // t1 is bought and left undelivered, so the next checkout's return code 60051 has an
        // earlier purchase to report.
        buy("t1", "sig1");
        HwSdkUtil.doSdkPay("coin_60", 0, "order-2");
        checkout = shadowActivity.getNextStartedActivityForResult().intent;
        // Only a return code is set, with no purchase data, yet the script is told of t1 rather
        // than of the order-2 checkout.
        shadowActivity.receiveResult(checkout, Activity.RESULT_OK, new Intent().putExtra(IapClient.EXTRA_RETURN_CODE, 60051));
        assertEquals(Arrays.asList(payComplete("t1", "sig1")), TestHost.scripts());
    }

    @Test
    public void aPaymentServiceThatIsNotReadyShowsAToastAndNoCheckout() {
        // The IapClient stub fails its ready check, and doSdkPay then starts no checkout and shows
        // a toast instead.
        IapClient.setEnvReadyFailure(new IapApiException(60050, "not logged in"));
        HwSdkUtil.doSdkPay("coin_60", 0, "order-1");
        assertNull(shadowActivity.getNextStartedActivityForResult());
        assertEquals("支付服务不可用，请稍后再试或联系运营商", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deliverConsumesThePurchaseSoRestoreNoLongerReportsIt() {
        buy("t1", "sig1");
        buy("t2", "sig2");
        HwSdkUtil.doSdkDeliver("t1");
        HwSdkUtil.doSdkRestore();
        assertEquals(Arrays.asList(payComplete("t2", "sig2")), TestHost.scripts());
    }

    @Test
    public void restoreReportsEachOwnedPurchase() {
        // With nothing bought, restore makes no script call at all.
        HwSdkUtil.doSdkRestore();
        assertTrue(TestHost.scripts().isEmpty());

        buy("t1", "sig1");
        buy("t2", "sig2");
        HwSdkUtil.doSdkRestore();
        // Restore reports purchases in the order they were bought, t1 before t2.
        assertEquals(Arrays.asList(payComplete("t1", "sig1"), payComplete("t2", "sig2")), TestHost.scripts());
    }

    // The checkout's paid result, as the HMS host returns it
    private static Intent paid(String purchaseData, String signature) {
        // Return code 0 together with data, signature and algorithm extras is the result treated
        // as paid, as aPaidCheckoutTellsTheScript shows.
        return new Intent()
                .putExtra(IapClient.EXTRA_RETURN_CODE, 0)
                .putExtra(IapClient.EXTRA_PURCHASE_DATA, purchaseData)
                .putExtra(IapClient.EXTRA_SIGNATURE, signature)
                .putExtra(IapClient.EXTRA_ALGORITHM, "SHA256WithRSA");
    }

    // An earlier payment at the checkout, not yet delivered; what the script was told of it is
    // cleared
    private void buy(String token, String signature) {
        // Each purchase gets its own order id built from its token, for example order-t1.
        HwSdkUtil.doSdkPay("coin_60", 0, "order-" + token);
        Intent checkout = shadowActivity.getNextStartedActivityForResult().intent;
        shadowActivity.receiveResult(checkout, Activity.RESULT_OK, paid(purchase(token), signature));
        ShadowLog.clear();
    }

    private static String purchase(String token) {
        // Minimal purchase JSON; for t1 it is {"productId":"coin_60","purchaseToken":"t1"}.
        return "{\"productId\":\"coin_60\",\"purchaseToken\":\"" + token + "\"}";
    }

    private static String payComplete(String token, String signature) {
        // NO_WRAP keeps the Base64 text on one line, matching the string the code hands to the
        // script.
        String data = Base64.encodeToString(purchase(token).getBytes(), Base64.NO_WRAP);
        return "cc.HwSdkUtil.getInstance().onPayComplete(\"" + data + "\",\"" + signature + "\",\"SHA256WithRSA\");";
    }
}
