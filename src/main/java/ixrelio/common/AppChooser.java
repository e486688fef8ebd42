/*
 * Shows a dialog grid of apps that can handle a given action and MIME type and reports the user's
 * pick or cancel to a SelectAppListener. Only packages in ShareApp's list appear, and activities
 * whose class names are in the ignore list are left out. show builds the dialog, queries and
 * filters the apps, and sets up the click and cancel handlers. A pick writes the chosen component
 * into the shared intent, so runActivity launches that app only after a selection. The intent,
 * dialog and adapter are instance fields that later show calls reuse.
 */
package ixrelio.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixrelio.gtlib.R;
import ixrelio.inf.SelectAppListener;

public class AppChooser {

    private Intent chooseIntent = null;
    private SelectAppListener listener = null;
    private AppAdapter adapter = null;
    private Dialog dialog = null;
    private List<String> ignoreList = null;

    /**
     * ignoreList must not be null, because filterApp calls contains on it for every candidate. It
     * holds activity class names, not package names.
     */
    public AppChooser(String action, String type, List<String> ignoreList) {
        chooseIntent = new Intent(action);
        chooseIntent.setType(type);
        this.ignoreList = ignoreList;
    }

    public void show(final Activity activity, SelectAppListener listener) {

        this.listener = listener;

        // The dialog must exist before the grid can be looked up in its content view.
        createDialog(activity);

        List<ResolveInfo> apps = getActiveApp(activity);
        GridView gv = dialog.findViewById(R.id.chooseView);
        adapter = new AppChooser.AppAdapter(activity, apps);

        gv.setAdapter(adapter);
        gv.setNumColumns(3);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter holds the filtered, sorted list, so position maps to the entry the
                // user tapped.
                ResolveInfo chooseApp = adapter.getItem(position);
                ActivityInfo chooseActivity = chooseApp.activityInfo;
                ComponentName appName = new ComponentName(chooseActivity.packageName, chooseActivity.name);
                // These calls change the shared intent itself. The launcher category and component
                // stay on it for runActivity and for any later show on this instance.
                chooseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                chooseIntent.setComponent(appName);
                dialog.dismiss();
                // Cleared after dismiss; the next show creates a new dialog.
                dialog = null;
                AppChooser.this.listener.onSelect(chooseIntent, appName);
            }
        });

        // createDialog makes the dialog cancelable by back and by outside taps, and both land
        // here. Dismissing after a pick does not call this.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AppChooser.this.listener.onCancel();
            }
        });

        dialog.show();
    }

    public void runActivity(Activity activity){
        // Launches the intent as the last pick left it, with request code 1001 for the activity's
        // result callback.
        activity.startActivityForResult(chooseIntent, 1001);
    }


    private void createDialog(final Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.grid_view);
        dialog.setCancelable(true);
    }

    private List<ResolveInfo> getActiveApp(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(chooseIntent, 0);
        // Sorting by display label before filtering makes the grid list the allowed apps
        // alphabetically.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

        return filterApp(apps);
    }

    private List<ResolveInfo> filterApp(List<ResolveInfo> srcList){
        List<ResolveInfo> output = new ArrayList<>();
        List<String> whitePackageList = ShareApp.getAllPackageNames();

        for(ResolveInfo resInfo : srcList){

            if(whitePackageList.contains(resInfo.activityInfo.packageName) && !ignoreList.contains(resInfo.activityInfo.name)){
                output.add(resInfo);
            }

        }
        return output;
    }

    private class AppAdapter extends ArrayAdapter<ResolveInfo> {
        Activity activity;

        AppAdapter(Activity activity, List<ResolveInfo> apps) {
            super(activity, R.layout.grid_item, apps);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            if (row == null) {
                row = newView(parent);
            }

            bindView(position, row);

            return (row);
        }

        private View newView(ViewGroup parent) {
            return (activity.getLayoutInflater().inflate(R.layout.grid_item, parent, false));
        }

        private void bindView(int position, View row) {
            PackageManager pm = activity.getPackageManager();
            ImageView icon = row.findViewById(R.id.gridImage);
            ResolveInfo resolveInfo = getItem(position);
            icon.setImageDrawable(resolveInfo.loadIcon(pm));
        }
    }

}
