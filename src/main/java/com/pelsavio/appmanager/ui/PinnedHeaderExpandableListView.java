package com.pelsavio.appmanager.ui;

import app.crash.ContainerView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * Expandable list view that pins the header of the current group at the top.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
  public View pinnedHeader;
  public int headerWidth;
  public int headerHeight;

  public AbsListView.OnScrollListener wrappedScrollListener;
  public ContainerView headerUpdateListener;

  public boolean pressedOnHeader = false;

  public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The constructor registers the view as its own scroll listener. Listeners set later are
    // wrapped and called after the header has been updated.
    this.setFadingEdgeLength(0);
    // must set listener to here for overrided event handling
    this.setOnScrollListener(this);
  }

  @Override
  public final void dispatchDraw(Canvas canvas) {
    // The header is drawn after the list children so that it stays on top.
    super.dispatchDraw(canvas);
    if (null != this.pinnedHeader) {
      long drawingTime = getDrawingTime();
      drawChild(canvas, this.pinnedHeader, drawingTime);
    }
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent ev) {
    int x = (int) ev.getX();
    int y = (int) ev.getY();
    int itemPos = pointToPosition(x, y);
    // Touches inside the header's vertical span are always consumed. A down marks the press, and
    // the following up toggles the group under the touch point.
    if (this.pinnedHeader != null && y >= this.pinnedHeader.getTop() && y <= this.pinnedHeader.getBottom()) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        this.pressedOnHeader = true;
        return true;
      } else if (ev.getAction() == MotionEvent.ACTION_UP) {
        long expandablePos = getExpandableListPosition(itemPos);
        int groupPos = ExpandableListView.getPackedPositionGroup(expandablePos);
        // groupPos is -1 when no list item lies under the touch.
        if (-1 != groupPos && this.pressedOnHeader) {
          if (this.isGroupExpanded(groupPos)) {
            this.collapseGroup(groupPos);
          } else {
            this.expandGroup(groupPos);
          }
          this.pressedOnHeader = false;
        }
      }
      // consume this event but stop dispatching to super.dispatchTouchEvent
      return true;
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public final void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (null != this.pinnedHeader) {
      // Use left-top of ListView as origin coordinate
      this.pinnedHeader.layout(0, 0, this.headerWidth, this.headerHeight);
    }
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Measure children
    if (null != this.pinnedHeader) {
      // The header is measured with the list's own specs, and its size is kept for the layout
      // calls.
      this.measureChild(this.pinnedHeader, widthMeasureSpec, heightMeasureSpec);
      this.headerWidth = this.pinnedHeader.getMeasuredWidth();
      this.headerHeight = this.pinnedHeader.getMeasuredHeight();
    }
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (totalItemCount > 0 && null != this.pinnedHeader) {
      // Get top-left child item visible position, which may be packed group or child
      int firstItemPos = this.getFirstVisiblePosition();
      long pos = getExpandableListPosition(firstItemPos);
      int groupPos = getPackedPositionGroup(pos);
      // Get second visible item
      pos = getExpandableListPosition(firstItemPos + 1);
      int nextGroupPos = getPackedPositionGroup(pos);
      // When the second visible row starts the next group, the header is pushed up as that group
      // nears the top.
      if (nextGroupPos == groupPos + 1) {
        // Render a scrolling header for current group when new group going up and approach full area
        View view1 = this.getChildAt(1);
        if (view1 != null)
          if (view1.getTop() <= this.headerHeight) {
          /* 1.Render header using the top coordinate of the second view, this calculated
           * header coordinate not more than 0 anymore.
           * 2.Use left-top of ListView as origin coordinate (consistent with onLayout).
           */
            int offset = this.headerHeight - view1.getTop();
            this.pinnedHeader.layout(0, 0 - offset, this.headerWidth, this.headerHeight - offset);
          }
      } else {
        // Render fixed position headers
        this.pinnedHeader.layout(0, 0, this.headerWidth, this.headerHeight);
      }
      // Update header for current group
      if (null != this.headerUpdateListener) {
        this.headerUpdateListener.setContainerVisibility(groupPos);
      }
    }
    // Forward to the wrapped listener
    if (null != this.wrappedScrollListener) {
      this.wrappedScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState) {
    // Move widget back to top of listview
    if (null != this.pinnedHeader && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
      // At rest on the first item the header is put back at the top.
      int pos = this.getFirstVisiblePosition();
      if (pos == 0) {
        this.pinnedHeader.layout(0, 0, this.headerWidth, this.headerHeight);
      }
    }
    // Forward to the wrapped listener
    if (null != this.wrappedScrollListener) {
      this.wrappedScrollListener.onScrollStateChanged(view, scrollState);
    }
  }

  public void setOnHeaderUpdateListener(ContainerView listener) {
    this.headerUpdateListener = listener;
    // The listener may be not set
    if (null == listener) {
      return;
    }
    this.pinnedHeader = listener.getContainer();
    // Set header visibility for initialization, and request layout
    int firstItemPos = this.getFirstVisiblePosition();
    long flatPos = getExpandableListPosition(firstItemPos);
    int groupPos = getPackedPositionGroup(flatPos);
    listener.setContainerVisibility(groupPos);
    this.requestLayout();
    this.postInvalidate();
  }

  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener listener) {
    // Passing this view itself is ignored, so it never forwards to itself. The superclass always
    // keeps this view as the real listener.
    if (this != listener) {
      this.wrappedScrollListener = listener;
    }
    super.setOnScrollListener(this);
  }
}
