/*
 * Holds shared file names for the JavaScript engine files and the names of the folders that group
 * them.
 */
package com.pelsavio.socialprivacyscanner.update;

public class UpdateConstants {
	/**
	 * Script file names, used as-is, including case and extension.
	 */
	public static String JS_FILENAME_CONSTANTS = "Constants.js";
	public static String JS_FILENAME_FIXER = "Fixer.js";
	public static String JS_FILENAME_FIXERHELPER = "FixerHelper.js";
	public static String JS_FILENAME_SCANNER = "Scanner.js";
	public static String JS_FILENAME_SCANNERHELPER = "ScannerHelper.js";
	public static String JS_FILENAME_JQUERY = "jQuery.js";
	public static String JS_FILENAME_JQUERY_JSON = "jquery.json.js";
	public static String JS_FILENAME_SPRINTF = "sprintf.js";
	public static String JS_FILENAME_CONTEXTHELPER = "ContextHelper.js";
	public static String JS_FILENAME_PUTIL = "PUtil.js";

	/**
	 * Folder names, kept apart from the file names above.
	 */
	public static String FOLDER_NAME_3RDPARTY = "3rd_party";
	public static String FOLDER_NAME_FACEBOOK = "Facebook";
	public static String FOLDER_NAME_MFACEBOOK = "MFacebook";
	public static String FOLDER_NAME_PSENGINE = "PSEngine";
}
