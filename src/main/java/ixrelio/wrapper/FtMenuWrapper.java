/*
 * Shows a floating logo menu whose buttons come from a server-supplied list. init stores the
 * promote info and, when its enable flag is "true", starts ApiTaskGetFtMenu; setMenuItems parses a
 * JSON array into menuList and downloads the icons on a background thread. setMainBtnVisibility is
 * the single entry for showing or hiding: before the icons finish it parks the request in
 * showOnFinish, and afterwards it builds the menu once through buildMenu, then only shows or hides
 * it. buildMenu sorts items by option: 0 supplies the logo image, 1 is the close entry kept for
 * last, and any other option becomes a button handled by the click switch. All state is static and
 * shared by every caller.
 */
package ixrelio.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

import org.json.JSONArray;

import ixrelio.Gtv3;
import ixrelio.common.AndroidUtility;
import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.ImageItemDownloader;
import ixrelio.common.TextId;
import ixrelio.common.i18n;
import ixrelio.floatmenu.FloatItem;
import ixrelio.floatmenu.FloatLogoMenu;
import ixrelio.floatmenu.FloatMenuView;
import ixrelio.floatmenu.MenuSize;
import ixrelio.gtlib.R;
import ixrelio.inf.Executable;
import ixrelio.protocol.MenuItem;
import ixrelio.protocol.MenuList;
import ixrelio.protocol.PromoteInfoFtMenu;
import ixrelio.task.ApiTaskGetFtMenu;
import ixrelio.task.WebTaskCommonGt;

public class FtMenuWrapper {
    private static PromoteInfoFtMenu menuInfo;
    private static MenuList menuList;
    /**
     * Set true by the download callback; showOnFinish holds a visibility request made before that,
     * and both are only touched under the class lock.
     */
    private static boolean loadFinish;
    private static boolean showOnFinish;
    /**
     * The posted runnable reads this field rather than its argument, so a newer call made before
     * an older runnable runs decides what both of them do.
     */
    private static boolean isVisible;
    private static FloatLogoMenu mFloatMenu;
    /**
     * Click positions index straight into this list, so index 0 is always the blank placeholder
     * that buildMenu adds first.
     */
    private static ArrayList<FloatItem> itemList = new ArrayList<>();
    /**
     * Scale factor from getRate, picked by the longer screen side and applied to the logo box and
     * logoSize.
     */
    public static double Rate = 0;
    /**
     * 260 scaled by Rate in adjustImage; buildMenu also sizes the square background tile with it.
     */
    public static int logoSize;
    private static Bitmap mLogo;

    /**
     * Must run before setMenuItems, because enable dereferences menuInfo.
     */
    public static void init(PromoteInfoFtMenu menuInfo){
        FtMenuWrapper.menuInfo = menuInfo;
        syncSetting();
    }

    private static void syncSetting(){
        if(!enable()) return;
        new ApiTaskGetFtMenu().execute();
    }

    public static void setMenuItems(JSONArray array){
        if(!enable()) return;
        // buildMenu reads this list later, so it must be set before the download callback can mark
        // loading finished.
        FtMenuWrapper.menuList = new MenuList(array);

        ImageItemDownloader imageItemDownloader = new ImageItemDownloader();

        // Icons download off the main thread. The completion callback runs there too, so
        // setMainBtnVisibility posts its UI work to the main thread, and both sides hold the
        // class lock while they read and set loadFinish and showOnFinish.
        Thread imageDownloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                imageItemDownloader.start(Gtv3.getMainActivity(), "gt_menu_icon", menuList, new Executable() {
                    @Override
                    public void execute() {
                        synchronized (FtMenuWrapper.class) {
                            loadFinish = true;
                            // Replays a show request that arrived too early; setMainBtnVisibility
                            // only posts a runnable here, so holding the lock during the call is
                            // harmless.
                            if (showOnFinish) setMainBtnVisibility(true);
                        }
                    }
                });
            }
        });

        imageDownloadThread.start();

    }

    private static boolean enable(){
        // Case-sensitive exact match, so "TRUE" or " true" leave the feature off.
        return menuInfo.enable.equals("true");
    }

    /**
     * Example with options [0, 2, 1, 4]: index 0 becomes the logo, option 2 becomes item "1",
     * index 2 is recorded as last, option 4 becomes item "2", and the close item is appended as
     * "3", giving itemList blank, 2, 4, close.
     */
    private static void buildMenu(final boolean visible){
        final Activity mAct = Gtv3.getMainActivity();
        // Option 99 matches no case in the click switch, so tapping the placeholder does nothing.
        itemList.add(new FloatItem("空白", 99, 0x99000000, 0x99000000, null, "", ""));
        // Stays 0 if no item has option 1, in which case the first menu item is appended again as
        // the final entry.
        int last = 0;
        int count = 1;
        int index = -1;
        for(MenuItem item : menuList) {
            index++;
            if(item.getOption() == 1){
                // When several items have option 1, the last one wins.
                last = index;
            }
            else if(item.getOption() == 0){
                // Option 0 adds no button; it only sets mLogo and logoSize.
                adjustImage(item.getLocalFilePath());
                continue;
            }
            else {
                FloatItem temp = new FloatItem(item.getDisplayName(), item.getOption(), 0x99000000, 0x99000000, getNetworkIcon(item.getLocalFilePath()), String.valueOf(count),item.getOpParam());
                itemList.add(temp);
                count++;
            }
        }
        //關閉選單項目放在最後
        itemList.add(new FloatItem(menuList.get(last).getDisplayName(),menuList.get(last).getOption(), 0x99000000, 0x99000000, getNetworkIcon(menuList.get(last).getLocalFilePath()), String.valueOf(count),menuList.get(last).getOpParam()));
        // The background tile is scaled to logoSize square, the value adjustImage derived from the
        // option-0 item.
        Bitmap tempDrawable = (((BitmapDrawable) mAct.getResources().getDrawable(R.drawable.float_repeat_bg)).getBitmap());
        BitmapDrawable bgDrawable = new BitmapDrawable(mAct.getResources(),Bitmap.createScaledBitmap(tempDrawable, logoSize,logoSize,true));

        Bitmap templeftendBg = BitmapFactory.decodeResource(mAct.getResources(), R.drawable.float_end_bg_left);
        Bitmap leftendBg = AndroidUtility.maxBitmap(templeftendBg, MenuSize.getEnd_bg_width(), MenuSize.getEnd_bg_height());

        Bitmap temprightendBg = BitmapFactory.decodeResource(mAct.getResources(), R.drawable.float_end_bg_right);
        Bitmap rightendBg = AndroidUtility.maxBitmap(temprightendBg, MenuSize.getEnd_bg_width(), MenuSize.getEnd_bg_height());
        //按鈕主體
        mFloatMenu = new FloatLogoMenu.Builder()
                .withActivity(mAct)
                .logo(mLogo)
                .drawCicleMenuBg(true)
                .backMenuColor(0x99000000)
                .setBgDrawable(bgDrawable)
                .setFloatItems(itemList)
                .defaultLocation(0)
                .drawRedPointNum(false)
                .setLeft_endbg(leftendBg)
                .setRight_endbg(rightendBg)
                .showWithListener(new FloatMenuView.OnMenuClickListener() {
                                      @Override
                                      public void onItemClick(int position, String name) {
                                          // Only options 1 to 4 act; any other value falls through
                                          // the switch with no effect.
                                          int op = itemList.get(position).option;
                                          switch (op){
                                              case 1: //關閉選單
                                                  new AlertDialog.Builder(Gtv3.getMainActivity())
                                                          .setTitle(i18n.get(Gtv3.getMainActivity(), TextId.close_menu_title))
                                                          .setMessage(i18n.get(Gtv3.getMainActivity(), TextId.close_menu_notify))
                                                          .setPositiveButton(i18n.get(Gtv3.getMainActivity(), TextId.ok), new DialogInterface.OnClickListener() {
                                                              public void onClick(DialogInterface dialog, int which) {
                                                                  // Clearing canOpenMenu keeps later
                                                                  // setMainBtnVisibility(true) calls from showing the
                                                                  // menu again.
                                                                  mFloatMenu.hide();
                                                                  GtSetting.setcanOpenMenu(false);
                                                              }
                                                          })
                                                          .setNegativeButton(i18n.get(Gtv3.getMainActivity(), TextId.cancel), new DialogInterface.OnClickListener() {
                                                              public void onClick(DialogInterface dialog, int which) {
                                                                  // do nothing
                                                              }
                                                          })
                                                          .show();
                                                  break;
                                              case 2: //FB社團
                                                  Gtv3.openFBCommunity(Gtv3.pressBackCallback);
                                                  break;
                                              case 3: //官網連結
                                                  // Option 3 opens the URL through WebTaskCommonGt,
                                                  // while option 4 hands it to whichever app handles
                                                  // ACTION_VIEW.
                                                  new WebTaskCommonGt(mAct,itemList.get(position).getWebURL()).execute();
                                                  break;
                                              case 4: //外部連結
                                                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(itemList.get(position).getWebURL()));
                                                  mAct.startActivity(intent);
                                                  break;
                                          }
                                      }

                                      @Override
                                      public void dismiss() {
                                      }
                                  },
                        new FloatMenuView.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v) {
                                // Slides the tapped view up from 20 px below its place over 200
                                // ms.
                                TranslateAnimation trans = new TranslateAnimation(0,0,20,0);
                                trans.setDuration(200);
                                v.startAnimation(trans);
                            }
                        })
                ;

        // mFloatMenu is now set, so this posts a call that takes the show or hide branch.
        setMainBtnVisibility(visible);
    }

    /**
     * Example: on 1920x1080 the longer side 1920 gives Rate 0.65, so the logo box is
     * round(280*0.65) = 182 and logoSize is round(260*0.65) = 169.
     */
    private static void adjustImage(String path){
        Activity mAct = Gtv3.getMainActivity();
        Bitmap tempbg = BitmapFactory.decodeFile(path);
        int temp_bg_height_after = 280;
        int temp_bg_width_after = 280;
        int height = mAct.getResources().getDisplayMetrics().heightPixels;
        int width = mAct.getResources().getDisplayMetrics().widthPixels;

        logoSize = 260;

        // Both branches use the same formula and differ only in which side goes to getRate, the
        // longer one; a square screen uses width.
        if(height > width)
        {
            getRate(height);
            temp_bg_height_after = (int)Math.round(temp_bg_height_after*Rate);
            temp_bg_width_after = (int)Math.round(temp_bg_width_after*Rate);
            logoSize = (int)Math.round(logoSize*Rate);
        }else {
            getRate(width);
            temp_bg_height_after = (int)Math.round(temp_bg_height_after*Rate);
            temp_bg_width_after = (int)Math.round(temp_bg_width_after*Rate);
            logoSize = (int)Math.round(logoSize*Rate);
        }
        mLogo = AndroidUtility.maxBitmap(tempbg, temp_bg_width_after, temp_bg_height_after);
    }

    /**
     * Bands: 1280 and up gives 0.65, 961 to 1279 gives 0.45, and 960 or less gives 0.2.
     */
    private static void getRate(int screen){
        if (screen >= 1280){
            Rate = 0.65;
        }
        else if(screen > 960 && screen < 1280){
            Rate = 0.45;
        }
        else{
            Rate = 0.2;
        }
        GtLog.i("Gtv3","Rate : "+Rate);
    }

    private static Bitmap getNetworkIcon(String path){
        Activity mAct = Gtv3.getMainActivity();
        int height = mAct.getResources().getDisplayMetrics().heightPixels;
        int width = mAct.getResources().getDisplayMetrics().widthPixels;
        int dpi = mAct.getResources().getDisplayMetrics().densityDpi;
        float density = mAct.getWindow().getContext().getResources().getDisplayMetrics().density;
        int temp_bg_height_after;
        int temp_bg_width_after;

        Bitmap tempdownloadIcon = BitmapFactory.decodeFile(path);
        Bitmap downloadIcon;

        // When half of either side equals densityDpi, the icon is a fixed 60 dp, converted to
        // pixels with rounding (density 2.0 gives 120).
        if (width/2-dpi == 0 || height/2-dpi == 0){
            temp_bg_height_after = (int)(60 * density + 0.5f);
            temp_bg_width_after = (int)(60 * density + 0.5f);
        }else {
            int lower;
            if(width <= height){
                lower = width;
            }else {
                lower = height;
            }
            // lower/320 is integer division, so 1080x1920 gives 1080/320 = 3, times 60 = 180; a
            // shorter side under 320 gives 0.
            temp_bg_height_after = (int)((lower/320)*60f+0.5f);
            temp_bg_width_after = (int)((lower/320)*60f+0.5f);
        }
        downloadIcon = AndroidUtility.maxBitmap(tempdownloadIcon, temp_bg_width_after, temp_bg_height_after);
        return  downloadIcon;
    }

    /**
     * Callable from any thread; all menu work happens in the runnable posted to the main thread.
     */
    public static void setMainBtnVisibility(final boolean visible){
        GtLog.i("Gtv3","set Menu visible");
        isVisible = visible;
        Gtv3.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mFloatMenu != null){
                    if(isVisible){
                        // A show request is dropped while canOpenMenu is false, but a hide always
                        // applies.
                        if(GtSetting.getcanOpenMenu()){
                            mFloatMenu.show();
                        }
                    }else{
                        mFloatMenu.hide();
                    }
                }else{
                    synchronized (FtMenuWrapper.class) {
                        if(!loadFinish){
                            // Only the latest request is kept; the download callback replays it
                            // once loadFinish is set.
                            showOnFinish = isVisible;
                        }else buildMenu(isVisible);
                    }
                }
            }
        });
    }
}
