package com.evlelia.httpinjectorfiles;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evlelia.httpinjectorfiles.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The app's start here: Robolectric plays the host and launches HomeActivity, which fetches the feed
 * at the files.url setting when its table is empty; it prints the cards that the home screen lists. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static HomeActivity launchHome() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static List<String> cardTitles(HomeActivity home) {
        RecyclerView rv = home.findViewById(R.id.rv);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.fileTitle)).getText().toString());
        return titles;
    }

    @Test
    public void start() {
        for (String title : cardTitles(launchHome()))
            System.out.println("Home screen card: " + title);
    }
}
