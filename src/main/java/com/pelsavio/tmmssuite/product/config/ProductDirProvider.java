package com.pelsavio.tmmssuite.product.config;

import android.content.Context;

import java.io.File;

/** Where product updates live: the downloaded APK and its product.properties. */
public final class ProductDirProvider {
	private ProductDirProvider() {
	}

	public static String getDirectory(Context context) {
		File dir = new File(context.getApplicationContext().getFilesDir(), "product_update");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
