/*
 * A lazily created, process-wide singleton that collects activities through addActivity. exit()
 * finishes each one in the order it was added and then empties the list, so a later exit()
 * finishes only activities added since.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the game's activities so that exit() can close them all.
 */
public class MyExitApp {

    private static MyExitApp instance = null;

    private List<Activity> activities = new LinkedList<>();

    public static MyExitApp getInstance() {
        if (instance == null) {
            instance = new MyExitApp();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    private MyExitApp() {
    }
}
