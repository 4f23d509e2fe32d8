/*
 * Fills a list of check-box rows from a bundle of parallel arrays and turns each check change into
 * a database write. updateFromBundle builds ChannelRow objects and passes them to updateList,
 * which refills the one rows list that the adapter wraps. getView binds a row, and its listener
 * writes through ChannelDbHelper. The loading view's visibility is kept in loadingState, so it can
 * be set before the view exists and is applied in onCreateView.
 */
package com.lordevo.newsheadlines;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The channel chooser's list: one row per channel with its name, a mark when it is new and a
 * check box for its stored state. Checking a row stores the channel and unchecking removes it;
 * App's channel list is reloaded after each change.
 */
public class ChannelChooserFragment extends Fragment {

    /**
     * The adapter's backing list. It is final and only ever cleared and refilled, so the adapter
     * keeps seeing the same object.
     */
    private final ArrayList<ChannelRow> rows = new ArrayList<ChannelRow>();
    private ArrayAdapter<ChannelRow> adapter;
    private View loadingView;
    /**
     * The wanted visibility of the loading view. It holds even while loadingView is null, because
     * the view is not built yet.
     */
    private int loadingState = View.GONE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SHOW_LOADING argument lets the fragment start with its loading view shown.
        if (getArguments() != null && getArguments().getBoolean("SHOW_LOADING"))
            loadingState = View.VISIBLE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.channel_chooser_fragment, container, false);
        loadingView = rootView.findViewById(R.id.chooser_loading);
        loadingView.setVisibility(loadingState);
        // The adapter is made here, over rows. Rows set through updateList before this point are
        // shown as soon as the list gets the adapter.
        adapter = new ChannelRowAdapter(inflater);
        ((ListView) rootView.findViewById(R.id.chooser_list)).setAdapter(adapter);
        return rootView;
    }

    public void setLoadingState(int visibility) {
        loadingState = visibility;
        if (loadingView != null)
            loadingView.setVisibility(visibility);
    }

    /**
     * Shows the channels of one category; a channel is stored when App holds its twitter name.
     */
    public void updateFromBundle(Bundle bundle) {
        String[] names = bundle.getStringArray("ChannelsList");
        String[] twitterNames = bundle.getStringArray("channelsTwitterName");
        boolean[] isNew = bundle.getBooleanArray("isNewChannel");
        // names sets the row count. twitterNames and isNew must be at least as long, or the loop
        // throws at the first missing index.
        ArrayList<ChannelRow> channelRows = new ArrayList<ChannelRow>(names.length);
        for (int i = 0; i < names.length; i++)
            channelRows.add(new ChannelRow(names[i], twitterNames[i], App.channelTwitterNames.contains(twitterNames[i]), isNew[i]));
        setLoadingState(bundle.getBoolean("SHOW_LOADING") ? View.VISIBLE : View.GONE);
        updateList(channelRows);
    }

    /**
     * Replaces the rows in place. Before onCreateView the adapter is null, so only the list
     * changes, and the new adapter shows it later.
     */
    public void updateList(ArrayList<ChannelRow> channelRows) {
        rows.clear();
        rows.addAll(channelRows);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private class ChannelRowAdapter extends ArrayAdapter<ChannelRow> {
        private final LayoutInflater inflater;

        ChannelRowAdapter(LayoutInflater inflater) {
            super(inflater.getContext(), R.layout.channel_row, rows);
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, so every field below is set again, whichever row the
            // view showed before.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.channel_row, parent, false);
            final ChannelRow row = getItem(position);
            CheckBox check = (CheckBox) view.findViewById(R.id.channel_row_check);
            // The listener is removed first, so a recycled row's old listener doesn't see the new
            // row's state.
            check.setOnCheckedChangeListener(null);
            check.setText(row.name);
            check.setChecked(row.stored);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // The row keeps the new state, so the box shows it again when the row scrolls
                    // back into view.
                    row.stored = checked;
                    ChannelDbHelper dbHelper = new ChannelDbHelper(getContext());
                    // A channel that is already stored keeps its place, because addChannel ignores
                    // the insert conflict. Removing is done by twitter name.
                    if (checked)
                        dbHelper.addChannel(row.name, row.twitterName, row.isNew);
                    else
                        dbHelper.removeChannel(row.twitterName);
                    App.loadChannels(getContext());
                }
            });
            view.findViewById(R.id.channel_row_new).setVisibility(row.isNew ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
