/*
 * Binds the presenter's list of privacy options into dialog rows, in one of two modes that the
 * presenter reports. In the improve-all mode, each row shows a title and a coloured "current ->
 * new" line, with no check mark and no click. In the improve-one mode, each row shows an optional
 * not-recommended warning and a check mark where the row's title equals its current value. Tapping
 * a row writes its title into every item through the presenter and redraws the list. Every read
 * and write goes through the presenter, and the adapter keeps no list of its own.
 */
package com.pelsavio.socialprivacyscanner.adapter

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsavio.socialprivacyscanner.R
import com.pelsavio.socialprivacyscanner.model.PrivacyItemData
import com.pelsavio.socialprivacyscanner.presenter.CustomAlertDialogPresenter
import app.guide.listener.DebouncedClickListener

/**
 * Adapter for privacy setting dialog
 *
 */

class PrivacyDialogAdapter(private val mContext: Context,
                           private val presenter: CustomAlertDialogPresenter)
    : RecyclerView.Adapter<PrivacyDialogAdapter.MyViewHolder>() {

    val mInflater: LayoutInflater = LayoutInflater.from(mContext)

    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val tvPrivacyTitle: TextView = view.findViewById(R.id.tv_item_title)
        val tvPrivacyDesc: TextView = view.findViewById(R.id.tv_item_desc)
        val imgCheck: ImageView = view.findViewById(R.id.img_check)
    }

    override fun getItemCount(): Int {
        return presenter.privacyItemData.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A position beyond the presenter's list leaves the holder exactly as it was bound before.
        if (presenter.privacyItemData.size > position) {
            val data = presenter.getItemInPosition(position)

            // If the presenter reports neither mode, the row keeps whatever a recycled holder last
            // showed.
            if (presenter.isImproveAllType()) {
                holder.tvPrivacyTitle.text = data.privacyTitle
                holder.tvPrivacyDesc.text = generateDesc(data.currentValue, data.propertyValue)
                holder.imgCheck.visibility = View.GONE
            } else if (presenter.isImproveOneType()) {
                holder.tvPrivacyTitle.text = data.privacyTitle
                holder.tvPrivacyDesc.text = generateNotRecommended(data.notRecommended)
                // A tap sets every item's current value to the tapped title, so afterwards the
                // check appears on the rows whose title matches the tapped one.
                if (data.privacyTitle == data.currentValue) {
                    holder.imgCheck.visibility = View.VISIBLE
                } else {
                    holder.imgCheck.visibility = View.GONE
                }
                setListener(holder.itemView, position)
            }
        }
    }

    private fun setListener(view: View, position: Int) {
        if (presenter.isImproveOneType()) {
            if (presenter.privacyItemData.size > position) {
                val data = presenter.privacyItemData[position]
                // The item is captured at bind time, and the click is debounced so that rapid
                // repeated taps do not run applyTitleToAll again.
                view.setOnClickListener(DebouncedClickListener(View.OnClickListener { clickedView ->
                    applyTitleToAll(data, clickedView)
                }))
            }
        } else {
            view.setOnClickListener(null)
        }
    }

    /**
     * Helper for generating string combination of current/new privacy options
     */
    private fun generateDesc(simOption1: String?, simOption2: String?): SpannableString {
        if (simOption1 == null || simOption2 == null) {
            return SpannableString("")
        }

        // For example, "Public" and "Friends" give "Public -> Friends". The first span covers 0 to
        // 6, and the second starts at 6 + 4 = 10, which skips the four characters of " -> ".
        val str = "$simOption1 -> $simOption2"
        val notation = SpannableString(str)
        val option1Color = ForegroundColorSpan(mContext.resources.getColor(R.color.colorOption1))
        val option2Color = ForegroundColorSpan(mContext.resources.getColor(R.color.colorOption2))
        notation.setSpan(option1Color, 0, simOption1.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        notation.setSpan(option2Color, simOption1.length + 4, str.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return notation
    }

    /**
     * Helper for generating not recommended alert for specific option
     */
    private fun generateNotRecommended(isNotRecommended: Boolean): SpannableString {
        // An empty spannable still overwrites the description, so a recycled row does not keep an
        // old warning.
        if (!isNotRecommended) {
            return SpannableString("")
        }
        val notRecommended = mContext.getString(2131887990)
        val notStr = SpannableString(notRecommended)
        val notColor = ForegroundColorSpan(mContext.resources.getColor(R.color.colorOption1))
        notStr.setSpan(notColor, 0, notRecommended.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return notStr
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val view = mInflater.inflate(2131558655, viewGroup, false)
        return MyViewHolder(view)
    }

    /**
     * All items end up sharing one current value, which is what the check-mark test in
     * onBindViewHolder relies on. A full rebind is needed because every row's check state may
     * change.
     */
    private fun applyTitleToAll(content: PrivacyItemData, view: View) {
        val size = presenter.privacyItemData.size
        for (i in 0 until size) {
            presenter.updateItemInPosition(content.privacyTitle, i)
        }
        notifyDataSetChanged()
    }
}
