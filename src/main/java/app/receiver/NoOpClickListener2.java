/*
 * Click listener with an empty onClick; a tap runs no code.
 */
package app.receiver;

import android.view.View;

public final class NoOpClickListener2 implements View.OnClickListener {
    public NoOpClickListener2() {
    }

    @Override
    public void onClick(View v) {
    }
}
