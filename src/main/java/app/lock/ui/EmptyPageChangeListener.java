package app.lock.ui;

/**
 * Every callback is empty, so page events are ignored.
 */
public final class EmptyPageChangeListener implements B0.j_2 {
    @Override
    public final void onPageScrolled(int pos, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageSelected(int pos) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
