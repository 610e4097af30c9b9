/*
 * Serves certificate and key files to other apps. openFile picks a file kind by comparing the
 * uri's last path segment with YamatoCertManager.CERT_TYPE names, asks YamatoCertManager for that
 * file's path and returns the file opened read-write. onCreate registers the authority
 * "share.certificate." plus the app's package name, with path CERT, in a static UriMatcher.
 * Insert, update, delete, getType and query change no data and return null or 0.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.pelsavio.vpn.cloud.utils.YamatoCertManager;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * shares the certificate files, selected by the last path segment of the uri
 */
public class YamatoCertificateContentProvider extends ContentProvider{
	public static final int CLIENT_CERTIFICATE = 1;
	public static final int CA_CERTIFICATE = 2;
	public static final int PRIVATE_KEY = 3;
	
	public static final String AUTHORITY = "share.certificate";
	public static final String PATH = "CERT";
	private static UriMatcher mUriMatcher = null;
	
	@Override
	public int delete(Uri uri, String arg1, String[] arg2) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues arg1) {
		return null;
	}

	@Override
	public boolean onCreate() {
		Log.d("yamatoProvider", "onCreate");
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Because the authority ends with the hosting app's package name, each app that includes
		// this provider gets its own distinct authority.
		mUriMatcher.addURI(AUTHORITY+"."+getContext().getPackageName(), PATH, CLIENT_CERTIFICATE);
		mUriMatcher.addURI(AUTHORITY+"."+getContext().getPackageName(), PATH, CA_CERTIFICATE);
		mUriMatcher.addURI(AUTHORITY+"."+getContext().getPackageName(), PATH, PRIVATE_KEY);
		return false;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		Log.d("yamatoProvider", "openFile, uri:"+uri.toString());
		ParcelFileDescriptor pfd =null;
		// The fragment is used only in the log message of the fallback branch.
		String requestId = uri.getFragment();
		// The uri needs at least one path segment: with none, getLastPathSegment returns null and
		// the first equals call throws NullPointerException.
		String lastSegment = uri.getLastPathSegment();
		// Each branch compares against the enum constant's toString, so the segment must match
		// that text exactly, case included.
		if(lastSegment.equals(YamatoCertManager.CERT_TYPE.CA_CERT.toString())){
			String ca = YamatoCertManager.getShareFileName(getContext(),YamatoCertManager.CERT_TYPE.CA_CERT);
			Log.d("yamatoProvider", "ca cert:"+ca);
			// MODE_READ_WRITE without MODE_CREATE opens only an existing file; if the path does
			// not exist, open throws FileNotFoundException to the caller.
			pfd = ParcelFileDescriptor.open(new File(ca), ParcelFileDescriptor.MODE_READ_WRITE);
		}else if(lastSegment.equals(YamatoCertManager.CERT_TYPE.CLIENT_CERT.toString())){
			String clientCert= YamatoCertManager.getShareFileName(getContext(),YamatoCertManager.CERT_TYPE.CLIENT_CERT);
			Log.d("yamatoProvider", "client cert:"+clientCert);
			pfd = ParcelFileDescriptor.open(new File(clientCert),  ParcelFileDescriptor.MODE_READ_WRITE);
		}
		else if(lastSegment.equals(YamatoCertManager.CERT_TYPE.CLIENT_KEY.toString())){
			String key=YamatoCertManager.getShareFileName(getContext(),YamatoCertManager.CERT_TYPE.CLIENT_KEY);
			Log.d("yamatoProvider", "key:"+key);
			pfd = ParcelFileDescriptor.open(new File(key),  ParcelFileDescriptor.MODE_READ_WRITE);
		}else if(lastSegment.equals(YamatoCertManager.CERT_TYPE.P12_FILE.toString())){
			String key=YamatoCertManager.getShareFileName(getContext(),YamatoCertManager.CERT_TYPE.P12_FILE);
			Log.d("yamatoProvider", "key:"+key);
			pfd = ParcelFileDescriptor.open(new File(key),  ParcelFileDescriptor.MODE_READ_WRITE);
		}else if(lastSegment.equals(YamatoCertManager.CERT_TYPE.CERT_CRENDENTIAL.toString())){
			String key=YamatoCertManager.getShareFileName(getContext(),YamatoCertManager.CERT_TYPE.CERT_CRENDENTIAL);
			Log.d("yamatoProvider", "key:"+key);
			pfd = ParcelFileDescriptor.open(new File(key),  ParcelFileDescriptor.MODE_READ_WRITE);
		}else{
			Log.d("yamatoProvider", "fragment:"+requestId+" lastSegment:"+lastSegment);
			// Segments matching no file kind go to the base ContentProvider.openFile, which throws
			// FileNotFoundException.
			pfd = super.openFile(uri, mode);
			
		}
		return pfd;
	}

	@Override
	public Cursor query(Uri uri, String[] arg1, String arg2, String[] arg3,
			String arg4){
		// The last segment is read as in openFile, but the PWD and GATEWAY branches do nothing, so
		// every uri gets null.
		uri.getFragment();
		String lastSegment = uri.getLastPathSegment();
		if(lastSegment.equals("PWD")){
			
		}else if(lastSegment.equals("GATEWAY")){
			
		}
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues arg1, String arg2, String[] arg3) {
		return 0;
	}

}
