/*
 * The two index fields default to -1 and are the only members that can change after construction,
 * through their setters. The stored and new flags are set once by a constructor.
 */
package com.lordevo.newsheadlines;

/**
 * Holds a channel's name, icon name, stored state and new flag. sortIndex and tabIndex stay -1
 * unless set by the six-argument constructor or a setter.
 */
public class ChannelInfo {
    private String name;
    private String iconName;
    private boolean stored = false;
    private boolean isNew = false;

    public ChannelInfo(String name, String iconName, boolean stored, boolean isNew) {
        this.name = name;
        this.stored = stored;
        this.iconName = iconName;

        this.isNew = isNew;
    }

    /**
     * Delegates to the four-argument constructor first, so the -1 defaults are already in place
     * before sortIndex and tabIndex are overwritten.
     */
    public ChannelInfo(String name, String iconName, boolean stored, boolean isNew, int sortIndex, int tabIndex) {
        this(name, iconName, stored, isNew);
        this.sortIndex = sortIndex;
        this.tabIndex = tabIndex;
    }

    public String getName() {
        return name;
    }

    public String getIconName() {
        return iconName;
    }


    public boolean isNew() {
        return isNew;
    }

    int sortIndex = -1;
    int tabIndex = -1;

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
