/*
 * Parses a pipe-separated share command into a URL list, a title, message choices and image
 * choices, splitting each list again on "*". getMessage and getImageURL pick a random entry on
 * each call. getURI picks the URL whose position matches a ShareApp's number and adds a scheme
 * when the URL has none.
 */
package ixrelio.common;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class ShareParam {
    private String title = "";
    private List<String> msgList = new ArrayList<>();
    private List<String> imgList = new ArrayList<>();
    private List<String> urlList = new ArrayList<>();
    private Uri localImgUri = null;

    public ShareParam(String param) {
        //parse parameter
        String array[] = param.split(Pattern.quote("|"));

        //check
        if (array.length < 4) {
            Log.d("Gtv3 SHARE Post", "Parameter error count = " + array.length);
        }

        String items[];
        // Fields after the fourth are ignored and missing fields leave their defaults; an empty
        // field still adds one empty string to its list.
        for (int i = 0; i < array.length; ++i) {
            switch (i) {
                case 0: //url
                    items = array[i].split(Pattern.quote("*"));
                    urlList.addAll(Arrays.asList(items));
                    break;

                case 1: //title
                    title = array[i];
                    break;


                case 2: //text
                    items = array[i].split(Pattern.quote("*"));
                    msgList.addAll(Arrays.asList(items));
                    break;

                case 3: //img url
                    items = array[i].split(Pattern.quote("*"));
                    imgList.addAll(Arrays.asList(items));
                    break;
            }
        }//end for
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return random(msgList);
    }

    public String getImageURL() {
        // Each call may pick a different image, so two calls to getImageURL or getImageURI can
        // return different values.
        String url = random(imgList);
        if (!url.contains("https://")) {
            url = "https://" + url;
        }
        return url;
    }

    public Uri getImageURI() {
        return Uri.parse(getImageURL());
    }

    public Uri getURI(String packageName) {
        ShareApp app = ShareApp.findApp(packageName);
        if (app == null) {
            return null;
        }

        return getURI(app);
    }

    public Uri getURI(ShareApp a) {
        int idx = a.getValue();

        if (idx >= urlList.size()) {
            return null;
        }

        //get uri
        String url = urlList.get(idx);

        if (!url.contains("http://")
            && !url.contains("https://")) {
            url = "http://" + url;
        }

        return Uri.parse(url);
    }

    public Uri getLocalImgUri() {
        return localImgUri;
    }

    public void setLocalImgUri(Uri u) {
        this.localImgUri = u;
    }

    private String random(List<String> list) {
        // Math.random() is in [0,1), so the index is in [0, size-1]. Example: size 3 gives index
        // 0, 1 or 2. An empty list gives "", like the title's default.
        int randNum = (int) (Math.random() * list.size());

        return list.isEmpty() ? "" : list.get(randNum);
    }
}
