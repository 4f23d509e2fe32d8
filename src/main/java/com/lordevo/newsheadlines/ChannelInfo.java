package com.lordevo.newsheadlines;

/**
 * Holds a channel's name, icon name, visibility and report flag. sortIndex and tabIndex stay -1
 * unless set by the six-argument constructor or a setter.
 */
public class ChannelInfo {
    private String name;
    private String iconName;
    private boolean visible = false;
    private boolean report = false;

    public ChannelInfo(String name, String iconName, boolean visible, boolean report) {
        this.name = name;
        this.visible = visible;
        this.iconName = iconName;

        this.report = report;
    }

    public ChannelInfo(String name, String iconName, boolean visible, boolean report, int sortIndex, int tabIndex) {
        // The four-argument constructor runs first, then the two indices are set.
        this(name, iconName, visible, report);
        this.sortIndex = sortIndex;
        this.tabIndex = tabIndex;
    }

    public String getName() {
        return name;
    }

    public String getIconName() {
        return iconName;
    }


    public boolean isReport() {
        return report;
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
