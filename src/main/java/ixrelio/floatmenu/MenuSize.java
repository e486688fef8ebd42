/*
 * Computes pixel sizes for the floating menu's background, items, logo rings and offsets from
 * FtMenuWrapper.Rate, FtMenuWrapper.logoSize and the main activity's display density, and caches
 * each result in a static field. Each getter computes its value on the first call and returns the
 * cached value afterwards, logging it on every call. Getters that divide by density call IsBigDPI
 * first, so density is loaded before it is used. Rate and logoSize must already be set by the
 * first call, because later changes are not picked up.
 */
package ixrelio.floatmenu;

import ixrelio.Gtv3;
import ixrelio.common.GtLog;
import ixrelio.wrapper.FtMenuWrapper;

public class MenuSize {
    /**
     * Zero means not yet loaded. IsBigDPI fills it, and because a real display density is
     * positive, it is read only once.
     */
    private static double density = 0;
    private static int end_bg_width = 0;
    private static int end_bg_height = 0;
    private static int mItemWidth = 0;
    private static int mItemHeight = 0;
    private static int mLogoBackgroundRadius = 0;
    private static int mLogoWhiteRadius = 0;
    private static int offset = 0;
    private static int Itemoffset = 0;

    static public int getEnd_bg_width() {
        // Zero doubles as the not-computed marker for every cached size, so a result that rounds
        // to 0 is recomputed on each call. For example, Rate 2.0 gives round(300) = 300.
        if (end_bg_width == 0) {
            end_bg_width = (int) Math.round(FtMenuWrapper.Rate * 150);
        }
        GtLog.i("Gtv3", "end_bg_width : " + end_bg_width);
        return end_bg_width;
    }

    static public int getEnd_bg_height() {
        if (end_bg_height == 0) {
            end_bg_height = (int) Math.round(FtMenuWrapper.Rate * 260);
        }
        GtLog.i("Gtv3", "end_bg_height : " + end_bg_height);
        return end_bg_height;
    }

    static public int getmItemWidth() {
        if (mItemWidth == 0) {
            IsBigDPI();
            // For example, Rate 2.0 and density 2.0 give 400 / 2 / 1.3 = 153.8, which rounds to
            // 154.
            mItemWidth = (int) Math.round((FtMenuWrapper.Rate * 200) / density / 1.3);
        }
        GtLog.i("Gtv3", "mItemWidth : " + mItemWidth);
        return mItemWidth;
    }

    static public int getmItemHeight() {
        if (mItemHeight == 0) {
            IsBigDPI();
            mItemHeight = (int) Math.round((FtMenuWrapper.Rate * 260) / density);
        }
        GtLog.i("Gtv3", "mItemHeight : " + mItemHeight);
        return mItemHeight;
    }

    static public int getmLogoBackgroundRadius() {
        if (mLogoBackgroundRadius == 0) {
            IsBigDPI();
            // The cast truncates instead of rounding: logoSize 120 and density 2.0 give 31.57,
            // which is stored as 31.
            mLogoBackgroundRadius = (int) (FtMenuWrapper.logoSize / density / 1.9);
        }
        GtLog.i("Gtv3", "mLogoBackgroundRadius : " + mLogoBackgroundRadius);
        return mLogoBackgroundRadius;
    }

    static public int getmLogoWhiteRadius() {
        if (mLogoWhiteRadius == 0) {
            mLogoWhiteRadius = (int) Math.round(FtMenuWrapper.Rate * 280);
        }
        GtLog.i("Gtv3", "mLogoWhiteRadius : " + mLogoWhiteRadius);
        return mLogoWhiteRadius;
    }

    static public int getOffset() {
        if (offset == 0) {
            IsBigDPI();
            offset = (int) (FtMenuWrapper.logoSize / 4.5);
        }
        GtLog.i("Gtv3", "offset : " + offset);
        return offset;
    }

    static public int getItemoffset() {
        if (Itemoffset == 0) {
            Itemoffset = (int) Math.round(FtMenuWrapper.logoSize/2);
        }
        GtLog.i("Gtv3", "Itemoffset : " + Itemoffset);
        return Itemoffset;
    }

    static private void IsBigDPI() {
        if (density == 0) {
            int h = Gtv3.getMainActivity().getResources().getDisplayMetrics().heightPixels;
            int w = Gtv3.getMainActivity().getResources().getDisplayMetrics().widthPixels;
            GtLog.i("Gtv3", "heightPixels : " + h);
            GtLog.i("Gtv3", "widthPixels : " + w);
            density = Gtv3.getMainActivity().getWindow().getContext().getResources().getDisplayMetrics().density;
            GtLog.i("Gtv3", "scale : " + density);
        }
    }
}
