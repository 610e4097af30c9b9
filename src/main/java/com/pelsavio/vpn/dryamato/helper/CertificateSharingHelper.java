/*
 * Copies five certificate-related files, served by a content provider whose authority includes a
 * given id, into this app's private files directory. getSharingCertificates builds one content URI
 * per CERT_TYPE and copies each through saveCertFiles in a fixed order. It returns true only when
 * all five copies leave a file behind. The context is static and fixed at the first getInstance
 * call, so getInstance must run before any copy.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.pelsavio.vpn.cloud.utils.YamatoCertManager.CERT_TYPE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CertificateSharingHelper {
    private static final String TAG = "CertHandler";

    /**
     * Assigned only when the instance is first created; contexts passed to later getInstance calls
     * are ignored.
     */
    private static Context context;
    private static CertificateSharingHelper certHelper = null;

    public static CertificateSharingHelper getInstance(Context context) {
        if(certHelper==null) {
            certHelper = new CertificateSharingHelper();
            CertificateSharingHelper.context = context;

        }
        return certHelper;
    }

    /**
     * Streams the provider's content into a file of the given name in 1 KB chunks. Success means
     * the target file exists after the copy. Any file-not-found or I/O error yields false.
     */
    private boolean saveCertFiles(String privateFileUri , String targetFileName) {
        boolean result = false;
        Uri file_uri = Uri.parse(privateFileUri);
        try {

            ContentResolver readContentWrapper = context.getContentResolver();
            ParcelFileDescriptor pfd = readContentWrapper.openFileDescriptor(file_uri, "r");

            FileInputStream fi = new FileInputStream(pfd.getFileDescriptor());
            // Opening without append mode replaces any earlier file of the same name.
            FileOutputStream fos = context.openFileOutput(targetFileName , Context.MODE_MULTI_PROCESS);

            int byteRead = 0;
            int len = 1024;
            byte[] b = new byte[len];
            // Copies until read signals end of stream.
            while((byteRead = fi.read(b)) > 0){
                fos.write(b, 0, byteRead);
            }
            fos.flush();
            fi.close();
            fos.close();

            // openFileOutput writes into the app's files directory
            File f = new File(context.getFilesDir(), targetFileName);
            if (f.exists() && f.isFile()) {
                result = true;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean getSharingCertificates(String caUUID){
        boolean result = false;
        boolean caCert = false;
        boolean clientCertResult = false;
        boolean clientKeyResult = false;
        boolean p12Result = false;
        boolean certCredentialResult = false;

        String caCertUri = "content://share.certificate." + caUUID + "/CERT/" + CERT_TYPE.CA_CERT.toString();
        String clientCertUri = "content://share.certificate." + caUUID + "/CERT/" + CERT_TYPE.CLIENT_CERT.toString();
        String clientKeyUri = "content://share.certificate." + caUUID + "/CERT/" + CERT_TYPE.CLIENT_KEY.toString();
        String p12Uri = "content://share.certificate." + caUUID + "/CERT/" + CERT_TYPE.P12_FILE.toString();
        String certCredentialUri = "content://share.certificate." + caUUID + "/CERT/" + CERT_TYPE.CERT_CRENDENTIAL.toString() ;

        // Each target name is the package name joined directly to the type string with no
        // separator. All five copies are attempted even when an earlier one fails.
        caCert = saveCertFiles(caCertUri, context.getPackageName() +CERT_TYPE.CA_CERT.toString());
        clientCertResult = saveCertFiles(clientCertUri, context.getPackageName() + CERT_TYPE.CLIENT_CERT.toString());
        clientKeyResult = saveCertFiles(clientKeyUri, context.getPackageName() + CERT_TYPE.CLIENT_KEY.toString());
        p12Result = saveCertFiles(p12Uri, context.getPackageName() + CERT_TYPE.P12_FILE.toString());
        certCredentialResult = saveCertFiles(certCredentialUri, context.getPackageName() + CERT_TYPE.CERT_CRENDENTIAL.toString());

        if (caCert && clientCertResult && clientKeyResult && p12Result && certCredentialResult) {
            result = true;
        } else {

            // Logged only on failure, so the output shows which of the five copies failed.
            Log.d(TAG, "##### caCert:" + caCert);
            Log.d(TAG, "##### clientCertResult:" + clientCertResult);
            Log.d(TAG, "##### clientKeyResult:" + clientKeyResult);
            Log.d(TAG, "##### p12Result:" + p12Result);
            Log.d(TAG, "##### certCredentialResult:" + certCredentialResult);
        }

        return result;

    }
}
