package ixrelio.common;

/**
 * Tells the SDK's screens whether the SDK was started in this process. The status is -1 until
 * Gtv3.initialize sets 2, so a screen that the system restores without the SDK backs out.
 */
public class AppStatusManager {

    private static AppStatusManager ins = null;

    private int appStatus = -1;

    public static AppStatusManager getInstance() {
        if (ins == null) {
            ins = new AppStatusManager();
        }
        return ins;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int status) {
        appStatus = status;
    }

    private AppStatusManager() {
    }
}
