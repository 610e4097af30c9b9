package promo;

/**
 * One subscription plan offered on the OOT promotion page: its sku, its price text and the line
 * shown under it (the per-month price of a yearly plan, empty for a monthly one).
 */
public final class OotPlanItem {
    public final String sku;
    public final String price;
    public final String subtitle;

    public OotPlanItem(String sku, String price, String subtitle) {
        this.sku = sku;
        this.price = price;
        this.subtitle = subtitle;
    }
}
