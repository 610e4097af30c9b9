package androidx.appcompat.widget;

/**
 * The views of the feature demo menu (activity_feature_demo_main): the root, the container of the
 * demo rows and the five rows (layout_item1 to layout_item5). The activity fills the slots after
 * its look-ups and casts each view back.
 */
public final class FeatureDemoMainBinding {
    public Object root;
    public Object container;
    public Object item1;
    public Object item2;
    public Object item3;
    public Object item4;
    public Object item5;
}
