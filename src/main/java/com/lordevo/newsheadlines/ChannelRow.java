package com.lordevo.newsheadlines;

/**
 * One row of the channel chooser: stored is the row's checked state.
 */
public class ChannelRow {
    final String name;
    final String twitterName;
    boolean stored;
    final boolean isNew;

    public ChannelRow(String name, String twitterName, boolean stored, boolean isNew) {
        this.name = name;
        this.twitterName = twitterName;
        this.stored = stored;
        this.isNew = isNew;
    }
}
