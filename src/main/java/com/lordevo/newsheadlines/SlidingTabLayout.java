/*
 * Keeps a strip of tab views in step with a ViewPager. setViewPager needs a pager that already has
 * its adapter, because it registers on that adapter and builds the tabs at once. populateTabStrip
 * rebuilds every tab from the adapter's titles, on the first call and on each data change. The
 * page listener passes paging offsets and selections to the strip by position, and a tap on a tab
 * selects its page.
 */
package com.lordevo.newsheadlines;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page of a ViewPager, showing each page's title. A tap selects
 * the page, and paging moves the strip's indicator. The tabs are built again whenever the
 * adapter's data change.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Chooses the indicator and divider colour of each tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Holds one child view per page, in page order, so a child's index is its page position.
     */
    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * A value of 0 means no custom layout, and plain TextViews are made.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    /**
     * Rebuilds all tabs whenever the adapter reports a change, so the tab count and titles follow
     * the pages.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabStrip();
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // With fill viewport on, a strip narrower than the view is stretched to the full width.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Tabs are inflated from layoutResId from now on; textViewId 0 means the layout's root is the
     * TextView.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Positions that have no tab are skipped, so the strip is never asked for a child
                // past its last one.
                if (position < tabStrip.getChildCount())
                    tabStrip.setScrollPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                if (position < tabStrip.getChildCount()) {
                    tabStrip.setScrollPosition(position, 0f);
                    View tab = tabStrip.getChildAt(position);
                    // Scrolls so the selected tab sits in the middle. For example, a tab at left
                    // 300 that is 100 wide, in a view 500 wide, gives 300 - (500 - 100) / 2 = 100.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
        viewPager.getAdapter().registerDataSetObserver(dataObserver);
        populateTabStrip();
    }

    private void populateTabStrip() {
        // Every old tab is dropped first, so a rebuild never leaves tabs behind for pages that are
        // gone.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabTitle;
            View tabView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // With textViewId 0, the layout's root must itself be a TextView, or the cast
                // fails.
                tabTitle = (TextView) (tabViewTextViewId == 0 ? tabView : tabView.findViewById(tabViewTextViewId));
            } else {
                tabTitle = new TextView(getContext());
                tabTitle.setGravity(Gravity.CENTER);
                // 12 dp converted to pixels and cut down to an int; at a density of 2.0 this is 24
                // px.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                tabTitle.setPadding(padding, padding, padding, padding);
                tabView = tabTitle;
            }
            tabTitle.setText(adapter.getPageTitle(i));
            // A final copy of the loop index for the click listener, so each tab opens its own
            // page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // The current page is clamped to the last tab, and to 0 when there are no pages. For
        // example, page 5 with 3 tabs gives 2, and with no pages gives 0.
        tabStrip.setScrollPosition(Math.min(viewPager.getCurrentItem(), Math.max(0, adapter.getCount() - 1)), 0f);
    }
}
