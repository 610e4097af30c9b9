package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NewListView extends ListView {

  public NewListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Shifting MAX_VALUE right by two keeps the size inside the 30 bits a MeasureSpec leaves after
   * its two mode bits.
   */
  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Largest AT_MOST height, so the list measures to the full height of its items
    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

}
