/*
 * Copies the two text fields of a dragged source view into the target view, then paints one view
 * of the target with a fixed color resource.
 */
package app.callblock.listeners;

import android.view.View;
import android.widget.TextView;

import dragitems.DragItemBase;

public final class CallItemViewCopier extends DragItemBase {
    @Override
    public final void copyContent(View view, View view2) {
        TextView fromFirst = (TextView) view.findViewById(2131364103);
        CharSequence text = fromFirst.getText();
        TextView toFirst = (TextView) view2.findViewById(2131364103);
        toFirst.setText(text);
        TextView fromSecond = (TextView) view.findViewById(2131364118);
        CharSequence text2 = fromSecond.getText();
        TextView toSecond = (TextView) view2.findViewById(2131364118);
        toSecond.setText(text2);
        // Only the target view gets the color; the source view's background is left as it is.
        View background = view2.findViewById(2131362696);
        background.setBackgroundColor(view2.getResources().getColor(2131099748));
    }
}
