/*
 * Maps each supported sharing app to an Android package name and a number. ShareParam uses the
 * number as an index into its URL list. The lookups here go from a package name to its app, and
 * from the enum to the list of all package names.
 */
package ixrelio.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享的應用。
 *
 */
public enum ShareApp {
    FaceBooK(0, "com.facebook.katana"),
    Twitter(1, "com.twitter.android"),
    LINE(2, "jp.naver.line.android"),
    WeiBo(3, "com.sina.weibo"),
    SnapChat(4, "com.snapchat.android"),
    WeChat(5, "com.tencent.mm"),
    BeeTalk(6, "com.beetalk"),
    WhatsApp(7, "com.whatsapp"),
    Hangouts(8, "com.google.android.talk"),
    KakaoTalk(9, "com.kakao.talk"),
    FaceBookMessage(10, "com.facebook.orca");

    private final int value;
    private final String packageName;

    private static List<String> allPackageNames = null;

    private ShareApp(int v, String pn) {
        this.value = v;
        this.packageName = pn;
    }

    /**
     * 用packageName尋找對應的enum。
     *
     * @param packageName
     * @return enum ShareApp
     */
    public static ShareApp findApp(String packageName) {
        for (ShareApp a : ShareApp.values()) {
            // Case-insensitive; a null or unknown package name matches nothing, so the method
            // returns null.
            if (a.packageName.equalsIgnoreCase(packageName)) {
                return a;
            }
        }

        return null;
    }

    /**
     * 所有 ShareApp 的 packageName。
     */
    public static List<String> getAllPackageNames() {

        // Built on the first call; later calls return that same list object, so any change a
        // caller makes to it persists.
        if (allPackageNames == null) {
            allPackageNames = new ArrayList<>();

            //get all names
            for (ShareApp a : ShareApp.values()) {
                allPackageNames.add(a.packageName);
            }
        }

        return allPackageNames;
    }

    public int getValue() {
        return value;
    }

    public String getPackageName() {
        return packageName;
    }
}
