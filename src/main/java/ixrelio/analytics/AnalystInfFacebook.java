/*
 * Logs server login, purchases, tutorial completion and level-ups as Facebook app events.
 * initialize only stores the Activity and the Facebook settings. Each event method then creates a
 * new AppEventsLogger for that Activity, fills a Bundle with parameters and logs it. The other
 * hooks do nothing.
 */
package ixrelio.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

import ixrelio.common.OrderTrace;
import ixrelio.common.UserInfo;
import ixrelio.protocol.PromoteInfoDetail;
import ixrelio.protocol.PromoteInfoFacebook;

/**
 * Facebook Analytics, 宣告繼承 {@link AnalystInf}
 * 這裡主要呼叫 FB 功能.
 */
class AnalystInfFacebook implements AnalystInf
{

    private Activity act;
    private PromoteInfoFacebook facebookInfo;

    @Override
    public void initialize(Activity act, PromoteInfoDetail promoteInfo)
    {
        this.act = act;
        this.facebookInfo = promoteInfo.Facebook;
    }

    @Override
    public void loginGTComplete(String playerGuid) {

    }

    @Override
    public void loginWithServerId(String playerGuid, int serverId)
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(act);
        Bundle parameters = new Bundle();
        // Each login event carries the platform user id from UserInfo along with the player id and
        // the server id as a string.
        parameters.putString("userId" , UserInfo.getUserId());
        parameters.putString("character_name" , playerGuid);
        parameters.putString("serverId" , Integer.toString(serverId));
        logger.logEvent("login_server", parameters);
    }

    @Override
    public void purchase(OrderTrace orderTrace, String itemId, String itemType)
    {
        // BigDecimal parses the money string exactly, such as "150" or "149.99". A non-numeric
        // string throws NumberFormatException before anything is logged.
        BigDecimal productPrice = new BigDecimal(orderTrace.getProductInfo().money);
        Bundle parameters = new Bundle();
        parameters.putString("userId" , UserInfo.getUserId());
        parameters.putString("ProductId" , orderTrace.getProductId());
        parameters.putString("PlatformOrderId" , orderTrace.getGtOrderId());
        parameters.putString("Point" , orderTrace.getProductInfo().point);

        AppEventsLogger logger = AppEventsLogger.newLogger(act);
        // The purchase is always reported in TWD, with the order's product id, platform order id
        // and point count as extra parameters.
        logger.logPurchase(productPrice, Currency.getInstance("TWD"), parameters);
    }

    @Override
    public void getMoney(String currencyType, int amount, String srcItemType, String srcItemId) {

    }

    @Override
    public void buyItem(String currencyType, int itemPrice, String itemType, String itemId) {

    }

    @Override
    public void completedTutorial(String contentId, boolean success) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", contentId);
        // Success is sent as an integer flag: true becomes 1 and false becomes 0.
        params.putInt("fb_success" , success ? 1 : 0);

        AppEventsLogger logger = AppEventsLogger.newLogger(act);
        logger.logEvent("fb_mobile_tutorial_completion" , params);
    }

    @Override
    public void achievedLevel(int levelId)
    {
        Bundle params = new Bundle();
        // The level is sent as a decimal string, so 7 becomes "7".
        String levelNum = String.format("%d", levelId);
        params.putString("fb_level" , levelNum);

        AppEventsLogger logger = AppEventsLogger.newLogger(act);
        logger.logEvent("fb_mobile_level_achieved" , params);
    }

    @Override
    public void gameProgressEvent(AnalyticsDefine.ProgressionStatus status, String class1, String class2, String class3) {

    }

    @Override
    public void createRole() {

    }

    @Override
    public void onAppResume() {

    }
}
