// Stand-in for the AppBrain ad SDK, which no registry here serves: it shows no ads.
package com.appbrain;

import android.content.Context;
import android.widget.ListAdapter;

public class AppBrain {

    private static final AppBrain ads = new AppBrain();

    public static AppBrain getAds() {
        return ads;
    }

    /** Wraps the list unchanged: a real SDK would mix ad rows into it. */
    public AdListAdapter wrapListAdapter(Context context, ListAdapter adapter) {
        return new AdListAdapter(adapter);
    }
}
