package ui.tabs;

/** Told when the tab that is already selected is tapped again. */
public interface OnTabReselectedListener {
    void onTabReselected(int position);
}
