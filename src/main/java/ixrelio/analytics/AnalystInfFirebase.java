/*
 * Sends app-open, user identity, login, purchase, currency gain, item purchase, game progress and
 * role creation events to Firebase Analytics. initialize must run first: it gets the
 * FirebaseAnalytics instance, turns collection on and logs an app-open event, and the event hooks
 * use that instance. loginGTComplete sets the user id that tags later events.
 */
package ixrelio.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import ixrelio.common.OrderTrace;
import ixrelio.protocol.PromoteInfoDetail;

/**
 * Firebase Analytics
 */
class AnalystInfFirebase implements AnalystInf {

    private FirebaseAnalytics analytics;

    @Override
    public void initialize(Activity act, PromoteInfoDetail promoteInfo) {
        analytics = FirebaseAnalytics.getInstance(act);
        analytics.setAnalyticsCollectionEnabled(true);

        Bundle bundle = new Bundle();
        analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
    }

    @Override
    public void loginGTComplete(String playerGuid) {
        // The player id is stored both as the Firebase user id and as the gtID user property.
        analytics.setUserId(playerGuid);
        analytics.setUserProperty("gtID", playerGuid);
    }

    @Override
    public void loginWithServerId(String playerGuid, int serverId) {
        Bundle bundle = new Bundle();
        // server_id is stored as an int value, not as a string.
        bundle.putInt("server_id", serverId);
        analytics.logEvent("login", bundle);
    }

    @Override
    public void purchase(OrderTrace orderTrace, String itemId, String itemType) {
        Bundle bundle = new Bundle();
        bundle.putString("transaction_id", orderTrace.getGtOrderId());
        bundle.putString("product_id", orderTrace.getProductId());
        // The value is the raw money string and the currency is fixed to TWD, so the event carries
        // the price as text.
        bundle.putString("value", orderTrace.getProductInfo().money);
        bundle.putString("currency", "TWD");
        analytics.logEvent("purchase", bundle);
    }

    @Override
    public void getMoney(String currencyType, int amount, String srcItemType, String srcItemId) {
        // Currency gain and item purchase share one layout: the source or item type goes in
        // item_category, its id in item_name, and the amount as an int price in the given
        // currency.
        Bundle bundle = new Bundle();
        bundle.putString("item_category", srcItemType);
        bundle.putString("item_name", srcItemId);
        bundle.putInt("price", amount);
        bundle.putString("currency", currencyType);
        analytics.logEvent("get_money", bundle);
    }

    @Override
    public void buyItem(String currencyType, int itemPrice, String itemType, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", itemType);
        bundle.putString("item_name", itemId);
        bundle.putInt("price", itemPrice);
        bundle.putString("currency", currencyType);
        analytics.logEvent("buy_item", bundle);
    }

    @Override
    public void completedTutorial(String contentId, boolean success) {

    }

    @Override
    public void achievedLevel(int levelId) {

    }

    @Override
    public void gameProgressEvent(AnalyticsDefine.ProgressionStatus status, String class1, String class2, String class3)
    {
        Bundle bundle = new Bundle();
        // Empty class strings are left out of the bundle, so ("stage", "", "") logs only class1.
        if ( class1.length() > 0 ) { bundle.putString("class1" , class1); }
        if ( class2.length() > 0 ) { bundle.putString("class2" , class2); }
        if ( class3.length() > 0 ) { bundle.putString("class3" , class3); }
        analytics.logEvent("game_progress", bundle);
    }

    @Override
    public void createRole() {
        Bundle bundle = new Bundle();
        analytics.logEvent("create_role", bundle);
    }

    @Override
    public void onAppResume() {

    }
}
