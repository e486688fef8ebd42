/*
 * Declares the analytics hooks that each tracking backend in this package implements, so callers
 * can report login, purchase, currency flow, progress, role creation and resume events through one
 * type.
 */
package ixrelio.analytics;

import android.app.Activity;

import ixrelio.common.OrderTrace;
import ixrelio.protocol.PromoteInfoDetail;

/**
 * Interface 定義廣告分析事件介面，該介面可以監聽各個生命週期，
 * 這個介面定義後，可依循不同需求實作不同的廠商.
 */
interface AnalystInf {
    /**
     * Call this before the other hooks, because most implementations here keep the Activity or SDK
     * handle that it sets and use it in later events.
     */
    void initialize(Activity act, PromoteInfoDetail promoteInfo);
    /** 玩家資料登入 (一登完成) **/
    void loginGTComplete(String playerGuid);
    /** 登入完成 (伺服器選定) **/
    void loginWithServerId(String playerGuid, int serverId);
    /** 完成購物交易 */
    void purchase(OrderTrace orderTrace, String itemId, String itemType);

    /** 獲得遊戲內貨幣 */
    void getMoney(String currencyType, int amount,String srcItemType, String srcItemId);
    /** 購買遊戲內道具 */
    void buyItem(String currencyType, int itemPrice,String itemType, String itemId);
    /** 完成教學 */
    void completedTutorial(String contentId, boolean success);
    /** 到達遊戲等級 */
    void achievedLevel(int levelId);
    /** 遊戲經歷事件 ( str=custom string ) */
    void gameProgressEvent(AnalyticsDefine.ProgressionStatus status,String class1, String class2, String class3);
    /** 建立角色 */
    void createRole();
    /** 遊戲返回前景 */
    void onAppResume();

}
