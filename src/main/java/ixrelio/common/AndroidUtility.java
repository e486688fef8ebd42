/*
 * Static helpers over Android services: reading the app's manifest meta-data, reading the
 * telephony device id, picking a non-loopback network address, scaling a bitmap up to a minimum
 * size, checking whether a package is enabled, and building a language code from the locale. The
 * lookups that catch failures log them under "Gtv3" and return a fallback (null, an empty string
 * or false), so callers must check for those values.
 */
package ixrelio.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AndroidUtility {

    /**
     * Returns the whole meta-data bundle. It is null when the package lookup fails, and also when
     * the manifest declares no meta-data.
     */
    static Bundle getMetaData(Activity act)
    {
        Bundle metaData = null;
        try
        {
            ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            metaData = ai.metaData;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.d("Gtv3", "getMetaData: Failed to load meta-data, NameNotFound: " + e.getMessage());
        }

        return metaData;
    }

    /**
     * Returns "" only when a lookup throws; the NullPointerException branch covers an app with no
     * meta-data bundle. A missing key gives null from getString, not "".
     */
    static String getMetaData(Activity act, String keyName)
    {
        String returnValue = "";
        try {
            ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            returnValue = ai.metaData.getString(keyName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Gtv3", "getMetaData: Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.d("Gtv3", "getMetaData: Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return returnValue;
    }

    public static String getDeviceID(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
            return "";
        else
            return telephonyManager.getDeviceId();
    }

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order, or "" when none matches or enumeration fails.
     */
    public static String getIPAddress(boolean useIPv4)
    {
        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // Textual IPv6 addresses contain a colon and IPv4 ones do not, so this
                        // test separates the two families.
                        boolean isIPv4 = sAddr.indexOf(':')<0;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // strip the IPv6 zone index
                                int delim = sAddr.indexOf('%');
                                // For example, "fe80::1%wlan0" becomes "FE80::1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

            Log.d("Gtv3", "getIPAddress fail: " + ex.getMessage());
        }
        return "";
    }

    public static Bitmap resizedBitmap(Bitmap src, int minWidth, int minHeight) {
        int width = src.getWidth();
        int height = src.getHeight();

        // Each factor is the minimum size divided by the actual size. For example, a 400x300
        // source with a minimum of 800x420 gives 2.0 and 1.4.
        float widthMul = minWidth / (float) width;
        float heightMul = minHeight / (float) height;

        // already larger than the minimum in both dimensions
        if (widthMul < 1 && heightMul < 1) {
            return src;
        }

        // The larger factor keeps the aspect ratio and brings both sides up to their minimum: 2.0
        // turns 400x300 into 800x600. If only one side is short, the factor is at least 1 and the
        // image grows.
        float mul = Math.max(widthMul, heightMul);
        int newH = (int) (height * mul);
        int newW = (int) (width * mul);
        // When a new bitmap comes back, the source is recycled below, so callers must use the
        // returned bitmap and stop using the one they passed in.
        Bitmap dst = Bitmap.createScaledBitmap(src, newW, newH, false);
        // An unchanged size can hand back src itself, which must then stay usable.
        if (dst != src) src.recycle();
        return dst;
    }

    public static boolean isFBAppEnabled(Activity activity) {
        return packageEnabled(activity, "com.facebook.katana");
    }

    /**
     * True only if the package is installed and its enabled flag is set; a package that is not
     * installed gives false.
     */
    public static boolean packageEnabled(Activity act, String packageName) {
        boolean enabled = false;
        try {
            ApplicationInfo info = act.getPackageManager().getApplicationInfo(packageName, 0);
            enabled = info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return enabled;
    }

    /**
     * On API 24 and up it uses the first locale in the preferred list, otherwise the default
     * locale. Chinese gets its country added, for example "zh-TW"; other languages return the bare
     * code, such as "en".
     */
    public static String getLanguage() {
        Locale locale;
        String lan;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        lan = locale.getLanguage();

        if("zh".equals(lan))
            lan = lan + "-" + locale.getCountry();

        return lan;
    }
}
