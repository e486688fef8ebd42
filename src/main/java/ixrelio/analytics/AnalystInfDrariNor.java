/*
 * Reports install, server login and purchase to the GT backend through ApiTask requests. The class
 * remembers the last login (player id, server id and day) so that onAppResume can resend the login
 * when the app returns on a different day. The install report is sent only when GtSetting allows
 * it and the stored SendInstall flag is unset.
 */
package ixrelio.analytics;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.LocaleList;

import java.util.Calendar;
import java.util.Locale;

import ixrelio.common.GtSetting;
import ixrelio.common.OrderTrace;
import ixrelio.protocol.PromoteInfoDetail;
import ixrelio.task.ApiTaskAnaGtInstall;
import ixrelio.task.ApiTaskAnaGtLogin;
import ixrelio.task.ApiTaskAnaGtPurchase;

/**
 * 宣告繼承 {@link AnalystInf}
 * 這裡GT 團隊做的數據分析功能.
 */
class AnalystInfDrariNor implements AnalystInf
{

    /**
     * Day of month of the last login report, or -1 before the first login. Until that first login
     * cacheCharName stays empty, which blocks any resend.
     */
    private int lastLoginDate = -1;
    private String cacheCharName = "";
    private int cacheServerId = 0;

    @Override
    public void initialize(Activity act, PromoteInfoDetail promoteInfo) {
        //判斷是否完成安裝送數
        SharedPreferences preferences = act.getSharedPreferences("Gtv3PRef", Activity.MODE_PRIVATE);
        //取得值
        boolean send = preferences.getBoolean("SendInstall", false);

        // The install request is built only when GtSetting.checkSend() allows it and the
        // SendInstall preference is false or absent; a missing entry reads as false.
        if (GtSetting.checkSend() && !send)
        {
            Locale locale;
            // From Android N onward the first entry of the default locale list is used; older
            // versions use the single default locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            String language = locale.getLanguage();
            // Only Chinese gets a region suffix: zh with country TW gives zh-TW, while en stays
            // en.
            if ("zh".equals(language)) {
                language = language + "-" + locale.getCountry();
            }
            String country = locale.getCountry();

            ApiTaskAnaGtInstall anaGtInstall = new ApiTaskAnaGtInstall(act, GtSetting.adId, country, language);
            anaGtInstall.execute();
            // Clears the shared GtSetting.canSendInstall flag once the install request has been
            // started.
            GtSetting.canSendInstall = false;
        }
    }

    @Override
    public void loginGTComplete(String playerGuid) {

    }

    @Override
    public void loginWithServerId(String playerGuid, int serverId)
    {
        cacheCharName = playerGuid;
        cacheServerId = serverId;
        lastLoginDate = this.getToday();

        ApiTaskAnaGtLogin anaGtLogin = new ApiTaskAnaGtLogin(playerGuid, serverId);
        anaGtLogin.execute();
    }

    @Override
    public void purchase(OrderTrace orderTrace, String itemId, String itemType)
    {
        ApiTaskAnaGtPurchase anaGtPurchase = new ApiTaskAnaGtPurchase(orderTrace.getProductInfo().money);
        anaGtPurchase.execute();
    }

    @Override
    public void getMoney(String currencyType, int amount, String srcItemType, String srcItemId)
    {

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

    }

    @Override
    public void onAppResume() {
        // Resends only after a login has been cached and the day of month has changed. For
        // example, a login on the 5th and a resume on the 6th resends. A second resume on the 6th
        // does not, because the resend updated lastLoginDate.
        if ( cacheCharName.length() > 0 &&
             lastLoginDate != this.getToday() )
        {
            this.loginWithServerId(cacheCharName, cacheServerId);
        }
    }

    /**
     * Only the day of month is compared, so the value is in the range 1 to 31.
     */
    private int getToday()
    {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH);
    }
}
