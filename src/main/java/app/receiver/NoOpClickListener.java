/*
 * Click handler whose onClick ignores every click and does nothing.
 */
package app.receiver;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// No-op
	}
}
