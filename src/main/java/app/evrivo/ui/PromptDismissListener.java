/*
 * Hides the first pay guard prompt and stores promptTime plus one. So 0 becomes 1, and the next
 * onResumeRefresh shows the second prompt instead.
 */
package app.evrivo.ui;

import android.view.View;

import app.prefs.PrefsHolder;

public final class PromptDismissListener implements View.OnClickListener {
    public final EvriVoCardHelper card;

    public PromptDismissListener(EvriVoCardHelper card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        EvriVoCardHelper c = card;
        c.firstPromptLayout.setVisibility(View.GONE);
        int updatedTime = ++c.promptTime;
        PrefsHolder.prefs.putInt("evrivo_prompt_time", updatedTime);
    }
}
