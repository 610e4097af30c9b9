/*
 * Epoxy model for a row that holds an UnderlinedTextHolder and uses a single fixed layout. It
 * binds no data of its own. The validation calls around binding fail if the model changes between
 * being added and being bound, or during the bind. Because there are no extra fields, equals and
 * hashCode reduce to the EpoxyModel base comparison.
 */
package app.fixlist;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

public final class MitaRixSignInEpoxyModel extends EpoxyModelWithHolder<UnderlinedTextHolder> implements GeneratedModel<UnderlinedTextHolder> {

    @Override
    public final UnderlinedTextHolder createNewHolder(ViewParent parent) {
        return new UnderlinedTextHolder();
    }

    @Override
    public final EpoxyModel<UnderlinedTextHolder> id(long id) {
        // Calls the base id setter, then returns this so the result can be chained as an
        // EpoxyModel.
        super.id(id);
        return this;
    }

    @Override
    public final int getDefaultLayout() {
        // 布局资源 id
        return 2131558641;
    }

    @Override
    public final void handlePostBind(UnderlinedTextHolder underlinedTextHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public final void handlePreBind(EpoxyViewHolder viewHolder, UnderlinedTextHolder underlinedTextHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public final void unbind(UnderlinedTextHolder underlinedTextHolder) {
    }

    @Override
    public final void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Runs after super.addTo so the validation snapshot is taken of the model as it was added.
        addWithDebugValidation(controller);
    }

    @Override
    public final String toString() {
        return "MitaRixSignInModel_{}" + super.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MitaRixSignInEpoxyModel)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        // Only the base hash contributes, matching equals, which adds no checks beyond the
        // superclass.
        return result * 923521;
    }
}
