/*
 * Picks the SDK language. A saved LanguageSetting in the Gtv3SDK preferences is applied directly
 * and promotion info is fetched; with none saved, the device language goes to
 * ApiTaskCheckLanguage, whose result sets the web locale and opens WebTaskSelectLanguage.
 * setLanguage saves the choice and clears the i18n cache when the language changes.
 */
package ixrelio.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import ixrelio.Gtv3;
import ixrelio.common.AndroidUtility;
import ixrelio.common.GtLog;
import ixrelio.common.i18n;
import ixrelio.inf.StringCallback;
import ixrelio.task.ApiTaskCheckLanguage;
import ixrelio.task.WebTaskSelectLanguage;

public class LocaleHelper {
    /**
     * Held for callers through getCallback; this class never invokes it.
     */
    public static StringCallback setLangCallback;
    private static String language = "";
    private static String webLocale = "";

    public static void setCallback(StringCallback callback) {
        GtLog.i("Gtv3", "LocaleHelper set Callback");
        setLangCallback = callback;
    }

    public static StringCallback getCallback() {
        return setLangCallback;
    }

    public static void checkLanguageProgress(final Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("Gtv3SDK", Context.MODE_PRIVATE);
        String lang = prefs.getString("LanguageSetting", "");

        // An empty value means no language has been saved yet.
        if (lang.isEmpty()) {
            StringCallback callback = new StringCallback() {
                @Override
                public void onCall(String result) {
                    LocaleHelper.setWebLocale(result);
                    new WebTaskSelectLanguage(activity, result).execute();
                }
            };
            String deviceLang = AndroidUtility.getLanguage();
            new ApiTaskCheckLanguage(activity, deviceLang, callback).execute();

        } else {
            setLanguage(activity, lang);
            Gtv3.getPromoteInfo();
        }
    }

    public static void setLanguage(Activity activity, String lang) {
        // language starts as "", so the first call always clears the cache; a change only in
        // letter case does not.
        if (!language.equalsIgnoreCase(lang)) {//first set or need reset
            i18n.getIns().clear(activity);
        }

        // Saving it makes the next checkLanguageProgress take the saved-language path.
        activity.getSharedPreferences("Gtv3SDK", Context.MODE_PRIVATE).edit().putString("LanguageSetting", lang).apply();
        language = lang;
        setWebLocale(lang);
    }

    public static String getLanguage() {
        return language;
    }

    public static void setWebLocale(String lang) {
        // For example, "zh-TW" becomes "zh_tw".
        webLocale = lang.replace("-", "_").toLowerCase();
    }

    public static String getWebLocale() {
        return webLocale;
    }
}
