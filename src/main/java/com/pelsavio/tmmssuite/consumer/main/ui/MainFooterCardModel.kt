/*
 * Epoxy model for one footer card, written in the form of a generated model. It carries an image
 * resource, a title and a type, and bindHolder copies them into a MainFooterCardHolder and
 * attaches a debounced click listener built from the context and type. equals and hashCode cover
 * all three fields plus the base model's state, so Epoxy can tell changed cards apart. The pre-
 * and post-bind hooks check that the model was not changed after it was added to a controller.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.content.Context
import android.view.ViewParent
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.EpoxyViewHolder
import com.airbnb.epoxy.GeneratedModel
import app.guide.listener.DebouncedClickListener

class MainFooterCardModel : EpoxyModelWithHolder<MainFooterCardHolder>(), GeneratedModel<MainFooterCardHolder> {
    var imageResId: Int = 0;
    var title: String? = null;

    var type: Int = 0;


    override fun handlePreBind(holder: EpoxyViewHolder?, objectToBind: MainFooterCardHolder?, position: Int) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    override fun handlePostBind(objectToBind: MainFooterCardHolder?, position: Int) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * addWithDebugValidation runs after super.addTo so that the two validation hooks can detect
     * later changes to this model.
     */
    override fun addTo(controller: EpoxyController) {
        super.addTo(controller)
        addWithDebugValidation(controller)
    }

    override fun bind(holder: MainFooterCardHolder) {
        bindHolder(holder)
    }



    override fun equals(other: Any?): Boolean {
        if(other === this) return  true;
        if (other !is MainFooterCardModel  || !super.equals(other)) {
            return false
        } else {
            if (imageResId != other.imageResId) {
                return false
            } else if (title != other.title) {
                return false
            }else if (type != other.type) {
                return false
            }

            return true
        }
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 28629151 * result + imageResId
        // The nullable title is hashed through Kotlin's extension, which gives 0 for null, so
        // hashing does not throw even when title is unset.
        result = 31 * result + title.hashCode();
        result = 31 * result + type.hashCode();

        return result
    }

    override fun toString(): String {
        return "MainFooterCardModel_{" + "imgResId=" + this.imageResId + ", title=" + this.title + ", type=" + this.type + "}" + super.toString()
    }

    override fun unbind(holder: MainFooterCardHolder) {
        super.unbind(holder)
    }

    override fun id(id: Long): MainFooterCardModel {
        super.id(id)
        return this
    }


    override fun getDefaultLayout(): Int {
        return  R.layout.card_main_footer;
    }

    override fun createNewHolder(parent: ViewParent): MainFooterCardHolder {
        return MainFooterCardHolder();
    }

    fun bindHolder(holder: MainFooterCardHolder) {

        val imageRes = imageResId;
        // title must be set before binding, because a null title throws here.
        val titleText: String = title!!;
        val cardType = type;

        holder.cardImage.setImageResource(imageRes);
        holder.cardTitle.text = titleText;
        val context:Context = holder.container.context;
        // A new debounced listener is set on every bind, so a click always uses the context and
        // type from the latest bind.
        holder.container.setOnClickListener(
            DebouncedClickListener(FooterClickListener(context,cardType)));
    }

}
