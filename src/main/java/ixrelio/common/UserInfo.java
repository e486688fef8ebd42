/*
 * Keeps the current player's server id, user id, role, email and share message in static fields
 * shared by the whole process. Each field holds its default until it is set.
 * OrderTrace.fromAPKBilling reads the server id from here.
 */
package ixrelio.common;

public class UserInfo {
    private static int serverId = 0;
    private static String userId = "0";
    private static String roleId = "None";
    private static String userEmail = "";
    private static String shareMsg = "";

    /**
     * 伺服器編號。
     */
    public static String getServerIdStr() {
        // Decimal text of the server id, e.g. 12 gives "12".
        return Integer.toString(serverId);
    }

    public static int getServerId() {
        return serverId;
    }

    public static void setServerId(int sid) {
        serverId = sid;
    }

    /**
     * 取得用戶編號。
     */
    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String uid) {
        userId = uid;
    }

    public static String getRoleId() {
        return roleId;
    }

    public static void setRoleId(String rid) {
        roleId = rid;
    }

    public static String getUserEmail() {
        return userEmail;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static String getShareMsg() {
        return shareMsg;
    }

    public static void setShareMsg(String m) {
        shareMsg = m;
    }
}
