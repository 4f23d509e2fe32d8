/*
 * Hosts a ViewPager of ChannelFragment pages under a SlidingTabLayout strip. Page titles are
 * channel icons drawn as image spans. Each icon is read from the app's files directory, or
 * downloaded with Picasso and saved there for later title builds. The last page is the report.
 * When the selected page changes, setPrimaryItem updates the activity title and may show a report
 * hint. Fragments made by getItem are kept in channelFragments so that refreshCurrentChannel can
 * rebind the visible one. Page count and names come from App.storedChannelCount,
 * App.storedChannels and App.channelTwitterNames.
 */
package com.lordevo.newsheadlines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

public class ChannelTabsFragment extends Fragment {
    private ViewPager viewPager;
    MainActivity mainActivity;
    ChannelPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    int initialTab = 0;

    /**
     * The vector is filled with nulls up to App.storedChannelCount so that getItem can
     * set(position, ...). Positions at or beyond that count cannot be recorded.
     */
    public ChannelTabsFragment() {
        channelFragments = new Vector<>(App.storedChannelCount);
        for (int i = 0; i < App.storedChannelCount; i++) {
            channelFragments.add(null);
        }
    }

    //stores visible fragments
    Vector<ChannelFragment> channelFragments;

    public ChannelTabsFragment(int initialTab) {
        channelFragments = new Vector<>(App.storedChannelCount);
        for (int i = 0; i < App.storedChannelCount; i++) {
            channelFragments.add(null);
        }
        this.initialTab = initialTab;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        this.mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.channels_tabs, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pagerAdapter = new ChannelPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setViewPager(viewPager);

        viewPager.setCurrentItem(initialTab);

        tabLayout.setCustomTabView(R.layout.custome_tab, 0);
        // Failures in onTabsCreated are printed and swallowed, so the view is still returned.
        try {
            ((MainActivity) getActivity()).onTabsCreated();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Recomputes the page count and titles on resume. This is how icons saved since the last
        // build replace the loading icon.
        pagerAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Returns 0 when the pager is not created yet or the lookup throws. title is used only in the
     * log messages.
     */
    public int getSelectedTab(String title) {
        int i = 0;
        if (viewPager != null)
            try {
                i = viewPager.getCurrentItem();
            } catch (Exception e) {
                App.logEvent("exception", "ChannelTabsFragment", title + "= ====== " + e.toString());
            } else {
            App.logEvent("info", "get selected tab is null", title);
        }
        return i;
    }

    public void selectTab(int tabIndex) {
        viewPager.setCurrentItem(tabIndex);
    }

    int lastPage = 0;
    // Picasso holds a Target weakly, so each icon's Target is kept here until its load ends.
    Vector<Target> iconTargets = new Vector<>();
    int selectedPage = -1;

    class ChannelPagerAdapter extends StatefulFragmentPagerAdapter {
        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(final int position) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap;
            SpannableString icon = new SpannableString(" ");
            // Positions inside storedChannels get a channel icon. Any later position gets the
            // report_tab drawable.
            if (position < App.storedChannels.size()) {
                // The icon file is named after the channel's entry in channelTwitterNames. Its
                // presence means an earlier download was saved.
                File file = new File(getActivity().getFilesDir(), App.channelTwitterNames.get(position));
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                } else {
                    // The loading icon is shown for now. The downloaded icon appears only when the
                    // titles are rebuilt after saveImage has written the file.
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_icon);

                    // The download URL is the channel name plus ".jpg" under a fixed icons path.
                    String url = "http://newsapp.example/NewsTweets/icons/" + App.channelTwitterNames.get(position) + ".jpg";
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Saves under the same name that the existence check reads. The target
                            // drops itself from iconTargets on success or failure, which ends its
                            // strong reference.
                            saveImage(bitmap, App.channelTwitterNames.get(position));
                            iconTargets.remove(this);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            iconTargets.remove(this);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    iconTargets.add(target);
                    Picasso.with(mainActivity).load(url).into(target);
                }
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.report_tab);
            }
            // With DENSITY_NONE the bitmap is drawn at its pixel size without density scaling.
            bitmap.setDensity(Bitmap.DENSITY_NONE);

            // The title is a single space covered by the image span from index 0 to 1, so only the
            // image shows.
            ImageSpan img = new ImageSpan(mainActivity, bitmap, ImageSpan.ALIGN_BOTTOM);
            icon.setSpan(img, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return icon;
        }

        int fragmentIndex = -1;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            // Logs only for a nonzero position that differs from the previous request and is a
            // multiple of App.cacheSize. With a cacheSize of 3, positions 3 and 6 log.
            if (position != 0)
                if (fragmentIndex != position)
                    if (position % App.cacheSize == 0)
                        mainActivity.logDebug("getItem = " + position + " fragmentIndex" + fragmentIndex);
            if (App.channelTwitterNames.size() == 1) {
                mainActivity.logDebug("getItem = " + position);
            }
            fragmentIndex = position;


            Bundle b = new Bundle();
            b.putInt("CHANNEL_INDEX", position);

            ChannelFragment fragment = new ChannelFragment();
            //extra item in the tabs signals the report
            if (position == App.channelTwitterNames.size() - 1)
                b.putBoolean("report", true);
            else
                b.putBoolean("report", false);
            // The new fragment replaces any earlier one at this position, so refreshCurrentChannel
            // reaches the most recently created page.
            channelFragments.set(fragmentIndex, fragment);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count comes from storedChannelCount rather than the storedChannels size. The
            // extra last page is the report.
            return App.storedChannelCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            if (object == null) {
                return false;
            }
            return ((Fragment) object).getView() == view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Acts only when the selected position changes, and super.setPrimaryItem is likewise
            // called only then.
            if (selectedPage != position) {
                selectedPage = position;
                if (position < App.storedChannelCount - 1) {
                    String title = App.storedChannels.get(position).getName();
                    mainActivity.setTitle(title);
                } else {
                    mainActivity.setTitle(R.string.report_hint_title);
                    // The hint count is kept in preferences. Values 0 and 1 show the hint and are
                    // incremented, and 2 stops it, so the hint appears at most twice in total.
                    int showCount = App.prefs.getInt(getString(R.string.show_report_hint), 0);
                    if (showCount < 2) {
                        mainActivity.showHintDialog(R.drawable.loading_icon, R.string.report_hint_title, R.string.report_hint, R.string.ok, null);
                        App.prefs.edit().putInt(getString(R.string.show_report_hint), showCount + 1).commit();
                    }
                }

                super.setPrimaryItem(container, position, object);
            }
        }
    }


    /**
     * The bitmap is compressed to JPEG at quality 100 in memory, then written to a private app
     * file of the given name, replacing any earlier one. A null bitmap is ignored, and errors are
     * printed and logged.
     */
    private void saveImage(Bitmap finalBitmap, String fileName) {
        if (finalBitmap != null) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                FileOutputStream fo = mainActivity.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    fo.write(stream.toByteArray());
                } finally {
                    fo.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                App.logEvent("exception", "saveImageToInternalStorage", e.toString());
            }
        }
    }


    /**
     * Rebinds the current page's list without fetching. Only positions below the
     * channelTwitterNames size are handled.
     */
    public void refreshCurrentChannel() {
        int index = viewPager.getCurrentItem();
        if (index < App.channelTwitterNames.size()) {
            channelFragments.get(index).refresh();
        }
    }


}
