/*
 * Closes a dialog when one of its buttons is clicked. The action code picks a branch, and both
 * branches end by dismissing the dialog.
 */
package app.fixlist;

import android.content.DialogInterface;

import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;

/**
 * Dialog 对话框按钮点击后关闭对话框。
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    /**
     * Branch selector set at construction. 0 takes the plain path, and any other value reads
     * SsoLoginActivity.NO_PAGE before dismissing.
     */
    public final int action;

    public DismissClickListener(int action) {
        super();
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            default: {
                // 仅读取该静态字段，值未使用
                int noPage = SsoLoginActivity.NO_PAGE;
                dialog.dismiss();
                break;
            }
        }
    }
}
