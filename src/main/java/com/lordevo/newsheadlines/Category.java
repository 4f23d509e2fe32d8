package com.lordevo.newsheadlines;

import java.util.ArrayList;

/**
 * A channel category of a region: its name, server id, order and, once loaded, its channels.
 */
public class Category {
    private String name;
    private int catId;
    private int order;
    private ArrayList<ChannelInfo> channels;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<ChannelInfo> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<ChannelInfo> channels) {
        this.channels = channels;
    }
}
