package app.manager.holder;

/**
 * The views and values of one row, held untyped: a purchase plan row (view, texts, product and
 * whether it is selected) or the app-lock screen's input views. Readers cast each field.
 */
public final class PlanViewHolder {

    // purchase plan row
    public Object view;
    public Object planExtra;
    public Object nameText;
    public Object priceText;
    public Object periodText;
    public Object badgeText;
    public Object isPremium;
    public Object selected;
    public Object productId;
    public Object name;
    public Object detail;
    public Object type;

    // app-lock screen
    public Object titleText;
    public Object forgotButton;
    public Object pinView;
    public Object passwordEdit;
    public Object pinLayout;
    public Object passwordLayout;
    public Object patternLayout;
    public Object forgotPasswordText;
    public Object errorText;
    public Object fingerprintText;
    public Object patternView;
}
