/*
 * Carries references to the views of one report-list row for a RecyclerView, from title and icon
 * through count, action and promo views.
 */
package app.report.list;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ReportViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public TextView descriptionView;
    public TextView countView;
    public TextView periodView;
    public RelativeLayout contentLayout;
    public RelativeLayout countLayout;
    public ImageView statusIcon;
    public ImageView arrowIcon;
    public RelativeLayout imageLayout;
    public TextView imageText;
    public ImageView imageIcon;
    public Button actionButton;
    public View divider;
    public TextView subtitleView;
    public TextView countLabel;
    public View actionView;
    public View barView;
    public View clickArea;
    public ImageView checkIcon;
    public RelativeLayout promoView;
    public TextView promoText;
    public ImageView promoIcon;

    /**
     * Only the item view goes to the superclass; the constructor sets no field, so each one stays
     * null until assigned from outside and must be set before code reads it.
     */
    public ReportViewHolder(View view) {
        super(view);
    }
}
