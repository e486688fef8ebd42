/*
 * Fetches the image at the URL passed to execute on a background thread and decodes it into a
 * Bitmap. Any exception, such as a bad URL or a network error, yields null.
 */
package ixrelio.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image; the result is null when the download or decoding fails.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only urls[0] is read; any further arguments are ignored.
            InputStream in = new URL(urls[0]).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.d("Gtv3", "ImageDownloader failed: " + e.getMessage());
            return null;
        }
    }
}
