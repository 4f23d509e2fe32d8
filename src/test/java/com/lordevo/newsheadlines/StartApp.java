package com.lordevo.newsheadlines;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (README): Robolectric as the host launches the app the way Android does, App, then
 * the launcher Splash, which starts MainActivity; on this first start the user picks two channels
 * in the chooser, and the main screen is printed (a tall screen, so that more headlines show).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startServer();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Host.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        Intent chooserIntent = shadowOf(main).getNextStartedActivity();
        if (chooserIntent != null) {
            ChannelsChooserNav chooser = Robolectric.buildActivity(ChannelsChooserNav.class, chooserIntent).setup().get();
            ExpandableListView regions = chooser.findViewById(R.id.left_drawer);
            Host.runUntil(() -> regions.getExpandableListAdapter() != null);
            regions.getExpandableListAdapter().getChildView(0, 0, false, null, regions).performClick();
            ListView channels = chooser.findViewById(R.id.chooser_list);
            Host.runUntil(() -> channels.getAdapter().getCount() > 0);
            for (int i = 0; i < 2; i++)
                ((CheckBox) channels.getAdapter().getView(i, null, channels).findViewById(R.id.channel_row_check)).performClick();
            chooser.finish();
            shadowOf(main).receiveResult(chooserIntent, Activity.RESULT_OK, null);
        }

        Host.runUntil(() -> main.findViewById(R.id.tweests_list) != null
                && ((RecyclerView) main.findViewById(R.id.tweests_list)).getAdapter().getItemCount() > 1);
        System.out.println("== " + main.getTitle() + " ==");
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        System.out.println("tabs: " + tabs.getChildCount() + " (" + App.channelTwitterNames + ")");
        printHeadlines(main.findViewById(R.id.tweests_list));
    }

    private static void printHeadlines(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.tweeta_element_textView);
            if (text != null)
                System.out.println("- " + text.getText() + "  [" + ((TextView) row.findViewById(R.id.tweeta_element_timeago)).getText() + "]");
        }
    }
}
