package views

/**
 * Views of a hand-bound layout, looked up once when the layout is inflated; each user casts a slot
 * to the view type it put there (the notification scan page: image, switch, included layout, text;
 * the feature guide rows: root, three images, frame and label).
 */
class ViewBindingHolder {
    @JvmField var imageView: Any? = null
    @JvmField var switcher: Any? = null
    @JvmField var includedLayout: Any? = null
    @JvmField var textView: Any? = null
    @JvmField var root: Any? = null
    @JvmField var firstImage: Any? = null
    @JvmField var secondImage: Any? = null
    @JvmField var frame: Any? = null
    @JvmField var thirdImage: Any? = null
    @JvmField var label: Any? = null
}
