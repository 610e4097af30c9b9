package com.pelsavio.tmmssuite.product.config;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.log.AppGlobals;
import app.log.Logger2;

/**
 * The product update settings (TargetVersion, TargetSize, Region...) in the product directory's
 * product.properties.
 */
public final class ProductConfig {
	public static final String FILE_NAME = "product.properties";

	private ProductConfig() {
	}

	/** The settings, or null when none have been stored yet. */
	public static Properties load() {
		Context context = AppGlobals.appContext;
		if (context == null) {
			return null;
		}
		File file = new File(ProductDirProvider.getDirectory(context), FILE_NAME);
		if (!file.exists()) {
			return null;
		}
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			properties.load(in);
			return properties;
		} catch (IOException e) {
			Logger2.error("ProductConfig", "cannot read " + file, e);
			return null;
		} finally {
			Logger2.closeQuietly(in);
		}
	}

	/** The product's region: 1 is the Japanese edition, 0 (the default) the global one. */
	public static int getRegion() {
		Properties properties = load();
		if (properties == null) {
			return 0;
		}
		try {
			return Integer.parseInt(properties.getProperty("Region", "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
