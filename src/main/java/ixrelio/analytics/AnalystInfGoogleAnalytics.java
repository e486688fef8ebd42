/*
 * Reports login, purchases, currency gain, item purchases, game progress and role creation to
 * Google Analytics through one Tracker. initialize must run first, because it creates the Tracker,
 * turns on advertising id, activity and exception tracking, and sets TWD as the currency. After
 * loginGTComplete stores a non-empty player id, every hit built here carries that id in custom
 * dimension 1 through checkLogin.
 */
package ixrelio.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import ixrelio.common.OrderTrace;
import ixrelio.protocol.PromoteInfoDetail;

/**
 * Google Analytics, 宣告繼承 {@link AnalystInf}
 * 這裡主要呼叫 GA 功能.
 */
class AnalystInfGoogleAnalytics implements AnalystInf
{
    /**
     * Stays empty until loginGTComplete runs; an empty id means no custom dimension is added.
     */
    private String loginUserId = "";
    private Tracker tracker;

    GoogleAnalytics analytics;

    /**
     * Logged in means the stored id is non-empty, so an empty playerGuid passed to loginGTComplete
     * counts as logged out.
     */
    private boolean isLoggin()
    {
        return loginUserId.length() > 0;
    }

    /**
     * There are two overloads because event hits and the screen-view hit used for purchases use
     * different builder types. Both put the player id in custom dimension 1.
     */
    private void checkLogin(HitBuilders.EventBuilder builder)
    {
        if ( isLoggin() )
        {
            builder.setCustomDimension(1, loginUserId);
        }
    }

    private void checkLogin(HitBuilders.ScreenViewBuilder builder)
    {
        if ( isLoggin() )
        {
            builder.setCustomDimension(1, loginUserId);
        }
    }

    @Override
    public void initialize(Activity act , PromoteInfoDetail promoteInfo)
    {
        analytics = GoogleAnalytics.getInstance(act);

        //設定傳送 request 到 google 的間隔時間
        analytics.setLocalDispatchPeriod(1800);
        //透過傳入 TRACKING ID 建立 Tracker ，等同針對該 code 指定一個自訂對象，以便追蹤使用狀況
        tracker = analytics.newTracker(promoteInfo.GoogleAnalytics.TrackingCode);
        // Advertising id collection, automatic activity screen tracking and uncaught exception
        // reporting are all switched on for this tracker.
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        tracker.enableExceptionReporting(true);
        // &cu is the currency code parameter, so every hit from this tracker reports its amounts
        // in TWD.
        tracker.set("&cu","TWD");
    }

    @Override
    public void loginGTComplete(String playerGuid)
    {
        this.loginUserId = playerGuid;
    }

    @Override
    public void loginWithServerId(String playerGuid, int serverId)
    {
        // The label embeds the server id, so server 3 gives ServerId_3.
        HitBuilders.EventBuilder builders = new HitBuilders.EventBuilder().setCategory("Login")
                                                                          .setAction("Complete")
                                                                          .setLabel("ServerId_" + serverId);
        checkLogin(builders);
        tracker.send(builders.build());
    }
    /**
     * 以 GoogleAnalytics ProductAction方式作交易追蹤.
     *
     * @param itemId 產品幣別 ( ex:MagicStone )
     */
    @Override
    public void purchase(OrderTrace orderTrace, String itemId, String itemType)
    {
        // The money string is parsed as a double, so "149.99" gives 149.99. That value is used as
        // both the product price and the transaction revenue, and a non-numeric string throws
        // before any hit is sent.
        double money = Double.parseDouble(orderTrace.getProductInfo().money);

        Product product = new Product().setId(orderTrace.getProductId())
                                       .setName("IAP Purchase")
                                       .setCategory(itemId)
                                       .setPrice(money)
                                       .setQuantity(1);

        // Tax and shipping are always zero, and the affiliation names the currency item, as in
        // Purchase MagicStone.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                                   .setTransactionId(orderTrace.getGtOrderId())
                                   .setTransactionAffiliation("Purchase " + itemId)
                                   .setTransactionRevenue(money)
                                   .setTransactionTax(0.0)
                                   .setTransactionShipping(0.0);

        // The e-commerce data rides on a screen-view hit, which is why the screen-view overload of
        // checkLogin is used here.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(productAction);
        checkLogin(builder);
        tracker.send(builder.build());
    }


    @Override
    public void getMoney(String currencyType, int amount, String srcItemType, String srcItemId)
    {
        // The action joins source type and id, as in Quest : q12. The label holds the currency and
        // the value holds the amount.
        HitBuilders.EventBuilder builders = new HitBuilders.EventBuilder().setCategory("GetMoney")
                                                                          .setAction(srcItemType + " : " + srcItemId )
                                                                          .setLabel(currencyType)
                                                                          .setValue(amount);
        checkLogin(builders);
        tracker.send(builders.build());
    }

    @Override
    public void buyItem(String currencyType, int itemPrice, String itemType, String itemId)
    {
        HitBuilders.EventBuilder builders = new HitBuilders.EventBuilder().setCategory("BuyItem")
                                                                          .setAction(itemType + " : " + itemId)
                                                                          .setLabel(currencyType)
                                                                          .setValue(itemPrice);
        checkLogin(builders);
        tracker.send(builders.build());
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
        // The action is the enum constant name of status, and the label joins all three classes,
        // so a, b and an empty third give "a : b : ".
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory("Game Progress")
                                                                         .setAction(status.name())
                                                                         .setLabel(class1 + " : " + class2 + " : " + class3);
        checkLogin(builder);
        tracker.send(builder.build());
    }

    @Override
    public void createRole() {
        // Role creation sends no label or value, only the login dimension when it is present.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory("Create Role")
                                                                         .setAction("Complete");
        checkLogin(builder);
        tracker.send(builder.build());
    }

    @Override
    public void onAppResume() {

    }
}
