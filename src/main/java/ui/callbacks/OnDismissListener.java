package ui.callbacks;

/**
 * Callback for a dismiss event
 */
public interface OnDismissListener {

    /**
     * Callback for dismiss view
     */
    void onDismiss();
}
