/*
 * Shows a list in one of two modes, chosen by which public constructor is used. The `source` and
 * `payload` fields swap meaning by mode. In normal mode `payload` is the activity and `source` is
 * a copied string list, and each string is bound into a text row. In guide mode `payload` is a
 * sorted `FeatureDemoItem` array from `ABTest` and `source` is the `FeaturesGuideView`. Each guide
 * card gets a rounded background, an image, a title and a click listener, and the first card is
 * highlighted once through the guide view's `enabled` flag. Every method branches on the
 * `viewType` field, so the constructor alone fixes how counting, creating and binding behave.
 */
package app.sellerel

import com.pelsavio.tmmspersonal.R

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.background.RemoteConfigManager2
import views.ViewBindingHolder
import app.guide.FeatureDemoItem
import app.guide.FeaturesGuideClickListener2
import app.guide.FunctionComparator
import app.guide.GuideItemViewHolder
import app.guide.MapValueComparator
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.tutorial.ViewFinder
import app.util.AppUtils
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeaturesGuideView
import com.pelsavio.tmmssuite.consumer.wtp.symenix.noti.ui.NotificationAlertActivity
import com.pelsavio.tmmssuite.tracker.ABTest

/**
 * 根据构造参数区分普通适配器和引导界面适配器
 */
class FeatureCardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mode values stored in the `viewType` field; every branch tests only `MODE_NORMAL`, so any
     * other value behaves as guide mode.
     */
    companion object {
        private const val MODE_NORMAL = 0
        private const val MODE_GUIDE = 1
    }

    /**
     * The adapter mode, fixed at construction; it is separate from the `viewType` parameter that
     * `onCreateViewHolder` receives and ignores.
     */
    val viewType: Int
    /**
     * Normal mode: the copied string list. Guide mode: the `FeaturesGuideView`, read for
     * resources, sizes and the `enabled` flag.
     */
    var source: Any
    /**
     * Normal mode: the activity used to inflate rows. Guide mode: the sorted
     * `Array<FeatureDemoItem>`; it is a `var` so the guide constructor can replace the
     * placeholder.
     */
    var payload: Any

    /**
     * Argument order is mode, payload, source, so the public constructors pass the activity as
     * payload and the list or view as source.
     */
    private constructor(
        viewType: Int,
        payload: Any,
        source: Any,
    ) : super() {
        this.viewType = viewType
        this.payload = payload
        this.source = source
    }

    /**
     * The list is copied, so later changes to the caller's list do not change the item count or
     * contents.
     */
    constructor(activity: NotificationAlertActivity, dataSet: ArrayList<String>)
        : this(MODE_NORMAL, activity, ArrayList(dataSet))

    /**
     * An empty array is passed first only to satisfy the primary constructor; the body replaces it
     * with the `ABTest` order array.
     */
    constructor(view: FeaturesGuideView)
        : this(MODE_GUIDE, emptyArray<FeatureDemoItem>(), view) {
        Logger2.log("FeaturesGuideView ListCardAdapter init : ${RemoteConfigManager2.getValue("feature_item_order")}")
        val itemCards = ABTest.getFeatureItemOrderArray().toTypedArray()
        // `payload` is set before sorting. It holds the same array reference, so the in-place
        // `sortWith` below is what the adapter later reads, without reassigning.
        payload = itemCards
        Logger2.log("FeaturesGuideView data size before getFeatureItemOrder ${itemCards.size}")
        val featureItemOrder = ABTest.getFeatureItemOrder()
        Logger2.log("FeaturesGuideView data size before sort ${itemCards.size}")
        // Sorts in place with a comparator built from the `featureItemOrder` map; the logged sizes
        // before and after show the sort keeps the element count.
        itemCards.sortWith(FunctionComparator(
            MapValueComparator(featureItemOrder, 1)))
        Logger2.log("FeaturesGuideView data size after sort ${itemCards.size}")
    }

    override fun getItemCount(): Int {
        return when (viewType) {
            MODE_NORMAL -> {
                val dataSet = source as ArrayList<String>
                dataSet.size
            }
            else -> {
                // The array sorted in the guide constructor.
                val itemCards = payload as Array<FeatureDemoItem>
                Logger2.log("FeaturesGuideView getItemCount ${itemCards.size}")
                itemCards.size
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            MODE_NORMAL -> {
                val dataSet = source as ArrayList<String>
                val viewHolder = holder as ChildCheckChangeListener
                // Guards against a position past the end of the list; such a row keeps whatever
                // text it had before.
                if (position < dataSet.size) {
                    val appName = dataSet[position]
                    viewHolder.textView.text = appName
                }
            }
            else -> {
                val guideView = source as FeaturesGuideView
                val itemCards = payload as Array<FeatureDemoItem>
                val viewHolder = holder as GuideItemViewHolder

                // The same `item_bg` resource is decoded again on every bind and then masked to
                // rounded corners with a 3 dp radius.
                val src = BitmapFactory.decodeResource(guideView.resources, R.drawable.item_bg)
                val roundPx = AppUtils.dpToPxFloat(guideView.context, 3f)
                val resultBitmap = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(resultBitmap)
                val paint = Paint().apply {
                    isAntiAlias = true
                }
                val rect = Rect(0, 0, src.width, src.height)
                // The rounded rectangle is drawn first as the mask. `SRC_IN` then keeps source
                // pixels only where that mask is opaque, so the corners stay transparent;
                // reversing the order would lose the rounding.
                canvas.drawRoundRect(RectF(rect), roundPx, roundPx, paint)
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                canvas.drawBitmap(src, rect, rect, paint)
                viewHolder.iconView.setImageBitmap(resultBitmap)

                // The item's image resource goes into `arrowView`, while the rounded background
                // goes into `iconView`.
                val itemCard = itemCards[position]
                val resId = itemCard.imageResId
                viewHolder.arrowView.setImageResource(resId)
                val text = itemCard.title
                viewHolder.titleView.text = text
                // Every bind resets to half opacity, because a recycled holder may still carry the
                // full opacity set for the highlighted card.
                viewHolder.itemView.alpha = 0.5f

                // Runs at most once per guide view: the first bind of position 0 sets `enabled`,
                // so later rebinds of position 0 skip the highlight and check mark.
                if (position == 0 && !guideView.enabled) {
                    guideView.enabled = true
                    viewHolder.itemView.alpha = 1f
                    viewHolder.showCheck()
                }

                // The click handler receives this adapter, the bound position and the guide view,
                // wrapped in `DebouncedClickListener`.
                viewHolder.container.setOnClickListener(DebouncedClickListener(
                    FeaturesGuideClickListener2(this, position, guideView)
                ))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Branches on the stored mode, not on the `viewType` parameter.
        return when (this.viewType) {
            MODE_NORMAL -> {
                // In normal mode `payload` holds the activity, so its context inflates the row.
                val activity = payload as NotificationAlertActivity
                val view = LayoutInflater.from(activity)
                    .inflate(R.layout.child_check_box_list, parent,false)
                ChildCheckChangeListener(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_guide_features_card, parent, false)
                // 逐个查找子视图，缺失时记录其ID用于异常信息
                var missingId = 2131362408
                val firstImage = ViewFinder.findChildViewById(2131362408, view) as ImageView?
                if (firstImage != null) {
                    missingId = 2131362409
                    val secondImage = ViewFinder.findChildViewById(2131362409, view) as ImageView?
                    if (secondImage != null) {
                        missingId = 2131362410
                        val frame = ViewFinder.findChildViewById(2131362410, view) as FrameLayout?
                        if (frame != null) {
                            missingId = 2131362411
                            val thirdImage = ViewFinder.findChildViewById(2131362411, view) as ImageView?
                            if (thirdImage != null) {
                                missingId = 2131362412
                                val label = ViewFinder.findChildViewById(2131362412, view) as TextView?
                                if (label != null) {
                                    // Assumes the inflated root is a `LinearLayout`; any other
                                    // root type throws `ClassCastException`.
                                    val root = view as LinearLayout
                                    val binding = ViewBindingHolder()
                                    binding.root = root
                                    binding.firstImage = firstImage
                                    binding.secondImage = secondImage
                                    binding.frame = frame
                                    binding.thirdImage = thirdImage
                                    binding.label = label
                                    val guideView = source as FeaturesGuideView
                                    val holder = GuideItemViewHolder(binding)

                                    // Card width and height come from the guide view's
                                    // `firstIndex` and `secondIndex` and are written back so the
                                    // new size takes effect.
                                    val layoutParams = holder.container.layoutParams
                                    layoutParams.width = guideView.firstIndex
                                    layoutParams.height = guideView.secondIndex
                                    holder.container.layoutParams = layoutParams
                                    return holder
                                }
                            }
                        }
                    }
                }
                // Reached only when one of the lookups above returned null.
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
        }
    }
}
