/*
 * Draws a 3x3 unlock-pattern grid and reports the pattern traced on it. The first onDraw in which
 * all six bitmaps decode lays out nine Coordinate points, numbered 1 to 9 row by row; until then
 * the grid is empty and touches hit nothing. During a gesture, onTouchEvent appends newly touched
 * points to selectedPoints and may draw a line to the finger. On release it sends the point
 * numbers as a digit string to the MessageCallback. Each point's count holds its state (0 normal,
 * 1 selected, 2 wrong), which picks its dot bitmap and its outgoing arrow.
 */
package com.pelsavio.tmmssuite.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.Coordinate;
import app.util.MessageCallback;

public class PatternView extends View {

    public Bitmap dotBitmap;
    public Bitmap dotBitmapSelected;
    public Bitmap dotBitmapWrong;
    public Bitmap arrowBitmap;
    public Bitmap arrowBitmapWrong;
    public Bitmap tailBitmap;

    /**
     * The hit radius is the view width divided by this, so a 600px-wide view accepts touches
     * within 100px of a point centre.
     */
    private static final float TRACE_FIXED_RATION = 6.0f;

    /**
     * Set within a single touch event when a line should run from the last selected point to
     * touchX/touchY; every event starts by clearing it.
     */
    public boolean tracing = false;
    public float touchX;
    public float touchY;

    public float viewWidth = 0;
    public float viewHeight = 0;

    /**
     * Stays false if any bitmap fails to decode, so initialization is retried on every draw.
     */
    public boolean initialized = false;

    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Coordinate[][] pointGrid = new Coordinate[3][3];
    public float dotHalfSize = 0;

    /**
     * Holds points in the order they were touched; each consecutive pair becomes a connector.
     */
    public final ArrayList selectedPoints = new ArrayList();
    public boolean drawing = false;

    public MessageCallback completeListener;

    public final Matrix arrowMatrix = new Matrix();

    /**
     * Scales uniformly with filtering; for example, ration 0.5 turns a 120x120 bitmap into 60x60.
     */
    public static Bitmap scaleBitmap(Bitmap src, float ration) {
        Matrix mtr = new Matrix();
        mtr.postScale(ration, ration);
        Bitmap dstbmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mtr, true);
        return dstbmp;
    }

    public int lineAlpha = 100;
    /**
     * Checked only on ACTION_DOWN, so disabling the view does not stop a gesture already in
     * progress.
     */
    public boolean enabledFlag = true;

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        enabledFlag = enable;
    }

    /**
     * Returns the first point in row-major order whose centre lies within viewWidth / 6 of the
     * touch, or null before layout or when no point is close enough.
     */
    public final Coordinate findHitPoint(float x, float y) {
        for (int i = 0; i < pointGrid.length; i++) {
            for (int j = 0; j < pointGrid[i].length; j++) {
                Coordinate p = pointGrid[i][j];
                if (p == null) continue;
                float dx = p.x - (int) x;
                float dy = p.y - (int) y;
                double dis = Math.sqrt(dx * dx + dy * dy);
                if (dis < viewWidth / TRACE_FIXED_RATION) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Draws the segment from p1 to p2. It rotates the canvas around p1 to the segment's angle,
     * stretches the arrow bitmap horizontally to the segment length, draws the tail bitmap at p1
     * and rotates back. Angles are measured with y pointing down, so 90 degrees points downward.
     */
    public final void drawConnector(Canvas canvas, Coordinate p1, Coordinate p2) {
        // Euclidean distance; (100,100) to (200,200) gives about 141.4, so the arrow is stretched
        // to about 141.4px wide while its height stays the same.
        float tailLen = (float) Math.sqrt(Math.abs((double) p1.x - p2.x) * Math.abs((double) p1.x - p2.x) + Math.abs((double) p1.y - p2.y) * Math.abs((double) p1.y - p2.y));
        float degrees = 0;
        // vertical
        if (p2.x == p1.x) {
            if (p2.y > p1.y) {
                degrees = 90;
            } else if (p2.y < p1.y) {
                degrees = 270;
            } else {
                // When p1 and p2 are equal, tailLen is 0 and the arrow is scaled to zero width.
                degrees = 0;
            }
        }
        // horizontal
        else if (p2.y == p1.y) {
            if (p2.x > p1.x) {
                degrees = 0;
            } else if (p2.x < p1.x) {
                degrees = 180;
            } else {
                degrees = 0;
            }
        }
        // quadrant
        else {
            // Each quadrant offsets an atan2 result from an axis; from (100,100), the point
            // (200,200) gives 45, (200,0) gives 360-45=315, (0,200) gives 90+45=135 and (0,0)
            // gives 270-45=225.
            if (p2.x > p1.x) {
                if (p2.y > p1.y) {
                    degrees = 0;
                    degrees += (float) Math.toDegrees(Math.atan2(Math.abs(p2.y - p1.y), (Math.abs(p2.x - p1.x))));
                } else if (p2.y < p1.y) {
                    degrees = 360;
                    degrees -= (float) Math.toDegrees(Math.atan2(Math.abs(p2.y - p1.y), (Math.abs(p2.x - p1.x))));
                } else {
                    degrees = 0;
                }
            } else if (p2.x < p1.x) {
                if (p2.y > p1.y) {
                    degrees = 90;
                    degrees += (float) Math.toDegrees(Math.atan2(Math.abs(p2.x - p1.x), (Math.abs(p2.y - p1.y))));
                } else if (p2.y < p1.y) {
                    degrees = 270;
                    degrees -= (float) Math.toDegrees(Math.atan2(Math.abs(p2.x - p1.x), (Math.abs(p2.y - p1.y))));
                } else {
                    degrees = 0;
                }
            }
        }
        canvas.rotate(degrees, p1.x, p1.y);
        // The arrow colour follows the state of the starting point, so a point marked wrong gets
        // arrowBitmapWrong.
        if (p1.count == 2) {
            arrowMatrix.setScale(tailLen / arrowBitmapWrong.getWidth(), 1);
            arrowMatrix.postTranslate(p1.x, p1.y - arrowBitmapWrong.getHeight() / 2.0f);
            canvas.drawBitmap(arrowBitmapWrong, arrowMatrix, linePaint);
        } else {
            arrowMatrix.setScale(tailLen / arrowBitmap.getWidth(), 1);
            arrowMatrix.postTranslate(p1.x, p1.y - arrowBitmap.getHeight() / 2.0f);
            canvas.drawBitmap(arrowBitmap, arrowMatrix, linePaint);
        }
        canvas.drawBitmap(tailBitmap, p1.x, p1.y - tailBitmap.getHeight() / 2.0f, linePaint);
        // Rotating back by the same angle around the same pivot leaves the canvas unrotated for
        // the next connector.
        canvas.rotate(-degrees, p1.x, p1.y);
    }

    /**
     * Despite the name, this sets every selected point to the wrong state (2), which
     * showWrongPattern relies on.
     */
    public final void resetPointStates() {
        Iterator iter = selectedPoints.iterator();
        while (iter.hasNext()) {
            Coordinate p = (Coordinate) iter.next();
            p.count = 2;
        }
    }

    /** Marks the current pattern as wrong and redraws it in the wrong state. */
    public final void showWrongPattern() {
        resetPointStates();
        // postInvalidate lets this method and clearPattern be called from a thread other than the
        // UI thread.
        postInvalidate();
    }

    /** Sets every selected point back to normal, drops the selection and redraws. */
    public final void clearPattern() {
        Iterator iter = selectedPoints.iterator();
        while (iter.hasNext()) {
            ((Coordinate) iter.next()).count = 0;
        }
        selectedPoints.clear();
        postInvalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Coordinate currP = null;
        if (!initialized) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            dotBitmap = BitmapFactory.decodeResource(getResources(), 2131231665);
            dotBitmapSelected = BitmapFactory.decodeResource(getResources(), 2131231666);
            dotBitmapWrong = BitmapFactory.decodeResource(getResources(), 2131231667);
            arrowBitmap = BitmapFactory.decodeResource(getResources(), 2131231668);
            arrowBitmapWrong = BitmapFactory.decodeResource(getResources(), 2131231669);
            tailBitmap = BitmapFactory.decodeResource(getResources(), 2131231664);
            if (dotBitmap != null && dotBitmapSelected != null && dotBitmapWrong != null && arrowBitmap != null && arrowBitmapWrong != null && tailBitmap != null) {
                // dotSize is a quarter of the shorter side, and the outer points sit half a dot in
                // from the edges; a 400x400 view gives dotSize 100 and points at 50, 200 and 350
                // on each axis.
                float minLen = (viewWidth > viewHeight) ? viewHeight : viewWidth;
                float dotSize = minLen / 8 * 2;

                float colsGap = dotSize / 2;
                float rowsGap = dotSize / 2;

                float rate1 = 1.0f;
                // compatible for extremely small size
                if (dotBitmap.getWidth() > dotSize) {
                    // Bitmaps are only ever scaled down; a 150px dot with dotSize 100 gives a
                    // factor of 0.667 for all six, and the edge gap becomes half the scaled width,
                    // using integer division.
                    rate1 = dotSize * 1.0f / dotBitmap.getWidth();
                    dotBitmap = scaleBitmap(dotBitmap, rate1);
                    dotBitmapSelected = scaleBitmap(dotBitmapSelected, rate1);
                    dotBitmapWrong = scaleBitmap(dotBitmapWrong, rate1);
                    arrowBitmap = scaleBitmap(arrowBitmap, rate1);
                    arrowBitmapWrong = scaleBitmap(arrowBitmapWrong, rate1);
                    tailBitmap = scaleBitmap(tailBitmap, rate1);

                    colsGap = dotBitmap.getWidth() / 2;
                    rowsGap = dotBitmap.getWidth() / 2;
                }

                // Columns are placed by the width and rows by the height, so in a non-square view
                // the spacing differs between the axes while the dots keep their size.
                pointGrid[0][0] = new Coordinate(colsGap, rowsGap);
                pointGrid[0][1] = new Coordinate(viewWidth / 2, rowsGap);
                pointGrid[0][2] = new Coordinate(viewWidth - colsGap, rowsGap);

                pointGrid[1][0] = new Coordinate(colsGap, viewHeight / 2);
                pointGrid[1][1] = new Coordinate(viewWidth / 2, viewHeight / 2);
                pointGrid[1][2] = new Coordinate(viewWidth - colsGap, viewHeight / 2);

                pointGrid[2][0] = new Coordinate(colsGap, viewHeight - rowsGap);
                pointGrid[2][1] = new Coordinate(viewWidth / 2, viewHeight - rowsGap);
                pointGrid[2][2] = new Coordinate(viewWidth - colsGap, viewHeight - rowsGap);
                // Numbers run 1-3 along the top row, 4-6 in the middle and 7-9 at the bottom;
                // these single digits make up the reported pattern string.
                int count = 0;
                for (int i = 0; i < pointGrid.length; i++) {
                    for (int j = 0; j < pointGrid[i].length; j++) {
                        count++;
                        pointGrid[i][j].index = count;
                    }
                }

                dotHalfSize = dotBitmap.getHeight() / 2;
                initialized = true;
            }
        }// initialized

        for (int i = 0; i < pointGrid.length; i++) {
            for (int j = 0; j < pointGrid[i].length; j++) {
                currP = pointGrid[i][j];
                if (currP == null) continue;
                float cx = currP.x;
                float cy = currP.y;
                if (currP.count == 1) {
                    canvas.drawBitmap(dotBitmapSelected, cx - dotHalfSize, cy - dotHalfSize, linePaint);
                } else if (currP.count == 2) {
                    canvas.drawBitmap(dotBitmapWrong, cx - dotHalfSize, cy - dotHalfSize, linePaint);
                } else {
                    canvas.drawBitmap(dotBitmap, cx - dotHalfSize, cy - dotHalfSize, linePaint);
                }
            }
        }
        int sz = selectedPoints.size();
        if (sz > 0) {
            int origNum = linePaint.getAlpha();
            linePaint.setAlpha(lineAlpha);
            // Connectors are drawn after all the dots, so they lie on top of them.
            Coordinate lastP = (Coordinate) selectedPoints.get(0);
            for (int i = 1; i < sz; i++) {
                currP = (Coordinate) selectedPoints.get(i);
                drawConnector(canvas, lastP, currP);
                lastP = currP;
            }
            // The line to the finger starts from the last selected point.
            if (tracing) {
                currP = new Coordinate((int) touchX, (int) touchY);
                drawConnector(canvas, lastP, currP);
            }
            linePaint.setAlpha(origNum);
            lineAlpha = linePaint.getAlpha();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Coordinate currentP = null;
        boolean traceWaiting = false;
        Coordinate tmpP = null;
        // Cleared on every event, so the line to the finger shows only when this event sets it
        // again.
        tracing = false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A disabled view ignores the press but still returns true, consuming it.
                if (!enabledFlag) return true;
                Iterator iter = selectedPoints.iterator();
                while (iter.hasNext()) {
                    ((Coordinate) iter.next()).count = 0;
                }
                // A new press clears the previous pattern's states before testing for a hit;
                // drawing starts only if the press lands on a point.
                selectedPoints.clear();
                currentP = findHitPoint(x, y);
                if (currentP != null) {
                    drawing = true;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Away from any point, the finger position is kept for the line to the finger;
                // over a point, that point becomes the candidate for adding below.
                if (drawing) {
                    tmpP = findHitPoint(x, y);
                    if (tmpP == null) {
                        tracing = true;
                        touchX = x;
                        touchY = y;
                    } else {
                        currentP = tmpP;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                tmpP = findHitPoint(x, y);
                if (tmpP != null) {
                    currentP = tmpP;
                }
                // Ending drawing and setting traceWaiting skips the add step below, so a release
                // only reports the pattern.
                drawing = false;
                traceWaiting = true;
            }
            break;
        }
        // Type 0 is a new point, which is marked selected and appended. Type 1 is an already
        // selected point that is the last one, or any selected point while at most two are
        // selected; it is ignored. Type 2 is an earlier point revisited in a longer pattern, and
        // only the line to the finger is drawn. With 1, 2, 3 selected, touching 2 gives type 2 and
        // touching 3 gives type 1.
        if (!traceWaiting && drawing && currentP != null) {
            int type = 0;
            if (selectedPoints.contains(currentP)) {
                if (selectedPoints.size() > 2) {
                    Coordinate lastPoint = (Coordinate) selectedPoints.get(selectedPoints.size() - 1);
                    if (lastPoint.index == currentP.index)
                        type = 1;
                    else type = 2;
                } else {
                    type = 1;
                }
            }
            if (type == 2) {
                tracing = true;
                touchX = x;
                touchY = y;
            } else if (type == 0) {
                currentP.count = 1;
                selectedPoints.add(currentP);
            }
        }
        if (traceWaiting) {
            if (completeListener != null) {
                String ret = null;
                // An empty selection, for example after a press that missed every point, reports
                // null; otherwise points 1, 5, 9 give "159".
                if (selectedPoints.size() != 0) {
                    StringBuffer sb = new StringBuffer();
                    for (Iterator iter = selectedPoints.iterator(); iter.hasNext(); ) {
                        Coordinate p = (Coordinate) iter.next();
                        sb.append(p.index);
                    }
                    ret = sb.toString();
                }
                completeListener.onMessage(ret);
            }
        }
        // Every event requests a redraw and returns true, so the view keeps receiving the later
        // events of the gesture.
        postInvalidate();
        return true;
    }

    public void setOnCompleteListener(MessageCallback callback) {
        completeListener = callback;
    }


    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
