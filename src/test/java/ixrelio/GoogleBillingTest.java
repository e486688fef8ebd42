/*
 * Robolectric tests for Google Play billing through Gtv3.startGoogleBilling. The store and its
 * billing service are registered in the package manager, with binding answered by the in-process
 * Store, whose answers each test tunes. buy() starts a purchase and returns the HelperActivity
 * that launched the store's buy intent, and storeAnswers() feeds that helper the store's result.
 * The recording callback collects successes and errors in answers. Purchases are signed with the
 * server data's private key, so the SDK's signature check passes, or fails on changed data. Tests
 * check dialogs, the server's order, notify and purchase records, consumed tokens and the trading
 * flag.
 */
package ixrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import ixrelio.activity.HelperActivity;
import ixrelio.example.ExampleHostActivity;
import ixrelio.iab.Security;
import ixrelio.wrapper.GoogleWrapper;

public class GoogleBillingTest extends SdkTestBase {

    /**
     * Every callback answer in arrival order: "orderId/money" strings for successes and
     * GtCallback.Error values otherwise.
     */
    private final List<Object> answers = new ArrayList<>();
    private final GtCallback.GoogleBillingEnd callback = recordingInto(answers);
    /**
     * One store per test; the tests read and set its lists and consumeResponse directly.
     */
    private final Store store = new Store();
    private ExampleHostActivity host;

    /** The store's billing service, present only in these tests. */
    private static class Store extends IInAppBillingService.Stub {
        final ArrayList<String> owned = new ArrayList<>();
        final ArrayList<String> ownedSignatures = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();
        int consumeResponse = 0;

        /**
         * Supports only API version 3 with type inapp, answering 0 (OK); anything else gets 3
         * (billing unavailable).
         */
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
        }

        /**
         * The buy intent is a PendingIntent for the action "buy <sku>", which buy() checks the
         * helper started.
         */
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                    org.robolectric.RuntimeEnvironment.getApplication(), 0, new Intent("buy " + sku),
                    PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        /**
         * Lists every owned purchase. The SKU is cut from each data string's productId by the
         * regex, so purchase("gem_large", "tok3") yields gem_large. Data and signatures are copied
         * into new lists for the answer.
         */
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle answer = new Bundle();
            ArrayList<String> skus = new ArrayList<>();
            owned.forEach(data -> skus.add(data.replaceAll(".*\"productId\":\"([^\"]*)\".*", "$1")));
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
            return answer;
        }

        /**
         * Records each consumed token and returns consumeResponse, which is 0 unless a test sets
         * it.
         */
        public int consumePurchase(int apiVersion, String packageName, String token) {
            consumed.add(token);
            return consumeResponse;
        }
    }

    /** A game callback that records "orderId/money" on success and the error otherwise. */
    private static GtCallback.GoogleBillingEnd recordingInto(List<Object> into) {
        return new GtCallback.GoogleBillingEnd() {
            public void success(String orderId, String money) {
                into.add(orderId + "/" + money);
            }

            public void error(GtCallback.Error err) {
                into.add(err);
            }
        };
    }

    /** Starts the host with the manifest's mode and channel set to these. */
    private void startHost(String mode, String channel) {
        // The mode and channel are written into the app's manifest meta-data before the host
        // starts.
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("gt.sdkMode", mode);
        meta.putString("gt.gameChannel", channel);
        host = startHost().get();
        while (nextStarted(host) != null) {
            // the login page of the host's start
        }
    }

    /** A store activity for market:// links and, if asked, the billing service. */
    private void installStore(boolean billing) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName market = new ComponentName("com.android.vending", "Store");
        pm.addActivityIfNotPresent(market);
        // The store activity answers market: VIEW intents. Without it the device counts as having
        // no store; without the billing service it gets a different error.
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addDataScheme("market");
        pm.addIntentFilterForActivity(market, links);
        if (billing) {
            ComponentName service = new ComponentName("com.android.vending", "BillingService");
            pm.addServiceIfNotPresent(service);
            pm.addIntentFilterForService(service,
                    new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
            // Binding to the billing intent hands back this test's Store, so the SDK talks to it
            // in-process.
            shadowOf(app).setComponentNameAndServiceForBindService(service, store);
        }
    }

    /**
     * The token goes into both orderId, as GPA.<token>, and purchaseToken; for example,
     * purchase("gem_small", "tok1") has orderId "GPA.tok1".
     */
    private static String purchase(String sku, String token) {
        return "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"ixrelio.example\",\"productId\":\""
                + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
    }

    /**
     * Signs the data with SHA1withRSA using the server data's PKCS#8 private key and returns the
     * signature base64-encoded, the form Security.verifyPurchase checks against the matching X.509
     * public key.
     */
    private static String sign(String data) throws Exception {
        byte[] der = Base64.getDecoder().decode(server.data().getJSONObject("rsa").getString("privateKeyPkcs8"));
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
        sig.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(sig.sign());
    }

    /** startGoogleBilling; returns the store's purchase screen host, or null when the flow answered first. */
    private HelperActivity buy(String productId) {
        // The count before the call tells a new answer apart from earlier ones.
        int before = answers.size();
        Gtv3.startGoogleBilling(3, productId, "trade-9", callback);
        // The wait ends when either the callback gets an answer (an error before the store) or the
        // host starts the helper, whichever comes first.
        waitFor(() -> answers.size() > before || shadowOf(host).peekNextStartedActivity() != null);
        Intent next = nextStarted(host);
        if (next == null) {
            return null;
        }
        // The helper must be told to launch the purchase, and on setup it starts the Store's buy
        // intent.
        assertEquals(HelperActivity.HelpAction.LAUNCH_GOOGLE_PURCHASE, next.getSerializableExtra("execute"));
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, next).setup().get();
        assertEquals("buy " + productId, nextStarted(helper).getAction());
        return helper;
    }

    /** The store's purchase screen answers the helper with request code 1. */
    private void storeAnswers(HelperActivity helper, int resultCode, String data, String signature) {
        // RESPONSE_CODE 0 with the data and signature makes up the store's reply; the resultCode
        // passed in decides between OK and cancel.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
        shadowOf(helper).callOnActivityResult(1, resultCode, result);
    }

    private void awaitAnswers(int count) {
        waitFor(() -> answers.size() >= count);
    }

    @Test
    public void googlePlayPurchaseIsVerifiedNotifiedConsumedAndPaid() throws Exception {
        // Production mode on the google_play channel, with the store and billing service
        // installed.
        startHost("production", "google_play");
        installStore(true);
        HelperActivity helper = buy("gem_small");
        String data = purchase("gem_small", "tok1");
        storeAnswers(helper, Activity.RESULT_OK, data, sign(data));
        awaitAnswers(1);
        // The callback gets the order id that the SDK server created, not the store's GPA one,
        // with money 30.
        String orderId = lastRecord("order").get("orderId");
        assertEquals(orderId + "/30", answers.get(0));
        assertEquals("Google Play 儲值/儲值成功", dialogText());
        assertTrue(helper.isFinishing());
        // notify reports result 0, with the server's order as purchase and the game's trade id
        // trade-9 as oid.
        assertEquals("0", lastRecord("notify").get("result"));
        assertEquals(orderId, lastRecord("notify").get("purchase"));
        assertEquals("trade-9", lastRecord("notify").get("oid"));
        // The store's token is consumed exactly once, so the item can be bought again.
        assertEquals(List.of("tok1"), store.consumed);
        assertFalse(GoogleWrapper.isTrading());
        // The purchase analytics record arrives later, so the test waits for it; its channel is
        // google.
        waitFor(() -> !server.records("purchase").isEmpty());
        assertEquals("30", lastRecord("purchase").get("money"));
        assertEquals("google", lastRecord("purchase").get("channel"));
    }

    @Test
    public void deviceWithoutStoreOrBillingServiceAnswersUnpaid() {
        // Testing mode with no store installed at all.
        startHost("testing", "google_play");
        // buy returns null because the error answer came before any helper started.
        assertEquals(null, buy("gem_small"));
        assertEquals(List.of(GtCallback.Error.GOOGLE_NOT_SUPPORT), answers);
        assertEquals("錯誤/此裝置不支援 Google Play 儲值", dialogText());
        assertTrue(server.records("payinfo").isEmpty());

        // A store without the billing service gives a different error and message, leaves no trade
        // open and sends no notify.
        installStore(false);
        assertEquals(null, buy("gem_small"));
        assertEquals(GtCallback.Error.ERR_GOOGLE_BILLING_FAILURE, answers.get(1));
        assertEquals("錯誤/Google Play 儲值失敗：Google Play 版本過舊，請更新後再試", dialogText());
        assertFalse(GoogleWrapper.isTrading());
        assertTrue(server.records("notify").isEmpty());

        // the store is gone later: this call's callback hears it, not the earlier purchase's
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.android.vending", "Store"));
        List<Object> later = new ArrayList<>();
        Gtv3.startGoogleBilling(3, "gem_small", "trade-9", recordingInto(later));
        // The error is already there right after startGoogleBilling returns, with no waiting in
        // between.
        assertEquals(List.of(GtCallback.Error.GOOGLE_NOT_SUPPORT), later);
        assertEquals(2, answers.size());
        assertEquals("錯誤/此裝置不支援 Google Play 儲值", dialogText());
    }

    @Test
    public void payInfoMustBeAcceptedValidAndHoldTheProduct() throws Exception {
        startHost("testing", "google_play");
        installStore(true);
        buy("gem_huge");
        assertEquals("錯誤/找不到此商品", dialogText());
        server.data().put("products", new JSONArray());
        buy("gem_small");
        assertEquals("錯誤/儲值資訊無效", dialogText());
        server.data().remove("products"); // no "info" array at all
        buy("gem_small");
        assertEquals("錯誤/儲值資訊無效", dialogText());
        server.data().put("md5Key", "another-key");
        buy("gem_small");
        assertEquals("錯誤/伺服器回應錯誤", dialogText());
        assertEquals(List.of(GtCallback.Error.NO_PRODUCT, GtCallback.Error.INVALID_PAY_INFO,
                GtCallback.Error.INVALID_PAY_INFO, GtCallback.Error.SERVER_ERROR), answers);
        // None of the four failures creates an order.
        assertTrue(server.records("order").isEmpty());
    }

    @Test
    public void oneTradeAtATime() throws Exception {
        startHost("testing", "google_play");
        installStore(true);
        HelperActivity first = buy("gem_small");
        assertEquals(null, buy("gem_large"));
        assertEquals(List.of(GtCallback.Error.GOOGLE_IS_TRADING), answers);
        assertEquals("錯誤/另一筆交易正在進行中，請稍後再試", dialogText());
        String data = purchase("gem_small", "tok2");
        storeAnswers(first, Activity.RESULT_OK, data, sign(data));
        awaitAnswers(2);
        assertTrue(answers.get(1).toString().endsWith("/30"));
    }

    @Test
    public void otherChannelInProductionStartsNothing() {
        // In production with a channel other than google_play, startGoogleBilling neither keeps
        // the callback nor answers it.
        startHost("production", "ixrelio_official");
        installStore(true);
        Gtv3.startGoogleBilling(3, "gem_small", "trade-9", callback);
        idle();
        assertEquals(null, Gtv3.googleBillingCallback);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void ownedPurchaseIsVerifiedThenResumedInsteadOfBoughtAgain() throws Exception {
        startHost("testing", "google_play");
        installStore(true);
        String data = purchase("gem_large", "tok3");
        // The owned purchase is signed over different data (tok4), so it fails verification when
        // found and nothing is notified.
        store.owned.add(data);
        store.ownedSignatures.add(sign(data.replace("tok3", "tok4")));
        assertEquals(null, buy("gem_large"));
        assertEquals("錯誤/購買驗證失敗", dialogText());
        assertTrue(server.records("notify").isEmpty());

        // Signed correctly, the same owned purchase is resumed without any store screen: it is
        // paid as money 150 and its token tok3 is consumed, after the earlier verification error
        // in answers.
        store.ownedSignatures.set(0, sign(data));
        assertEquals(null, buy("gem_large"));
        awaitAnswers(2);
        assertEquals(List.of(GtCallback.Error.ERR_GOOGLE_BILLING_FAILURE,
                lastRecord("order").get("orderId") + "/150"), answers);
        assertEquals(List.of("tok3"), store.consumed);
    }

    @Test
    public void cancelledPurchaseAndFailedConsumeAreErrors() throws Exception {
        startHost("testing", "google_play");
        installStore(true);
        String data = purchase("gem_small", "tok5");
        // A cancelled store result gives the billing failure, with response -1005 in the dialog.
        storeAnswers(buy("gem_small"), Activity.RESULT_CANCELED, null, null);
        assertEquals("錯誤/Google Play 儲值失敗：User canceled (response: -1005:User cancelled)", dialogText());
        // With consumeResponse 8, consuming fails after the purchase was verified and notified.
        // The dialog names response 8, the callback gets the billing error, and the trade is still
        // cleared.
        store.consumeResponse = 8;
        storeAnswers(buy("gem_small"), Activity.RESULT_OK, data, sign(data));
        awaitAnswers(2);
        assertTrue(dialogText().endsWith("(response: 8:Item not owned)"));
        assertEquals(List.of(GtCallback.Error.ERR_GOOGLE_BILLING_FAILURE,
                GtCallback.Error.ERR_GOOGLE_BILLING_FAILURE), answers);
        // Only the second purchase got as far as notify.
        assertEquals(1, server.records("notify").size());
        assertFalse(GoogleWrapper.isTrading());
    }

    @Test
    public void securityAcceptsOnlyTheKeysOwnSignatureOfTheExactData() throws Exception {
        // Checks Security on its own: changed data, a truncated key and an empty signature are
        // each rejected.
        String key = server.data().getJSONObject("rsa").getString("publicKeyX509");
        String data = purchase("gem_small", "tok6");
        String signature = sign(data);
        assertTrue(Security.verifyPurchase(key, data, signature));
        assertFalse(Security.verifyPurchase(key, data.replace("tok6", "tok7"), signature));
        // The first 40 characters of the key don't form a valid key, so the check gives false
        // instead of throwing.
        assertFalse(Security.verifyPurchase(key.substring(0, 40), data, signature));
        // An empty signature is refused by the missing-data check before any crypto runs.
        assertFalse(Security.verifyPurchase(key, data, ""));
    }
}
