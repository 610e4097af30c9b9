package dragitems;

import android.view.View;

/**
 * The floating copy of a row that follows the finger while a row of a DragListView is dragged.
 * Written for this project (its drag-and-drop list widget). A subclass copies the row's content
 * into dragView. currentX and currentY are the centre of dragView in the list's coordinates.
 */
public abstract class DragItemBase {
    public boolean snapToTouch;
    public boolean followX;
    public boolean followY;
    public View dragView;
    public View sourceView;
    public float currentX;
    public float currentY;
    private float offsetX;
    private float offsetY;

    public abstract void copyContent(View from, View to);

    /** Shows dragView over row, whose centre is at (centerX, centerY); touch is where the finger is. */
    public void start(View row, float centerX, float centerY, float touchX, float touchY) {
        sourceView = row;
        copyContent(row, dragView);
        dragView.setVisibility(View.VISIBLE);
        dragView.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(row.getHeight(), View.MeasureSpec.EXACTLY));
        dragView.layout(0, 0, row.getWidth(), row.getHeight());
        // Without snapToTouch the copy keeps the offset between the finger and the row's centre.
        offsetX = snapToTouch ? 0f : centerX - touchX;
        offsetY = snapToTouch ? 0f : centerY - touchY;
        setX(snapToTouch ? touchX : centerX);
        setY(snapToTouch ? touchY : centerY);
    }

    /** Moves the copy with the finger along the axes it follows. */
    public void move(float touchX, float touchY) {
        if (followX) {
            setX(touchX + offsetX);
        }
        if (followY) {
            setY(touchY + offsetY);
        }
    }

    public void end() {
        dragView.setVisibility(View.GONE);
        sourceView = null;
    }

    public void setX(float x) {
        currentX = x;
        dragView.setX(x - dragView.getMeasuredWidth() / 2f);
    }

    public void setY(float y) {
        currentY = y;
        dragView.setY(y - dragView.getMeasuredHeight() / 2f);
    }
}
