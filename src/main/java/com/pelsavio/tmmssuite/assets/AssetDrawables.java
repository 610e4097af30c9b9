package com.pelsavio.tmmssuite.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Images of the product's branding (action-bar icon and background, banners), by file name: from the
 * co-branding folder when a partner's set has been downloaded there, else from the app's assets.
 */
public final class AssetDrawables {
    private static final String COBRANDING_DIR = "cobranding";
    private static AssetDrawables instance;

    private final Context context;

    private AssetDrawables(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AssetDrawables getInstance(Context context) {
        if (instance == null) {
            instance = new AssetDrawables(context);
        }
        return instance;
    }

    private File cobrandingDir() {
        return new File(context.getFilesDir(), COBRANDING_DIR);
    }

    /** A partner's image set is in use. */
    public boolean isCobrandingEnabled() {
        String[] files = cobrandingDir().list();
        return files != null && files.length > 0;
    }

    /** The image of that name, or null when neither the co-branding set nor the assets have it. */
    public Drawable getDrawable(String name) {
        File branded = new File(cobrandingDir(), name);
        if (branded.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(branded.getPath());
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        try (InputStream in = context.getAssets().open(name)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }
}
