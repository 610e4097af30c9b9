/*
 * Shows a title-less screen with a banner image loaded from app assets and a close button that
 * finishes the activity. The order matters: the no-title feature must be requested before
 * setContentView, and views are looked up after the layout is set.
 */
package com.pelsavio.tmmssuite.uninstallprotection;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.assets.AssetDrawables;
import com.pelsavio.tmmssuite.util.ActivityHelper;

public class ManageSpace extends Activity
{

    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.manage_space_dialog);

        ActivityHelper.setup((Activity) this);

        ImageView banner = (ImageView) findViewById(R.id.banner_about);
        // The cast requires this asset to load as a BitmapDrawable.
        BitmapDrawable bannerDrawable = (BitmapDrawable)AssetDrawables.getInstance(getApplicationContext()).getDrawable("banner_about.png");
        banner.setImageDrawable(bannerDrawable);
        ((Button)findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0)
            {
                ManageSpace.this.finish();
            }
        });
    }
}
