/*
 * Holds a drawer entry's title text and icon drawable resource id, which DrawerItemAdapter draws
 * into each row.
 */
package com.lordevo.adapters;

public class DrawerItem {

    String title;
    int iconResId;


    public DrawerItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }


    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
