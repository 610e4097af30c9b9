/*
 * Dialog button handler with two modes set by its constructor. Kind 0, made with a fragment and an
 * AppInfo, dismisses the current dialog and opens a follow-up dialog whose message includes the
 * app name. Kind 1, made with a JsPromptResult and an EditText, confirms the web prompt with the
 * text typed into the field.
 */
package app.crash;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import app.dialog.DialogButtonListener;
import app.dialog.DialogClickListener;
import app.dialog2.DialogBuilder;
import app.info.AppInfo;

public final class PromptClickListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final Object target; // EditText or AppApkFragment
   public final Object payload; // JsPromptResult or AppInfo

   public PromptClickListener(JsPromptResult result, EditText editText) {
      kind = 1;
      payload = result;
      target = editText;
   }

   public PromptClickListener(AppApkFragment fragment, AppInfo appInfo) {
      kind = 0;
      target = fragment;
      payload = appInfo;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      switch (kind) {
         case 0:
            dialog.dismiss();
            AppApkFragment fragment = (AppApkFragment) target;
            DialogBuilder builder = new DialogBuilder(fragment.getActivity());
            builder.setTitle(2131886697);
            builder.message = fragment.getString(2131886698, ((AppInfo)payload).appName);
            builder.setPositiveButton(2131886631, new DialogButtonListener(17));
            // DialogClickListener here means the imported app.dialog class, not the one in this
            // package, because a single-type import shadows types of the same package.
            builder.setNegativeButton(2131887572, new DialogClickListener(this, 2));
            builder.create().show();
            break;
         default:
            String result = ((EditText)target).getText().toString();
            ((JsPromptResult)payload).confirm(result);
            break;
      }
   }
}
