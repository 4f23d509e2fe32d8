/*
 * Holds one serializable tweet, built from individual values or from a JSON object with fixed
 * keys. The constructor removes the link text from the body, using whichever URL field it checks
 * first that is longer than two characters. toJson writes the same keys back, plus hasURL.
 */
package com.lordevo.newsheadlines;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tweeta implements Serializable {
    private String idStr = "";
    private String text = "";
    private String url = "";
    private String createdAtString = "";
    private String displayUrl = "";
    private String expandedUrl = "";
    boolean hasUrl = false;
    String mediaUrl = "";
    /**
     * A numeric creation time. ChannelFragment uses it as the sort and de-duplication key for the
     * report list.
     */
    long createdAt;
    String source;

    public Tweeta(String idStr, String text, String createdAtString, long
            createdAt, String expandedUrl, String displayUrl, String url, String
                          source, String mediaUrl) {
        this.idStr = idStr;
        this.text = text;
        this.createdAtString = createdAtString;
        this.createdAt = createdAt;
        this.url = url;

        this.expandedUrl = expandedUrl;
        this.displayUrl = displayUrl;
        // url is read on every call and must be non-null; displayUrl and expandedUrl are read only
        // when the earlier fields are two characters or shorter. Only the first long enough field
        // applies. Example: url "t.co/x" turns "News t.co/x" into "News  ". The other two fields
        // are replaced with literal tag text instead of a space.
        if (url.length() > 2) {
            hasUrl = true;
            this.text = text.replace(url, " ");
        } else if (displayUrl.length() > 2) {
            hasUrl = true;
            this.text = text.replace(displayUrl, "<display_url>");
        } else if (expandedUrl.length() > 2) {
            hasUrl = true;
            this.text = text.replace(expandedUrl, "<expanded_url>");
        }

        this.source = source;
        this.mediaUrl = mediaUrl;
    }

    /**
     * getString and getLong throw JSONException when a key is missing. A stored hasURL value is
     * not read back; hasUrl is recomputed by the constructor.
     */
    public Tweeta(JSONObject jsonObject) throws JSONException {
        this(
                jsonObject.getString("id_str"),
                jsonObject.getString("text"),
                jsonObject.getString("createdAtAsString"),
                jsonObject.getLong("createdAt_long"),
                jsonObject.getString("expanded_url"),
                jsonObject.getString("display_url"),
                jsonObject.getString("url"),
                jsonObject.getString("source"),
                jsonObject.getString("mediaURL")


        );

    }

    public String getIdStr() {

        return idStr;
    }

    public String getText() {
        return text;
    }

    public String getExpandedUrl() {
        return expandedUrl;
    }

    @Override
    public String toString() {
        // Joins the text and the date string with an HTML line break.
        return text + " -<br>" + createdAtString;
    }

    public boolean hasUrl() {
        return hasUrl;
    }


    /**
     * The stored text is already stripped, so reading it back normally finds no link to replace
     * again. A JSONException is printed, and whatever keys were put so far are returned.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("createdAt_long", createdAt);
            result.put("createdAtAsString", createdAtString);
            result.put("display_url", displayUrl);
            result.put("expanded_url", expandedUrl);
            result.put("hasURL", hasUrl);
            result.put("id_str", idStr);
            result.put("mediaURL", mediaUrl);
            result.put("source", source);
            result.put("text", text);
            result.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
