/*
 * Reports conversions to AdWords using the conversion ids carried in the promote info. initialize
 * reports the install and first-open conversions, purchase reports the in-app conversion with the
 * order's price, and createRole reports the new-player conversion. The other hooks do nothing.
 * initialize must run first, because purchase and createRole read the Activity and the AdWords
 * settings that it stores.
 */
package ixrelio.analytics;

import android.app.Activity;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import ixrelio.common.OrderTrace;
import ixrelio.protocol.PromoteInfoDetail;
import ixrelio.protocol.PromoteInfoGoogleAdWords;

/**
 * 實現 AnalystInf ( Google AdWords )
 */
class AnalystInfAdWords implements AnalystInf {

    private Activity act;
    private PromoteInfoGoogleAdWords adWords;

    @Override
    public void initialize(Activity act, PromoteInfoDetail promoteInfo) {
        this.act = act;
        adWords = promoteInfo.AdWords;
        // Install and first-open conversions carry a zero value. The last argument marks the
        // install report as repeatable and the first-open report as not repeatable.
        AdWordsConversionReporter.reportWithConversionId(act.getApplicationContext(), adWords.trackingID, adWords.Install, "0.00", true);
        AdWordsConversionReporter.reportWithConversionId(act.getApplicationContext(), adWords.trackingID, adWords.First, "0.00", false);
    }

    @Override
    public void loginGTComplete(String playerGuid) {

    }

    @Override
    public void loginWithServerId(String playerGuid, int serverId) {

    }

    @Override
    public void purchase(OrderTrace orderTrace, String itemId, String itemType) {
        // The product's money string is passed unchanged as the conversion value, and this report
        // is marked repeatable so every purchase counts.
        AdWordsConversionReporter.reportWithConversionId(act.getApplicationContext(),
                adWords.trackingID,
                adWords.InApp,
                orderTrace.getProductInfo().money,
                true);
    }

    @Override
    public void getMoney(String currencyType, int amount, String srcItemType, String srcItemId) {

    }

    @Override
    public void buyItem(String currencyType, int itemPrice, String itemType, String itemId) {

    }

    @Override
    public void completedTutorial(String contentId, boolean success) {

    }

    @Override
    public void achievedLevel(int levelId) {

    }

    @Override
    public void gameProgressEvent(AnalyticsDefine.ProgressionStatus status, String class1, String class2, String class3) {

    }

    @Override
    public void createRole() {
        // The new-role conversion has a zero value, like the install report.
        AdWordsConversionReporter.reportWithConversionId(act.getApplicationContext(), adWords.trackingID, adWords.New, "0.00", true);
    }

    @Override
    public void onAppResume() {

    }
}
