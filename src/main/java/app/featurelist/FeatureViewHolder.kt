/*
 * Looks up the title, free-marker, premium-marker and content views of one feature_item row once,
 * so FeatureAdapter can rebind the holder without repeated findViewById calls.
 */
package app.featurelist


import com.pelsavio.tmmspersonal.R
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class FeatureViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
    val featureTitle: TextView = rootView.findViewById(R.id.tv_feature_title)
    val isFreeLayout: LinearLayout = rootView.findViewById(R.id.ll_is_free)
    val isPremiumLayout: LinearLayout = rootView.findViewById(R.id.ll_is_premium)
    val contentLayout: LinearLayout = rootView.findViewById(R.id.ll_content)
}
