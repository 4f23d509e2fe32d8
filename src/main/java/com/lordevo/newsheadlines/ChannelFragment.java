/*
 * Shows one channel's tweets, or a combined report of all stored channels, in a RecyclerView
 * backed by TweetaAdapter. onCreate reads the channel index and report flag from the arguments.
 * onCreateView builds the list and calls loadPage(1). Each loadPage starts a new LoadTweetsTask,
 * which fetches through the shared static TweetLoader in the background, and onPostExecute passes
 * the results to showTweets. showTweets records the first and last tweet ids for paging, appends
 * the tweets and restores the scroll position. The task also reads and writes App-wide flags
 * (reportSent, autoRefresh, busy, forceRefresh), which other screens share.
 */
package com.lordevo.newsheadlines;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class ChannelFragment extends Fragment {
    private TweetaAdapter adapter;
    boolean report;
    private String iconName;
    private int channelIndex;
    private String channelName;
    /**
     * Static, so one loader serves every ChannelFragment instance.
     */
    private static TweetLoader tweetLoader = new TweetLoader();
    private RecyclerView tweetList;

    LoadTweetsTask loadTask = new LoadTweetsTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            report = args.getBoolean("report");
            channelIndex = args.getInt("CHANNEL_INDEX");

            // The report tab sits one position past the last stored channel, so its index is
            // stepped back. For example, with 5 stored channels, index 5 becomes 4 and the report
            // tab borrows channel 4's icon and name.
            if (channelIndex >= App.storedChannels.size()) {
                channelIndex--;//report
            }

            iconName = App.storedChannels.get(channelIndex).getIconName();
            channelName = App.storedChannels.get(channelIndex).getName();

        } else {

            // Without arguments the fragment uses channel 0 with an empty icon name, report stays
            // false and channelName stays null.
            iconName = "";
            channelIndex = 0;
        }
    }

    /**
     * Ids of the last and first shown tweet, passed to fetchTweets as paging bounds. Both start at
     * 1 and are updated only by a non-empty result in showTweets.
     */
    public long lowestId = 1;
    public long highestId = 1;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.channel_fragment, container, false);
        tweetList = (RecyclerView) rootView.findViewById(R.id.tweests_list);
        tweetList.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        tweetList.setLayoutManager(mLayoutManager);


        adapter = new TweetaAdapter(new Vector<Tweeta>(), this, report);
        // The list starts with a single null entry at position 0, before any tweets arrive.
        adapter.insertItem(0, null);
        tweetList.setAdapter(adapter);

        // The page loads asynchronously, so the view is returned while the list is still empty
        // apart from the null entry.
        loadPage(1);

        return rootView;
    }

    public void loadPage(int pageIndex) {
        new LoadTweetsTask().execute(pageIndex);
    }


    /**
     * In report mode the combined tweets are first re-sorted by creation time. Non-report pages
     * are appended in the order the loader returned them.
     */
    private void showTweets(Vector<Tweeta> tweets) {
        if (report) {
            // newest first, one entry per creation time
            Map<Long, Tweeta> map = new TreeMap<Long, Tweeta>(new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareIds((Long) o1, (Long) o2);
                }

                public int compareIds(Long o1, Long o2) {
                    if (o1 < o2)
                        return 1;
                    if (o1 > o2)
                        return -1;

                    return 0;
                }
            });
            for (Tweeta item : tweets) {
                map.put(item.getCreatedAt(), item);
            }
            tweets = new Vector<Tweeta>(map.size());
            tweets.addAll(map.values());
        }

        if (tweets.size() > 0) {
            // parseLong throws NumberFormatException if an id string is not numeric. The last
            // entry sets lowestId and the first sets highestId.
            lowestId = Long.parseLong(tweets.get(tweets.size() - 1).getIdStr());
            highestId = Long.parseLong(tweets.get(0).getIdStr());
            // Only non-report pages get a trailing null entry after their tweets.
            if (!report)
                tweets.add(null);
        }
        LinearLayoutManager llm = ((LinearLayoutManager) tweetList.getLayoutManager());
        // The position is taken before appending. Example: if item 12 is the last visible one, the
        // list scrolls back to 11 after the adapter is reset.
        int index = llm.findLastVisibleItemPosition() - 1;
        adapter.appendTweetas(tweets);
        // Re-setting the adapter rebinds the list from its start, which is why scrollToPosition
        // follows.
        tweetList.setAdapter(adapter);
        tweetList.scrollToPosition(index);
    }


    private class LoadTweetsTask extends AsyncTask<Integer, Void, Boolean> {
        boolean running = false;
        /**
         * Each task collects its results in its own vector. App.maxStoredChannels is only the
         * initial capacity.
         */
        Vector<Tweeta> tweets = new Vector<Tweeta>(App.maxStoredChannels);

        @Override
        protected Boolean doInBackground(Integer... params) {
            if (running)
                return false;
            running = true;

            // The activity is tried first, then getContext(). If both are null the task logs the
            // event and returns false, and nothing is shown.
            Context context = getActivity();
            if (context == null)
                context = getContext();
            if (context == null) {
                App.logEvent("exception", "context is null", "returning space");
                return false;
            }

            ChannelDbHelper dbHelper = new ChannelDbHelper(context);
           // In report mode pageIndex stays 1 and the params are ignored.
           int pageIndex=1;
            if (report) {
                // One fetch per stored channel, each with bounds 1 and page 1. The concatenated
                // results are sorted later in showTweets.
                for (int i = 0; i < App.storedChannels.size(); i++) {
                    String iconName = App.storedChannels.get(i).getIconName();
                    tweets.addAll(tweetLoader.fetchTweets(i, iconName, App.maxStoredChannels, App.reportSent, 1, 1, dbHelper,
                            pageIndex, 1));
                }
            } else {
                pageIndex= params[0];
                tweets.addAll(tweetLoader.fetchTweets(channelIndex, iconName, App.maxStoredChannels, App.reportSent, lowestId, highestId, dbHelper, pageIndex, 1));
            }
            // reportSent is cleared after every fetch that reaches this point, so the next fetch
            // passes false.
            App.reportSent = false;
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // While App.autoRefresh is set, fetched results are dropped and only busy is cleared.
            if (App.autoRefresh) {
                App.busy = false;
                return;
            }
            // On success busy is set and forceRefresh cleared before the tweets are shown. running
            // is reset only here or in onCancelled.
            if (result) {
                App.busy = true;
                App.forceRefresh = false;
                showTweets(tweets);
                running = false;
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            running = false;
        }
    }


    /**
     * Rebinds the items already held by the adapter; no new fetch happens.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

}
