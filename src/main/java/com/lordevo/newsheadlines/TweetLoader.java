package com.lordevo.newsheadlines;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

import jc.ads.AdManager;

/**
 * Loads a channel's headlines from the server. Page 1 (lowestId 1) is the newest and is cached per
 * channel, so that it comes back from the cache when the server can't be reached; later pages
 * ask for the headlines below the lowest id shown.
 */
public class TweetLoader {

    /**
     * channelIndex, reportSent, highestId, pageIndex and mode describe the caller's page; the
     * request needs only the channel, the count and the lowest id shown. Runs off the main thread.
     */
    public Vector<Tweeta> fetchTweets(int channelIndex, String iconName, int count, boolean reportSent, long lowestId,
                                      long highestId, ChannelDbHelper dbHelper, int pageIndex, int mode) {
        boolean firstPage = lowestId <= 1;
        String json = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://newsapp.example/NewsTweets/tweets.php?name="
                    + URLEncoder.encode(iconName, "UTF-8") + "&count=" + count + "&max_id=" + lowestId).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            json = AdManager.readReply(connection);
        } catch (Exception e) {
            App.logEvent("exception", "fetchTweets " + iconName, e.toString());
        }

        boolean cached = json == null && firstPage;
        if (cached)
            json = dbHelper.loadTweets(iconName);
        Vector<Tweeta> tweets = new Vector<Tweeta>();
        JSONArray page = new JSONArray();
        if (json != null) {
            try {
                JSONArray reply = new JSONArray(json);
                for (int i = 0; i < reply.length(); i++) {
                    Tweeta tweeta = new Tweeta(reply.getJSONObject(i));
                    tweets.add(tweeta);
                    page.put(tweeta.toJson());
                }
            } catch (JSONException e) {
                App.logEvent("exception", "fetchTweets " + iconName, e.toString());
            }
        }
        if (firstPage && !cached && !tweets.isEmpty())
            dbHelper.saveTweets(iconName, page.toString());
        return tweets;
    }
}
