/*
 * Renders each DrawerItem as a row whose TextView shows the title with the icon drawn to its left.
 * A holder kept in the row's tag skips repeated view lookups on recycled rows.
 */
package com.lordevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordevo.newsheadlines.App;
import com.lordevo.newsheadlines.R;

import java.util.List;

public class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {

    Context context;
    List<DrawerItem> drawerItems;
    int layoutResId;

    public DrawerItemAdapter(Context context, int layoutResId, List<DrawerItem> objects) {
        super(context, layoutResId, objects);
        this.context = context;
        this.drawerItems = objects;
        this.layoutResId = layoutResId;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;


        if (view == null) {
            // The context must be an Activity, since its inflater is taken through this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new ViewHolder();
            view = inflater.inflate(layoutResId, parent, false);
            holder.title = (TextView) view.findViewById(R.id.drawer_itemName);
            // The themed border from App is set only when a row is first inflated; recycled rows
            // keep it.
            view.setBackgroundResource(App.borderDrawable);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DrawerItem drawerItem = drawerItems.get(position);

        // The icon is looked up on every bind because a recycled row may have shown a different
        // item.
        Drawable icon = view.getResources().getDrawable(drawerItem.getIconResId());

        holder.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        holder.title.setText(drawerItem.getTitle());


        return view;
    }

    private static class ViewHolder {
        TextView title;
    }

}
