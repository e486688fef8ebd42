/*
 * Fetches an image for sharing, scales it up to the minimum share size, saves it as a PNG in the
 * app's external pictures folder, and passes the file URI to the callback. The source URL is
 * stored in the activity's preferences under urlKey, so a repeat call with the same URL and an
 * existing file reuses the file without downloading.
 */
package ixrelio.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import ixrelio.inf.DownloadCallback;
import ixrelio.task.ImageDownloader;

public class DownloadManager {

    public void loadImage(Activity activity, String url, String urlKey, String fileName, DownloadCallback cb) {

        SharedPreferences spRef = activity.getPreferences(Activity.MODE_PRIVATE);
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + fileName);

        String lastUrl = spRef.getString(urlKey, "");
        // Both conditions must hold: if the URL matches but the file was deleted, the image is
        // downloaded again.
        if (sameURI(lastUrl, url) && file.exists()) {
            cb.onSuccess(Uri.fromFile(file));
        } else {
            boolean share = false;
            try {

                // get() blocks the calling thread until the download task finishes. A null
                // download result throws inside resizedBitmap, and the catch turns that into a
                // failure.
                Bitmap img = AndroidUtility.resizedBitmap(new ImageDownloader().execute(url).get(), Const.MIN_IMG_WIDTH, Const.MIN_IMG_HEIGHT);
                if (img != null) {
                    try (FileOutputStream oStream = new FileOutputStream(file)) {
                        share = img.compress(Bitmap.CompressFormat.PNG, 100, oStream);
                        oStream.flush();
                    }
                }
            } catch (Exception e) {
                Log.d("Gtv3", "loadImage failed: " + e.getMessage());
                e.printStackTrace();
            }

            if (share) {
                // The URL is stored only after the PNG has been written, so a failed write keeps
                // the old entry and the next call tries again.
                spRef.edit().putString(urlKey, url).apply();
                cb.onSuccess(Uri.fromFile(file));
            } else {
                cb.onFailed();
            }
        }
    }

    private boolean sameURI(String uriA, String uriB){

        Uri iUriA = Uri.parse(uriA);
        Uri iUriB = Uri.parse(uriB);
        return iUriA.equals(iUriB);
    }
}
