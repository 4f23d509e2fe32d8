/*
 * Feeds an expandable list with region groups, each holding category children, read straight from
 * the CategoryGroup list given at construction. Group rows show the group name and child rows show
 * the category name. Tapping a child row calls back into the hosting ChannelsChooserNav to open
 * that category, so the adapter only works inside that activity.
 */
package com.lordevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lordevo.newsheadlines.ChannelsChooserNav;
import com.lordevo.newsheadlines.R;
import com.lordevo.newsheadlines.Category;
import com.lordevo.newsheadlines.CategoryGroup;

import java.util.ArrayList;

public class ChannelExpandableAdapter extends BaseExpandableListAdapter {

    public Activity activity;
    public LayoutInflater inflater;
    /**
     * Same list object the caller passed in; every count and row is read from it on demand.
     */
    private final ArrayList<CategoryGroup> regions;

    public ChannelExpandableAdapter(Activity activity, ArrayList<CategoryGroup> catGroup) {

        this.activity = activity;
        regions = catGroup;

        // Taken once from the activity and reused for every row inflated by getChildView and
        // getGroupView.
        inflater = activity.getLayoutInflater();

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return regions.get(groupPosition).getCategories().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Category category = (Category) getChild(groupPosition, childPosition);
        // A recycled row is kept as is, and only its text and click handler are replaced; new rows
        // are inflated without a parent.
        if (convertView == null) convertView = inflater.inflate(R.layout.listrow_details, null);
        TextView name = (TextView) convertView.findViewById(R.id.textView1);
        name.setText(category.getName());
        // Set on every bind, not only on inflate, so a recycled row opens the category it now
        // shows rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChannelsChooserNav) activity).openCategory(category.getName(), category.getCatId());
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return regions.get(groupPosition).getCategories().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return regions.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return regions.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CategoryGroup group = null;
        View rowView = convertView;

        if (rowView == null) rowView = inflater.inflate(R.layout.listrow_group, null);
        group = (CategoryGroup) getGroup(groupPosition);
        // the group row layout is the TextView itself
        ((TextView) rowView).setText(group.getName());


        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are reported as not stable, which matches getChildId and getGroupId returning 0 for
        // every row.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable; taps still reach the row's own click listener set in
        // getChildView.
        return false;
    }

}
