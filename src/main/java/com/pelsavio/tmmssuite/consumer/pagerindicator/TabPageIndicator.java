/*
 * A horizontally scrolling tab strip bound to a ViewPager. setViewPager builds one
 * IndicatorTabView per adapter page inside tabContainer and registers this indicator as the
 * pager's page-change listener, and every pager callback is passed on to an optional outer
 * listener. A page change goes through onPageSelected into setCurrentItem, which marks the
 * matching child selected and posts a DispatchTask for it; that task is kept in pendingTask so
 * that attaching or detaching can repost or cancel it. onMeasure adds up the widths stored in
 * tabWidths and adds or removes a non-clickable filler tab so the tabs span the whole view.
 * setViewPager must run before setCurrentItem, which throws while no pager is bound.
 */
package com.pelsavio.tmmssuite.consumer.pagerindicator;

import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import app.log.Logger2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.guide.listener.DebouncedClickListener;
import app.task.DispatchTask;

import ui.tabs.IndicatorTabView;
import ui.tabs.PageIndicator;
import ui.tabs.OnTabReselectedListener;
import ui.tabs.TabClickListener;

import java.util.HashMap;
import java.util.Iterator;

import app.util.AppUtils;

/**
 * 此类为自定义的底部Tabs标签栏
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    public static final String TAG = Logger2.makeTag(TabPageIndicator.class);
    public final LinearLayout tabContainer;
    public ViewPager viewPager;
    public OnPageChangeListener pageChangeListener;
    public int currentItem;
    public int maxTabWidth;
    public int minTabWidth;
    /**
     * Stays -1 until the first onMeasure pass stores the real width.
     */
    public int measuredWidth = -1;
    public int fillerWidth = 0;
    /**
     * Maps Integer tab index to Integer width in pixels; key -1 holds the filler tab's width,
     * which onMeasure counts in the total.
     */
    public final HashMap tabWidths = new HashMap();
    public static final String EMPTY_TITLE = "";

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These resource values are in dp and are turned into pixels below, after being logged in
        // their raw form.
        this.maxTabWidth = this.getContext().getResources().getInteger(2131427371);
        this.minTabWidth = this.getContext().getResources().getInteger(2131427372);
        String msg = "get mMaxTabWidth: " + maxTabWidth + ", mMinTabWidth: " + minTabWidth;
        Logger2.log(TAG, msg);
        maxTabWidth = AppUtils.dpToPx(context, maxTabWidth);
        minTabWidth = AppUtils.dpToPx(context, minTabWidth);
        msg = "used mMaxTabWidth: " + maxTabWidth + ", mMinTabWidth: " + minTabWidth;
        Logger2.log(TAG, msg);
        this.setHorizontalScrollBarEnabled(false);
        this.tabContainer = new LinearLayout(this.getContext());
        // The single child of this scroll view; every tab, including the filler, is added here.
        this.addView(this.tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The filler is always appended after the page tabs, so its position equals the adapter count.
     * Removing its -1 entry keeps onMeasure from counting it again. Any exception, such as a
     * missing child at that position or an unbound pager, is printed and swallowed.
     */
    public final void removeFillerTab() {
        try {
            tabContainer.removeViewAt(viewPager.getAdapter().getCount());
            tabWidths.remove(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新底部Tab的小红点及文字未读数
     * @param tabIndex 第几个tab
     * @param unreadCount 未读数
     * @param showBadge 是否显示小红点
     */
    public final void updateBadge(int tabIndex, int unreadCount, boolean showBadge) {
        // Badge views are inflated once, on the first call with showBadge true and a positive
        // count, and are reused after that. Counts above 99 are shown as "99+", so 150 gives "99+"
        // and 42 gives "42". showBadge is stored even when the count is 0, and the tab is then
        // invalidated so it redraws with the new state.
        if (tabIndex >= 0 && tabIndex <= tabContainer.getChildCount()) {
            IndicatorTabView tabView = (IndicatorTabView) tabContainer.getChildAt(tabIndex);
            tabView.showBadge = showBadge;
            if (showBadge && unreadCount > 0) {
                if (tabView.badgeView == null && tabView.textView == null) {
                    tabView.badgeView = LayoutInflater.from(tabView.context).inflate(2131558647, null);
                    tabView.textView = (TextView) tabView.badgeView.findViewById(2131364057);
                }
                if (unreadCount <= 99) {
                    tabView.textView.setText(unreadCount + "");
                } else {
                    tabView.textView.setText("99+");
                }
            }
            tabView.invalidate();
        }
    }

    /**
     * 更新第三个Tab内容
     */
    public final void invalidateThirdTab() {
        if (2 <= tabContainer.getChildCount()) {
            // Index 2 is the third child of the container.
            IndicatorTabView thirdTab = (IndicatorTabView) tabContainer.getChildAt(2);
            if (thirdTab != null) {
                thirdTab.invalidate();
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reposts a selection task that was removed when the view was last detached.
        if (this.pendingTask != null) {
            this.post(this.pendingTask);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending task so it cannot run while the view is detached.
        if (this.pendingTask != null) {
            this.removeCallbacks(this.pendingTask);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fill-viewport is turned off on every pass; any leftover width is covered by the filler
        // tab instead.
        this.setFillViewport(false);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measuredWidth = this.getMeasuredWidth();

        int tabTotalWidth = 0;
        // The total includes the filler's own -1 entry, if there is one.
        Iterator count = tabWidths.keySet().iterator();
        while (count.hasNext()) {
            Integer fillerOldWidth = (Integer) count.next();
            tabTotalWidth += (Integer) tabWidths.get(fillerOldWidth);
        }
        int i = 0;
        if (tabWidths.containsKey(-1)) {
            i = (Integer) tabWidths.get(-1);
        }

        // Worked case: width 1080, three tabs of 300 and no filler give a total of 900 and a
        // filler of 180. If a filler already exists, it is removed and this method runs again so
        // the filler is rebuilt from fresh widths.
        if (tabTotalWidth < this.measuredWidth) {
            if (i != 0) {
                removeFillerTab();
                this.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // The earlier branch returns whenever i is nonzero, so i is 0 here and this amounts to
            // measuredWidth minus tabTotalWidth.
            fillerWidth = this.measuredWidth - tabTotalWidth + i;

            IndicatorTabView tabView = new IndicatorTabView(this, this.getContext());
            tabView.index = -1;
            tabView.setFocusable(false);
            tabView.setClickable(false);
            tabView.setText(EMPTY_TITLE);
            // Weight 1.0 lets the filler stretch along with the page tabs.
            tabContainer.addView(tabView, new LinearLayout.LayoutParams(fillerWidth, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            this.requestLayout();
        } else if (tabTotalWidth > this.measuredWidth && i != 0) {
            // If the tabs overflow even without the filler, the filler is dropped and the strip
            // scrolls.
            if (tabTotalWidth - i > this.measuredWidth) {
                removeFillerTab();
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                this.measuredWidth = this.getMeasuredWidth();
            } else if (tabTotalWidth - this.measuredWidth < i) {
                removeFillerTab();
                this.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // The tab selection is updated before the outer listener hears of the change.
        this.setCurrentItem(position);
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }
    }

    public void setCurrentItem(int item) {
        if (this.viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        } else {
            this.currentItem = item;
            this.viewPager.setCurrentItem(item);
            int tabCount = tabContainer.getChildCount();
            for (int i = 0; i < tabCount; ++i) {
                View child = tabContainer.getChildAt(i);
                boolean isSelected = i == item;
                child.setSelected(isSelected);
                // Only the selected child posts a task, and any earlier task is cancelled first,
                // so only the most recent selection's task is left pending.
                if (isSelected) {
                    final View tabView = tabContainer.getChildAt(item);
                    if (this.pendingTask != null) {
                        this.removeCallbacks(this.pendingTask);
                    }

                    this.post(this.pendingTask = new DispatchTask(this, tabView, 19));
                }
            }
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {

    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Binding the same pager a second time does nothing.
        if (this.viewPager == viewPager) {
            return;
        }

        if (this.viewPager != null) {
            // The old pager stops calling back into this indicator.
            this.viewPager.setOnPageChangeListener(null);
        }

        // The adapter must be set on the pager before binding, because tabs are built from its
        // count and titles.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        } else {
            this.viewPager = viewPager;
            viewPager.setOnPageChangeListener(this);
            // Tabs and stored widths from the previous pager are cleared before the new tabs are
            // built.
            this.tabContainer.removeAllViews();
            this.tabWidths.clear();
            PagerAdapter adapter2 = this.viewPager.getAdapter();
            int count = adapter2.getCount();

            for (int i = 0; i < count; ++i) {
                CharSequence pageTitle = adapter2.getPageTitle(i);
                if (pageTitle == null) {
                    pageTitle = EMPTY_TITLE;
                }

                IndicatorTabView tabView = new IndicatorTabView(this, this.getContext());
                tabView.index = i;
                tabView.setFocusable(true);
                // Each tab shares tabClickListener, wrapped in a DebouncedClickListener.
                tabView.setOnClickListener(new DebouncedClickListener(tabClickListener));
                tabView.setText(pageTitle);
                // Content descriptions follow the page index, for example "tab_0", "tab_1".
                tabView.setContentDescription("tab_" + i);
                this.tabContainer.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            }

            // A currentItem above the page count is pulled back to the last page, so 5 with three
            // pages becomes 2.
            if (this.currentItem > count) {
                this.currentItem = count - 1;
            }

            this.setCurrentItem(this.currentItem);
            this.requestLayout();
        }
    }

    /**
     * Created with this indicator and shared by every page tab.
     */
    public final TabClickListener tabClickListener = new TabClickListener(this);

    /**
     * The last DispatchTask posted by setCurrentItem; the attach and detach handlers use it as
     * well.
     */
    public DispatchTask pendingTask;
}
