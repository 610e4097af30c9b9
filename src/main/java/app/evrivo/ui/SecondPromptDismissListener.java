/*
 * Hides the second prompt and stores promptTime plus one. 1 becomes 2, so the second prompt
 * returns with its alternate text; 2 becomes 3, which hides both prompts.
 */
package app.evrivo.ui;

import android.view.View;

import app.prefs.PrefsHolder;

public final class SecondPromptDismissListener implements View.OnClickListener {
    public final EvriVoCardHelper card;

    public SecondPromptDismissListener(EvriVoCardHelper card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        EvriVoCardHelper c = card;
        c.secondPromptLayout.setVisibility(View.GONE);
        int updatedTime = ++c.promptTime;
        PrefsHolder.prefs.putInt("evrivo_prompt_time", updatedTime);
    }
}
