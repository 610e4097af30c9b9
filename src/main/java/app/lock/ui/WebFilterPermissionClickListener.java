/*
 * Click listener that opens AllowPermissionsActivity from the given fragment. The intent carries
 * an "is_source" extra that tags the request as coming from the web-filter page.
 */
package app.lock.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;

public final class WebFilterPermissionClickListener implements View.OnClickListener {
    public final WebsiteFilterFragment fragment;

    public WebFilterPermissionClickListener(WebsiteFilterFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(fragment.getActivity(), AllowPermissionsActivity.class);
        i.putExtra("is_source", "from_parental_control_web_filter");
        fragment.startActivity(i);
    }
}
