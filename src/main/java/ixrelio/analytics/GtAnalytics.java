/*
 * Sends game analytics events to a list of reporters that is chosen once from the given settings.
 * initialize builds the list through createAnalyst, hands each reporter the activity and settings,
 * and then sets initialized. Each public event method does nothing until that list exists; after
 * that it passes its arguments unchanged to every reporter, in list order. The list and the flag
 * are static and shared by all callers, so setup happens on the first call with non-null settings
 * and later calls are ignored.
 */
package ixrelio.analytics;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import ixrelio.common.OrderTrace;
import ixrelio.protocol.PromoteInfoDetail;

public class GtAnalytics {

    private static final int ANDROID_VER_4_4 = Build.VERSION_CODES.KITKAT;
    /**
     * Stays null until initialize sees non-null settings. The null checks in the event methods
     * drop any event that arrives before then.
     */
    private static List<AnalystInf> analysts = null;
    /**
     * Set only after the initialize loop has finished for every reporter. onAppResume checks it as
     * well as the list.
     */
    private static boolean initialized = false;

    public static void initialize(Activity act, PromoteInfoDetail info) {
        // Once the list exists, new settings have no effect. Null settings leave everything unset,
        // so a later call can still set up the reporters.
        if (analysts == null && info != null) {
            createAnalyst(info);
            for (AnalystInf analyst : analysts) {
                analyst.initialize(act, info);
            }
            initialized = true;
        }
    }

    public static void loginGTComplete(String userId) {
        if (analysts != null) {
            for (AnalystInf analyst : analysts)
                analyst.loginGTComplete(userId);
        }
    }

    public static void loginWithServerId(String characterName, int loginServerId) {
        if (analysts != null) {
            for (AnalystInf analyst : analysts)
                analyst.loginWithServerId(characterName, loginServerId);
        }
    }

    public static void purchaseEvent(OrderTrace order) {
        if (analysts != null) {
            // Every purchase is reported with these fixed amount and type keys, whatever the order
            // holds.
            String mTransactionAmountKey = "MagicStone";
            String mTransactionTypeKey = "InGameStore";

            for (AnalystInf analyst : analysts)
                analyst.purchase(order, mTransactionAmountKey, mTransactionTypeKey);
        }
    }

    public static void getMoney(String currencyType, int amount, String srcItemType, String srcItemId) {
        if (analysts != null) {
            for (AnalystInf analyst : analysts)
                analyst.getMoney(currencyType, amount, srcItemType, srcItemId);
        }
    }

    public static void buyItem(String currency, int cost, String itemType, String itemName) {
        if (analysts != null) {
            for (AnalystInf analyst : analysts)
                analyst.buyItem(currency, cost, itemType, itemName);
        }
    }

    public static void completedTutorial(String tutorialNum, boolean success) {
        if (analysts != null) {
            for (AnalystInf analyst : analysts)
                analyst.completedTutorial(tutorialNum, success);
        }
    }

    public static void achievedLevel(int currentLevel) {
        if (analysts != null) {
            for (AnalystInf analyst : analysts)
                analyst.achievedLevel(currentLevel);
        }
    }

    public static void gameProgress(AnalyticsDefine.ProgressionStatus status, String class1, String class2,
                                    String class3) {
        if (analysts != null) {
            for (AnalystInf analyst : analysts)
                analyst.gameProgressEvent(status, class1, class2, class3);
        }
    }

    public static void createRole() {
        if (analysts != null) {
            for (AnalystInf analyst : analysts)
                analyst.createRole();
        }
    }

    public static void onAppResume() {
        // createAnalyst assigns the list before the reporters' initialize calls run. If one of
        // those calls throws, the list exists but initialized stays false, and resume is not
        // forwarded.
        if (analysts != null && initialized){
            for (AnalystInf analyst : analysts){
                analyst.onAppResume();
            }
        }
    }

    private static void createAnalyst(PromoteInfoDetail info) {
        // A reporter is added only when its setting string is exactly "true", compared
        // case-sensitively, so "True" leaves it out. Each setting field read here must be
        // non-null. The order of the adds is the order in which every event reaches the reporters.
        analysts = new ArrayList<AnalystInf>();

        if (info.Facebook.enableAnalytic.equals("true"))
            analysts.add(new AnalystInfFacebook());

        if (info.AdWords.enable.equals("true"))
            analysts.add(new AnalystInfAdWords());

        if (info.AppsFlyer.enable.equals("true"))
            analysts.add(new AnalystInfAppsFlyer());

        // This reporter also needs API level 19 (KitKat) or newer.
        if (info.GameAnalytics.enable.equals("true") && confirmAndroidVersion())
            analysts.add(new AnalystInfGameAnalytics());

        if (info.GoogleAnalytics.enable.equals("true"))
            analysts.add(new AnalystInfGoogleAnalytics());

        if (info.DrariNor.enable.equals("true"))
            analysts.add(new AnalystInfDrariNor());

        if (info.Firebase.enable.equals("true"))
            analysts.add(new AnalystInfFirebase());
    }

    private static boolean confirmAndroidVersion() {
        return Build.VERSION.SDK_INT >= ANDROID_VER_4_4;
    }
}
