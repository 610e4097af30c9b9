package app.manager.holder;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one plan card of the purchase screen (layout purchase_activity_item_sku), under the
 * names the card's model fills: the "best value" label marks the recommended plan, the top panel
 * carries the card background, the gift label is the badge, the monthly-price line is the intro
 * text, the trial-days line the price, and the two description lines the title and the text.
 */
public final class PurchaseSkuBinding {

    public final RelativeLayout root;
    public final TextView badge;
    public final LinearLayout background;
    public final TextView selectedIndicator;
    public final TextView introText;
    public final TextView priceText;
    public final TextView titleText;
    public final TextView descriptionText;

    public PurchaseSkuBinding(RelativeLayout root, TextView giftRedeemCode, LinearLayout topPackage,
            TextView bestValue, TextView monthlyPrice, TextView trialDays, TextView des1, TextView des2) {
        this.root = root;
        this.badge = giftRedeemCode;
        this.background = topPackage;
        this.selectedIndicator = bestValue;
        this.introText = monthlyPrice;
        this.priceText = trialDays;
        this.titleText = des1;
        this.descriptionText = des2;
    }
}
