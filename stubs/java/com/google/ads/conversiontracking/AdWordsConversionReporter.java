// Stand-in for the Google AdWords conversion tracking SDK (not served by any registry here): it
// keeps every reported conversion with all its arguments so a test can read them. Nothing is sent.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {
    private static final String TAG = "AdWordsConversion";

    /** One reportWithConversionId call. */
    public static final class Conversion {
        public final String conversionId;
        public final String label;
        public final String value;
        public final boolean repeatable;

        Conversion(String conversionId, String label, String value, boolean repeatable) {
            this.conversionId = conversionId;
            this.label = label;
            this.value = value;
            this.repeatable = repeatable;
        }
    }

    private static final List<Conversion> reported = new ArrayList<>();

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean repeatable) {
        synchronized (reported) {
            reported.add(new Conversion(conversionId, label, value, repeatable));
        }
        Log.d(TAG, "conversion " + conversionId + "/" + label + " value " + value + " repeatable " + repeatable);
    }

    /** Every conversion reported so far, oldest first. */
    public static List<Conversion> reported() {
        synchronized (reported) {
            return Collections.unmodifiableList(new ArrayList<>(reported));
        }
    }

    public static void clearReported() {
        synchronized (reported) {
            reported.clear();
        }
    }
}
