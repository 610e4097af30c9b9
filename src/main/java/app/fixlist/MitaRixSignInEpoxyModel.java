package app.fixlist;

import com.airbnb.epoxy.D_2;
import com.airbnb.epoxy.E_2;
import com.airbnb.epoxy.J;
import com.airbnb.epoxy.x_2;

/**
 * Epoxy model with no own fields. Equality and hash depend only on the superclass state.
 */
public final class MitaRixSignInEpoxyModel extends E_2<UnderlinedTextHolder> implements J<UnderlinedTextHolder> {

    @Override
    public final UnderlinedTextHolder v() {
        return new UnderlinedTextHolder();
    }

    @Override
    public final D_2<UnderlinedTextHolder> l(long id) {
        // Returns this so the id call can be chained.
        super.l(id);
        return this;
    }

    @Override
    public final int i() {
        // 布局资源 id
        return 2131558641;
    }

    @Override
    public final void a(int position, UnderlinedTextHolder underlinedTextHolder) {
        // Each check passes the position along with a message naming the phase in which the model
        // changed.
        t(position, "The model was changed during the bind call.");
    }

    @Override
    public final void b(int position, UnderlinedTextHolder underlinedTextHolder) {
        t(position, "The model was changed between being added to the controller and being bound.");
    }

    @Override
    public final void s(UnderlinedTextHolder underlinedTextHolder) {
    }

    @Override
    public final void c(x_2 controller) {
        controller.addInternal(this);
        d(controller);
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
        // No own fields to mix in, so models that are equal under equals still hash equally.
        return result * 923521;
    }
}
