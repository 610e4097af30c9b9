package app.permissions;

/**
 * Receives a click on one permission item of the combo permission list, by the item's id.
 */
public interface ItemClicker {
    void onItemClicked(String itemId);
}
