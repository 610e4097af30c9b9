/*
 * A bar chart view for per-day report values over a 7, 14 or 30 day range, with rounded bars,
 * two-line day and month labels on the x axis, and its own y-axis labels and dashed middle line.
 * setData reads the range and bar mode from a CombinedBarData and decides whether every stacked
 * value is zero. When the report is not loading and the data is empty, it swaps in fixed-height
 * placeholder bars. It then rebuilds renderers, marker and labels through setupRenderers, colours
 * the first data set through applyBarColors and hands the data to the base chart. onDraw paints
 * either a centred placeholder message or the axis labels, and updateViewPort moves the top edge
 * depending on whether a value is highlighted.
 */
package com.pelsavio.appreport.custom.mpandroidchart;


import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import app.log.AppGlobals;

import com.github.mikephil.charting.highlight.Highlight;

import renderer.ReportYAxisRenderer;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import app.report.chart.RoundedBarRenderer;
import app.report.chart.MultiLineLabelRenderer;
import app.report.chart.CombinedBarData;
import app.report.chart.LabelFormatter;
import app.report.chart.ReportBubbleClickListener;

import app.guide.listener.DebouncedClickListener;

import report.ReportUtils;

import report2.ReportDataManager;

import app.dispatch.TaskRunner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;

/**
 * Keeps its own drawing state in the fields below, and each setData call rebuilds renderers and
 * labels from them.
 */
public class CustomBarChart extends BarChart {

    /**
     * Number of bars and days in the range, copied from dataSetCount in setData and 14 by default;
     * setupRenderers picks the label mode from it (7, 14 or 30) and the marker layout (30 or any
     * other value).
     */
    public int rangeDays;
    /**
     * Copied from barCount: 0 colours bars with all nine colorValues, 10 marks empty or
     * placeholder data, and any value n from 1 to 9 colours every bar with colorValues[n - 1].
     */
    public int colorMode;
    public RoundedBarRenderer customRenderer;
    /**
     * True when no stacked value among the first rangeDays entries is non-zero, or when the first
     * set is not a BarDataSet; starts true.
     */
    public boolean emptyData;
    /**
     * True when the report manager was not loading at the last setData; while false, onDraw only
     * runs the base drawing and no placeholder bars are built.
     */
    public boolean customEmptyText;
    public String placeholderText = "";
    public final TextPaint axisTextPaint;
    public final TextPaint placeholderTextPaint;
    public final Paint gridPaint;
    /**
     * Rectangles that decide whether a touch is passed on to the marker view; cleared on every
     * setData.
     */
    public ArrayList touchRects = new ArrayList();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used as the single stacked y value of placeholder bar i, not as a colour; its 30 entries
     * cover the longest range of 30 days.
     */
    public static final int[] barColors = {
            0x26, 0x33, 0x5E, 0x26, 0x33, 0x5E, 0x26, 0x33, 0x5E, 0x26,
            0x33, 0x5E, 0x26, 0x33, 0x5E, 0x26, 0x33, 0x5E, 0x26, 0x33,
            0x5E, 0x26, 0x33, 0x5E, 0x26, 0x33, 0x5E, 0x26, 0x33, 0x5E
    };
    /**
     * Nine colours resolved once in the constructor and indexed by colorMode in applyBarColors.
     */
    public final int[] colorValues;
    /**
     * Set to the application context in the constructor; resolveColor falls back to it when still
     * null.
     */
    public Context context;

    @Override
    public void setData(BarData barData) {
        // Bar positions from earlier data no longer apply, so stale touch areas are dropped.
        touchRects.clear();
        // Scheduled before the type check, so the delayed task runs even when the data is then
        // ignored.
        mainHandler.postDelayed(new TaskRunner(this, 18), 500L);
        // Any other type, null included, returns without calling the base setData, so the chart
        // keeps its previous data.
        if (!(barData instanceof CombinedBarData)) {
            return;
        }
        CombinedBarData reportData = (CombinedBarData) barData;
        colorMode = reportData.barCount;
        rangeDays = reportData.dataSetCount;
        customEmptyText = !ReportDataManager.INSTANCE.getLoading();
        // Mode 10 counts as empty without looking at the values.
        if (colorMode == 10) {
            emptyData = true;
        } else {
            IBarDataSet firstSet = reportData.getDataSetByIndex(0);
            if (firstSet instanceof BarDataSet) {
                BarDataSet labeledBarDataSet = (BarDataSet) firstSet;
                // Each entry starts as empty and the scan stops at the first entry with a non-zero
                // stacked value; with values [0, 0] then [0, 2], entry 0 stays empty and entry 1
                // ends the scan with false. When rangeDays is 0 the loop never runs and emptyData
                // keeps its old value. The set must hold at least rangeDays entries.
                boolean isEmpty = emptyData;
                for (int i2 = 0; i2 < rangeDays; i2++) {
                    isEmpty = true;
                    for (float value : ((BarEntry) labeledBarDataSet.getEntryForIndex(i2)).getYVals()) {
                        if (value != 0.0f) {
                            isEmpty = false;
                            break;
                        }
                    }
                    if (!isEmpty) {
                        break;
                    }
                }
                emptyData = isEmpty;
            } else {
                emptyData = true;
            }
        }
        if (!emptyData) {
            IBarDataSet firstSet = reportData.getDataSetByIndex(0);
            if (firstSet instanceof BarDataSet) {
                BarDataSet labeledBarDataSet = (BarDataSet) firstSet;
                for (int i3 = 0; i3 < rangeDays; i3++) {
                    float total = 0.0f;
                    for (float value : ((BarEntry) labeledBarDataSet.getEntryForIndex(i3)).getYVals()) {
                        total += value;
                    }
                }
            } else {
                // A first set that is not a BarDataSet is treated as empty.
                emptyData = true;
            }
        } else if (customEmptyText) {
            // placeholder bars shown when there is no data
            colorMode = 10;
            ArrayList<BarEntry> entries = new ArrayList<>();
            // For rangeDays 7 this builds seven entries at x 0 to 6, with heights barColors[0] to
            // barColors[6].
            for (int i = 0; i < rangeDays; i++) {
                float[] vals = {barColors[i]};
                entries.add(new BarEntry(vals, i));
            }
            BarDataSet set = new BarDataSet("", entries);
            BarDataSet[] sets = {set};
            // The replacement data carries the same range and mode 10, so the steps below treat it
            // like ordinary input. Empty data that arrives while loading is passed on unchanged.
            reportData = new CombinedBarData(sets);
            reportData.dataSetCount = rangeDays;
            reportData.barCount = colorMode;
        }
        // Renderer buffers, marker and labels are sized for the new rangeDays before the base
        // chart receives the data.
        setupRenderers();
        applyBarColors(reportData);
        super.setData(reportData);
        YAxis axisLeft = getAxisLeft();
        // The maximum is read after the base setData has computed it, so the tallest bar reaches
        // the top of the axis.
        axisLeft.setAxisMaximum(getYMax());
    }

    /**
     * Turns off highlighting and value text on every data set, sets the bar width and colours only
     * the first set; null input does nothing. Every data set must be a BarDataSet, because each is
     * cast without a check.
     */
    public final void applyBarColors(BarData barData) {
        if (barData != null) {
            List<IBarDataSet> dataSets = barData.getDataSets();

            for (IBarDataSet dataSet : dataSets) {
                ((BarDataSet) dataSet).setHighlightEnabled(false);
            }

            // Ranges longer than 14 days get wider bars: 30 gives 0.6, while 14 and 7 give 0.56,
            // as a fraction of the space for one x step.
            float barWidth = (rangeDays > 14) ? 0.6f : 0.56f;
            barData.setBarWidth(barWidth);

            for (IBarDataSet dataSet : dataSets) {
                ((BarDataSet) dataSet).setDrawValues(false);
            }

            IBarDataSet srcDataSet = barData.getDataSetByIndex(0);
            if (!(srcDataSet instanceof BarDataSet)) {
                return;
            }

            BarDataSet labeledBarDataSet = (BarDataSet) srcDataSet;
            int[] colors = colorValues;

            // For example, colorMode 3 paints every bar with colors[2], while colorMode 0 passes
            // all nine colours so bar i takes colour i modulo nine.
            if (this.colorMode != 0) {
                if (colorMode != 10) {
                    final int colorIdx = colorMode - 1;
                    int colorIndex = colors[colorIdx];

                    labeledBarDataSet.setColor(colorIndex);
                } else {
                    int color = resolveColor(2131099772);

                    labeledBarDataSet.setColor(color);
                }
            } else {
                labeledBarDataSet.setColors(colors);
            }
        }
    }

    /**
     * The fallback is needed because the constructor resolves colorValues before it assigns the
     * context field.
     */
    public final int resolveColor(int colorRes) {
        if (context == null) {
            context = AppGlobals.appContext;
        }
        return context.getResources().getColor(colorRes);
    }

    /**
     * Left and right offsets are both the sum of two dimensions. The top offset reserves room for
     * the marker only while something is highlighted, and is 0 otherwise. restrainViewPort and the
     * two prepare calls apply the offsets and rebuild the value-to-pixel matrices at once, so the
     * next draw uses the new area. Called after a highlight change, a resize and a renderer
     * rebuild.
     */
    public final void updateViewPort() {

        int xAxisOffset = getResources().getDimensionPixelOffset(2131165282);
        int yAxisPadding = xAxisOffset + getResources().getDimensionPixelOffset(2131165283);
        int chartTopPadding = getResources().getDimensionPixelOffset(2131165284);
        int chartBottomPadding = getResources().getDimensionPixelOffset(2131165280);

        Highlight[] enteredHighLight = getHighlighted();
        float highlightXPos = yAxisPadding;
        if (enteredHighLight != null && enteredHighLight.length != 0) {
            setViewPortOffsets(highlightXPos, chartTopPadding, highlightXPos, chartBottomPadding);
            mViewPortHandler.restrainViewPort(highlightXPos, chartTopPadding, highlightXPos, chartBottomPadding);
            prepareOffsetMatrix();
            prepareValuePxMatrix();
        } else {
            setViewPortOffsets(highlightXPos, 0.0f, highlightXPos, chartBottomPadding);
            mViewPortHandler.restrainViewPort(highlightXPos, 0.0f, highlightXPos, chartBottomPadding);
            prepareOffsetMatrix();
            prepareValuePxMatrix();
        }
    }

    /**
     * Scales the data maximum to the value at the top label when highlighting shrinks the bar area
     * by the top padding. With getYMax 100, baseDist 200 and highlightDist 160, it gives 100 / 160
     * * 200 = 125 while highlighted and 100 otherwise; the cast drops any fraction.
     */
    private int getYMaxNumber() {
        float baseDist = getResources().getDimensionPixelOffset(2131165281) - getResources().getDimensionPixelOffset(2131165280);
        float highlightDist = baseDist - getResources().getDimensionPixelOffset(2131165284);
        Highlight[] enteredHighLight = getHighlighted();

        float drawDist = enteredHighLight == null || enteredHighLight.length == 0 ? baseDist : highlightDist;
        return (int) (getYMax() / drawDist * baseDist);

    }

    @Override
    public final void highlightValues(Highlight[] enteredHighLight) {
        // Highlights change the top offset in updateViewPort, so clearing them with null gives the
        // space back to the bars.
        super.highlightValues(enteredHighLight);
        updateViewPort();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // While loading, only the base drawing runs, with no placeholder text and no custom axis
        // labels.
        if (!customEmptyText) {
            super.onDraw(canvas);
            return;
        }

        if (emptyData) {
            super.onDraw(canvas);
            Rect rect = new Rect();
            Paint p = placeholderTextPaint;
            String text = placeholderText;
            p.getTextBounds(text, 0, text.length(), rect);
            // The x centre comes from getLeft and getRight and the y centre from half the height,
            // each moved back by half the text bounds; the divisions are integer divisions.
            canvas.drawText(text, ((getLeft() + getRight()) / 2) - (rect.width() / 2), (getHeight() / 2) - (rect.height() / 2), p);
            return;
        }

        int bottomOffset = getResources().getDimensionPixelOffset(2131165280);
        int axesPaddingStart = context.getResources().getDimensionPixelOffset(2131165282);
        // Half of the height above the bottom offset, truncated; with a height of 400 and an
        // offset of 40 this gives 180, and the "0" label baseline lands at 360.
        float midY = (int) ((getHeight() - bottomOffset) * 0.5);
        int midX = AppUtils.getScreenWidth(context) - axesPaddingStart;
        int yMax = getYMaxNumber();
        int tickSpacing = getResources().getDimensionPixelOffset(2131165301);
        int tickLength = getResources().getDimensionPixelOffset(2131165312);

        // The dashed mid line runs from the axis start to the screen width minus that same start
        // offset.
        canvas.drawLine(axesPaddingStart, midY, midX, midY, gridPaint);

        Paint p = axisTextPaint;
        String maxLabel = ReportUtils.formatCount(yMax);
        float maxLabelWidth = p.measureText(maxLabel);

        // Integer half of the top value; for a top value of 1 it is 0, so the middle label is
        // skipped below.
        int halfMax = yMax / 2;
        String midLabel = ReportUtils.formatCount(halfMax);
        float midLabelWidth = p.measureText(midLabel);
        float baseLabelWidth = p.measureText("0");

        // Each label is right-aligned to one tick spacing left of the axis start, using its
        // measured width.
        float yMaxLabelX = axesPaddingStart - maxLabelWidth - tickSpacing;
        // The same dimension sets the axis text size in the constructor, so the top label's
        // baseline sits one text size below the top.
        int yMaxLabelY = getResources().getDimensionPixelOffset(2131165336);
        canvas.drawText(maxLabel, yMaxLabelX, yMaxLabelY, p);

        if (halfMax > 0) {
            float yMidLabelY = midY + tickLength;
            float yMidLabelX = axesPaddingStart - midLabelWidth - tickSpacing;
            canvas.drawText(midLabel, yMidLabelX, yMidLabelY, p);
        }

        float yBaseLabelX = axesPaddingStart - baseLabelWidth - tickSpacing;
        float yBaseLabelY = midY * 2;
        canvas.drawText("0", yBaseLabelX, yBaseLabelY, p);

        // Labels and the grid line are drawn first, so bars paint over them.
        super.onDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The base class recomputes sizes first, and the custom offsets are then applied again on
        // top.
        updateViewPort();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Forwarding needs a marker with drawing on, a current highlight and a CustomMarkerView;
        // only the first rectangle that holds the touch point forwards the event.
        if (mMarker != null && mDrawMarkers && valuesToHighlight() && getMarker() instanceof CustomMarkerView) {
            CustomMarkerView marker = (CustomMarkerView) getMarker();
            float tx = ev.getX();
            float ty = ev.getY();
            if (touchRects != null && !touchRects.isEmpty()) {
                for (Iterator it = touchRects.iterator(); it.hasNext(); ) {
                    if (((Rect) it.next()).contains((int) tx, (int) ty)) {
                        marker.dispatchTouchEvent(ev);
                        break;
                    }
                }
            }
        }
        // The base class handler is never called, so the chart's own gestures do not run, and
        // every event counts as consumed.
        return true;
    }

    /**
     * The first call builds the rounded renderer and its helper objects, and later calls only
     * resize its buffers to rangeDays. Each call makes a new marker and label formatter and new
     * axis renderers.
     */
    public final void setupRenderers() {
        if (this.customRenderer == null) {
            RoundedBarRenderer renderer = new RoundedBarRenderer(this, this.getAnimator(), this.getViewPortHandler());
            renderer.firstBarWidth = -1.0f;
            renderer.arcRect = new RectF();
            renderer.barRects = new ArrayList<>();
            renderer.barColors = new ArrayList<>();
            renderer.clipBounds = new RectF();
            renderer.barRect = new RectF();
            renderer.roundPath = new Path();
            renderer.cornerRadius = AppGlobals.appContext.getResources().getDimensionPixelOffset(2131165512);
            // Flag 1 is the anti-alias flag; combined with DST_IN, this paint keeps existing
            // pixels only where it draws.
            Paint maskPaint = new Paint(1);
            renderer.layerPaint = maskPaint;
            maskPaint.setStyle(Paint.Style.FILL);
            maskPaint.setColor(0xFFFF0000);
            renderer.maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            // A fully transparent highlight paint leaves a highlighted bar looking unchanged.
            renderer.getPaintHighlight().setAlpha(0);
            renderer.initBuffers(this.rangeDays);
            this.customRenderer = renderer;
        } else {
            this.customRenderer.initBuffers(this.rangeDays);
        }

        this.setRenderer(this.customRenderer);

        if (this.rangeDays == 30) {
            this.setMarker((new CustomMarkerView(this.customRenderer, this.getContext(), 2131558846, true)));
        } else {
            this.setMarker((new CustomMarkerView(this.customRenderer, this.getContext(), 2131558928, false)));
        }

        // The marker click goes through a debouncing wrapper.
        View marker = (MarkerView) this.getMarker();
        if (marker != null) {
            marker.setOnClickListener(new DebouncedClickListener(new ReportBubbleClickListener(this)));
        }

        AxisBase xAxis = this.getXAxis();
        LabelFormatter formatter = new LabelFormatter();
        formatter.rangeDays = this.rangeDays;
        // The label dates are all worked out from this single moment.
        formatter.currentTime = System.currentTimeMillis();
        Context appContext = AppGlobals.appContext;
        Locale locale;
        // On API 24 and later the first locale of the list is used; if that list is null, the
        // locale stays null and the static month tables keep whatever they already hold.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList locales = appContext.getResources().getConfiguration().getLocales();
            if (locales != null) {
                locale = locales.get(0);
            } else {
                locale = null;
            }
        } else {
            locale = appContext.getResources().getConfiguration().locale;
        }
        // These tables are static on LabelFormatter, so every chart instance shares them and each
        // call overwrites them.
        HashMap monthDays = LabelFormatter.monthDays;
        SparseArray monthNames = LabelFormatter.monthNames;
        if (locale != null) {
            // localized short month names keyed 1..12 and the number of days of each month
            DateFormat monthFormat = new SimpleDateFormat("MMM", locale);
            int month = 0;
            while (month < 12) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.MONTH, month);
                // Both fields are set before getTime, so a day such as the 31st cannot roll the
                // chosen month into the next one.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                String name = monthFormat.format(calendar.getTime());
                month++;
                monthNames.put(month, name);
            }
            monthDays.put((String) monthNames.get(1), 31);
            // A US-locale date pattern gives ASCII digits that Integer.parseInt can read.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(formatter.currentTime));
            int februaryDays = 28;
            if (today != null && !today.isEmpty()) {
                String[] parts = today.split("-");
                if (parts != null && parts.length == 3) {
                    int year = Integer.parseInt(parts[0]);
                    // Gregorian leap rule on the current year: 2024 and 2000 give 29, 1900 gives
                    // 28.
                    if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                        februaryDays = 29;
                    }
                }
            }
            monthDays.put((String) monthNames.get(2), februaryDays);
            monthDays.put((String) monthNames.get(3), 31);
            monthDays.put((String) monthNames.get(4), 30);
            monthDays.put((String) monthNames.get(5), 31);
            monthDays.put((String) monthNames.get(6), 30);
            monthDays.put((String) monthNames.get(7), 31);
            monthDays.put((String) monthNames.get(8), 31);
            monthDays.put((String) monthNames.get(9), 30);
            monthDays.put((String) monthNames.get(10), 31);
            monthDays.put((String) monthNames.get(11), 30);
            monthDays.put((String) monthNames.get(12), 31);
        }
        // Any other range leaves mode as it was.
        if (formatter.rangeDays == 7) {
            formatter.mode = 0;
        } else if (formatter.rangeDays == 14) {
            formatter.mode = 1;
        } else if (formatter.rangeDays == 30) {
            formatter.mode = 2;
        }
        int mode = formatter.mode;
        long now = formatter.currentTime;
        long startTime;
        int count;
        // the range ends today, so it starts 13, 29 or 6 days earlier
        if (mode == 1) {
            startTime = now - 1123200000L;
            count = 14;
        } else if (mode == 2) {
            startTime = now - 2505600000L;
            count = 30;
        } else {
            startTime = now - 518400000L;
            count = 7;
        }
        formatter.days = new int[count];
        formatter.labels = new String[count];
        String startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(startTime));
        if (startDate != null && !startDate.isEmpty()) {
            String[] parts = startDate.split("-");
            if (parts != null && parts.length == 3) {
                int startDay = Integer.parseInt(parts[2]);
                int startMonth = Integer.parseInt(parts[1]);
                formatter.startMonth = startMonth;
                // Month lengths are looked up by the localized short name, so the tables filled
                // above must hold entries for these months.
                int firstMonthDays = (Integer) monthDays.get(monthNames.get(startMonth));
                int secondMonthDays = (Integer) monthDays.get(monthNames.get(LabelFormatter.normalizeMonth(startMonth + 1)));
                // Day numbers wrap across up to two month ends. Starting on 31 January in a
                // non-leap year with 30 slots: slot 0 is 31, slot 1 gives 32 - 31 = 1 (February),
                // slot 28 gives 59 - 31 = 28, and slot 29 gives 60 - 31 - 28 = 1 (March).
                for (int i = 0; i < count; i++) {
                    int day = startDay + i;
                    if (day <= firstMonthDays) {
                        formatter.days[i] = day;
                    } else if (day <= firstMonthDays + secondMonthDays) {
                        formatter.days[i] = day - firstMonthDays;
                    } else {
                        formatter.days[i] = day - firstMonthDays - secondMonthDays;
                    }
                }
            }
        }
        // day labels; the month name goes under the day where a month begins
        int[] days = formatter.days;
        if (days != null && days.length != 0) {
            // The smallest day is where a month begins, or slot 0 when no month end is crossed;
            // ties go to the later slot. For days 28 to 31 then 1 to 3, starting in January, slot
            // 4 gets day 1 with the February name.
            if (mode == 0) {
                int minDay = days[0];
                int minIndex = 0;
                for (int i = 0; i < days.length; i++) {
                    if (minDay >= days[i]) {
                        minIndex = i;
                        minDay = days[i];
                    }
                }
                String[] labels = formatter.labels;
                for (int i = 0; i < labels.length; i++) {
                    if (minIndex == i) {
                        if (minIndex == 0) {
                            labels[i] = LabelFormatter.formatDay(days[i]) + "\n" + (String) monthNames.get(formatter.startMonth);
                        } else {
                            labels[i] = LabelFormatter.formatDay(days[i]) + "\n" + (String) monthNames.get(LabelFormatter.normalizeMonth(formatter.startMonth + 1));
                        }
                    } else {
                        labels[i] = "" + LabelFormatter.formatDay(days[i]);
                    }
                }
            } else if (mode == 1) {
                int minDay = days[0];
                int minIndex = 0;
                for (int i = 0; i < days.length; i++) {
                    if (minDay >= days[i]) {
                        minIndex = i;
                        minDay = days[i];
                    }
                }
                // With 14 or 30 slots, the slots other than the month slot show a day on every
                // other slot, with the same parity as the slot where day 1 falls. For 25 to 31
                // then 1 to 7, day 1 is at slot 7, so odd slots 26, 28, 30, 1, 3, 5 and 7 are
                // shown. With no day 1, even slots are shown.
                boolean oddStart = minDay == 1 && minIndex % 2 == 1;
                String[] labels = formatter.labels;
                for (int i = 0; i < labels.length; i++) {
                    if (minIndex == i) {
                        if (i == 0) {
                            labels[i] = LabelFormatter.formatDay(days[i]) + "\n" + (String) monthNames.get(formatter.startMonth);
                        } else {
                            labels[i] = LabelFormatter.formatDay(days[i]) + "\n" + (String) monthNames.get(LabelFormatter.normalizeMonth(formatter.startMonth + 1));
                        }
                    } else {
                        boolean even = i % 2 == 0;
                        labels[i] = oddStart != even ? "" + LabelFormatter.formatDay(days[i]) : "";
                    }
                }
            } else if (mode == 2) {
                int minDay = days[0];
                int minIndex = 0;
                int monthStarts = 0;
                int firstStart = -1;
                int secondStart = -1;
                for (int i = 0; i < days.length; i++) {
                    int day = days[i];
                    // Counts at most two slots holding day 1 and records their positions.
                    if (day == 1 && (firstStart == -1 || secondStart == -1)) {
                        if (firstStart == -1) {
                            monthStarts++;
                            firstStart = i;
                        } else {
                            monthStarts++;
                            secondStart = i;
                        }
                    }
                    if (minDay >= day) {
                        minDay = day;
                        minIndex = i;
                    }
                }
                boolean oddStart = minDay == 1 && minIndex % 2 == 1;
                String[] labels = formatter.labels;
                // With no month start, the days only rise, so slot 0 is the minimum and carries
                // the starting month's name.
                if (monthStarts == 0) {
                    for (int i = 0; i < labels.length; i++) {
                        if (minIndex == i) {
                            labels[i] = LabelFormatter.formatDay(days[i]) + "\n" + (String) monthNames.get(formatter.startMonth);
                        } else {
                            boolean even = i % 2 == 0;
                            labels[i] = oddStart != even ? "" + LabelFormatter.formatDay(days[i]) : "";
                        }
                    }
                } else if (monthStarts == 1) {
                    for (int i = 0; i < labels.length; i++) {
                        if (minIndex == i) {
                            if (i == 0) {
                                labels[i] = LabelFormatter.formatDay(days[i]) + "\n" + (String) monthNames.get(formatter.startMonth);
                            } else {
                                labels[i] = LabelFormatter.formatDay(days[i]) + "\n" + (String) monthNames.get(LabelFormatter.normalizeMonth(formatter.startMonth + 1));
                            }
                        } else {
                            boolean even = i % 2 == 0;
                            labels[i] = oddStart != even ? "" + LabelFormatter.formatDay(days[i]) : "";
                        }
                    }
                } else if (monthStarts == 2) {
                    // Two month starts happen when the range opens on day 1 or crosses two month
                    // ends. Because the minimum tie goes to the later slot, minIndex equals
                    // secondStart.
                    boolean startsWithMonth = firstStart == 0;
                    for (int i = 0; i < labels.length; i++) {
                        if (startsWithMonth) {
                            if (minIndex == i) {
                                if (i == 0) {
                                    labels[i] = LabelFormatter.formatDay(days[i]) + "\n" + (String) monthNames.get(formatter.startMonth);
                                } else {
                                    labels[i] = LabelFormatter.formatDay(days[i]) + "\n" + (String) monthNames.get(LabelFormatter.normalizeMonth(formatter.startMonth + 1));
                                }
                            } else {
                                boolean even = i % 2 == 0;
                                labels[i] = oddStart != even ? "" + LabelFormatter.formatDay(days[i]) : "";
                            }
                        } else if (minIndex == i) {
                            // Starting on 31 January, day 1 falls at slots 1 and 29; slot 29 gets
                            // day 1 with the name of the month two after the start, March.
                            labels[i] = LabelFormatter.formatDay(days[i]) + "\n" + (String) monthNames.get(LabelFormatter.normalizeMonth(formatter.startMonth + 2));
                        } else {
                            boolean even = i % 2 == 0;
                            labels[i] = oddStart != even ? "" + LabelFormatter.formatDay(days[i]) : "";
                        }
                    }
                }
            }
        }
        xAxis.setValueFormatter(formatter);
        // One label per bar, so every day slot has a place on the axis.
        this.getXAxis().setLabelCount(this.rangeDays);

        // Labels can hold a newline, so a renderer that lays out several lines per label is used.
        MultiLineLabelRenderer xAxisRenderer = new MultiLineLabelRenderer(this.getViewPortHandler(), this.getXAxis(), this.mLeftAxisTransformer);
        xAxisRenderer.measureEachLine = false;
        xAxisRenderer.textBounds = new Rect();
        xAxisRenderer.fontMetrics = new Paint.FontMetrics();
        xAxisRenderer.context = AppGlobals.appContext;
        xAxisRenderer.measureEachLine = true;
        this.setXAxisRenderer(xAxisRenderer);

        ReportYAxisRenderer yAxisRenderer = new ReportYAxisRenderer(this.getViewPortHandler(), this.getAxisLeft(), this.mLeftAxisTransformer, 1);
        yAxisRenderer.context = AppGlobals.appContext;
        this.setRendererLeftYAxis(yAxisRenderer);
        // Offsets are applied again once the new renderers are in place.
        this.updateViewPort();
    }

    public CustomBarChart(Context context, AttributeSet attrs) {
        // -1 is passed as the default style attribute.
        this(context, attrs, -1);
    }

    /**
     * colorValues is filled while the context field is still null, so those colours come from
     * resolveColor's fallback.
     */
    public CustomBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.axisTextPaint = new TextPaint();
        this.placeholderTextPaint = new TextPaint();
        this.gridPaint = new Paint(1);

        this.colorValues = new int[] {
                this.resolveColor(2131099774),
                this.resolveColor(2131099778),
                this.resolveColor(2131099775),
                this.resolveColor(2131099777),
                this.resolveColor(2131099771),
                this.resolveColor(2131099769),
                this.resolveColor(2131099773),
                this.resolveColor(2131099776),
                this.resolveColor(2131099768)
        };

        this.emptyData = true;
        this.customEmptyText = false;
        this.context = AppGlobals.appContext;

        // The chart then draws into a software layer.
        this.setHardwareAccelerationEnabled(false);

        this.placeholderTextPaint.setTextSize((float) this.context.getResources().getDimensionPixelOffset(2131165331));
        this.placeholderTextPaint.setColor(this.context.getResources().getColor(2131099734));

        this.axisTextPaint.setTextSize((float) this.context.getResources().getDimensionPixelOffset(2131165336));
        this.axisTextPaint.setColor(this.context.getResources().getColor(2131099734));

        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setStrokeWidth((float) this.context.getResources().getDimensionPixelOffset(2131165414));
        this.gridPaint.setColor(this.context.getResources().getColor(2131099850));

        // The dash length and gap reuse the tick length and tick spacing dimensions that onDraw
        // uses for label offsets.
        float[] intervals = {
                (float) this.context.getResources().getDimensionPixelOffset(2131165312),
                (float) this.context.getResources().getDimensionPixelOffset(2131165301)
        };

        this.gridPaint.setPathEffect(new DashPathEffect(intervals, 0.0f));
        this.placeholderText = this.context.getResources().getText(2131888139).toString();
        // The base chart shows no message without data; onDraw draws its own placeholder text
        // instead.
        this.setNoDataText("");
        this.setScaleEnabled(false);
        this.setDragEnabled(false);
        this.getXAxis().setDrawGridLines(false);
        this.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        this.getAxisLeft().setDrawGridLines(false);
        this.getAxisLeft().setDrawAxisLine(true);
        this.getAxisLeft().setDrawLabels(false);
        this.getAxisRight().setDrawGridLines(false);
        this.getAxisRight().setDrawAxisLine(false);
        this.getAxisRight().setDrawLabels(false);
        AxisBase left1 = this.getAxisLeft();
        // Bars start from 0 at the baseline, and setData sets the maximum.
        left1.setAxisMinimum(0.0F);
        this.getLegend().setEnabled(false);
        this.getDescription().setEnabled(false);
        this.setBackgroundColor(this.getResources().getColor(2131099760));

        // Renderers, marker and labels are first built for a 14-day range.
        this.rangeDays = 14;
        this.setupRenderers();
        this.colorMode = 10;
        // If getBarData is still null here, applyBarColors does nothing.
        this.applyBarColors(this.getBarData());
    }
}
