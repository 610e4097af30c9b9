package com.pelsavio.vpn.cloud.utils;

import android.content.Context;
import android.util.Log;

import com.pelsavio.vpn.dryamato.data.YamatoVPNProfile;
import com.pelsavio.vpn.dryamato.data.YamatoVPNProfileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class YamatoCertManager {
    private static final String TAG = "YamatoCertManager";

    private static void copyCertFile(String fromFile, String toFile) {
        try {

            File f1 = new File(fromFile);
            File f2 = new File(toFile);
            InputStream in = new FileInputStream(f1);

            // Overwrites the target file
            OutputStream out = new FileOutputStream(f2);

            // Copies in 1 KB chunks. read returns -1 at end of file, which ends the loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            System.out.println("[" + toFile + "] File copied.");
        } catch (FileNotFoundException ex) {
            Log.e(TAG, ex.getMessage() + " in the specified directory.");
            System.exit(0);
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearAllFiles(Context context) {
        try{
            for (CERT_TYPE certType : CERT_TYPE.values()) {
                // No separator sits between package name and type, so each file is named as the
                // package name immediately followed by a name such as CLIENT_KEY.
                String file_name = context.getFilesDir().getAbsolutePath() +"/"+ context.getPackageName() + certType.toString();
                File file = new File(file_name);
                Log.i(TAG, "file path:" + file.getAbsolutePath());
                if(file.exists())
                    file.delete();
            }

        } catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }

    public static boolean isAllCertsExistByPkgName(Context context) {
        // Only a missing file makes this false; an exception during the check counts as all present
        boolean isAllExist = true;
        Log.i(TAG, "isAllCertsExistByPkgName:");
        try{
            for (CERT_TYPE certType : CERT_TYPE.values()) {
                String file_name = context.getFilesDir().getAbsolutePath() +"/"+ context.getPackageName() + certType.toString();
                File file = new File(file_name);
                Log.i(TAG, "file path:" + file.getAbsolutePath());
                // The loop stops at the first missing type, so the result is true only if all five
                // type files exist.
                isAllExist = file.exists();
                if(!isAllExist)
                    break;
            }

        } catch(Exception e){
            Log.e(TAG, e.toString());
        }

        // Logs every file under the files directory, recursing into subdirectories.
        printAllCertficateFiles(context.getFilesDir().getAbsolutePath());
        Log.e(TAG, "isAllCertsExistByPkgName:" + isAllExist);
        return isAllExist;
    }

    public static boolean isAllCertsExistByGateway(Context context, String certUrlAsKey) {
        // A null key returns false at once, without trying the package-named fallback.
        boolean isAllExist = false;
        Log.i(TAG, "CERT URL AS KEY:" + certUrlAsKey);
        if(certUrlAsKey!=null){
            // Only a missing file makes this false; an exception during the check counts as all present
            isAllExist = true;
            try{
                for (CERT_TYPE certType : CERT_TYPE.values()) {
                    String file_name = context.getFilesDir().getAbsolutePath() +"/"+ certUrlAsKey.replace("https://", "") + certType.toString();
                    String to_file_name = context.getFilesDir().getAbsolutePath() +"/"+ context.getPackageName() + certType.toString();
                    File file = new File(file_name);
                    Log.i(TAG, "file path:" + file.getAbsolutePath());
                    isAllExist = file.exists();
                    if(!isAllExist)
                        break;
                    else
                        copyCertFile(file_name, to_file_name);
                }

            } catch(Exception e){
                Log.e(TAG, e.toString());
            }

            printAllCertficateFiles(context.getFilesDir().getAbsolutePath());
            Log.e(TAG, "isAllCertsExistByGateway:" + isAllExist);
            // When the keyed set is incomplete, the existing package-named set decides the result.
            if(isAllExist==false){
                isAllExist = isAllCertsExistByPkgName(context);
            }
        }


        return isAllExist;
    }

    /**
     * print all certificate files after verifying and generating
     * @param forderName
     */
    private static void printAllCertficateFiles(String forderName) {
        File files = new File(forderName);
        if (files.isDirectory()) {
            File[] fileArray = files.listFiles();
            for (int i = 0; i < fileArray.length; i++) {
                if (fileArray[i].isDirectory()) {
                    printAllCertficateFiles(fileArray[i].getAbsolutePath());
                } else {
                    Log.d(TAG, ">>>>> file:" + fileArray[i].getAbsolutePath());
                }
            }
        }
    }

    public static boolean isCertFileExist(Context context, String certServerURL, CERT_TYPE certType) {
        String file_name = context.getFilesDir().getAbsolutePath() +"/"+ certServerURL + certType.toString() ;
        File file = new File(file_name);
        Log.e(TAG, "file: " + file.getAbsolutePath() + "/" + certServerURL.replaceAll("-","_") + certType.toString() + " is exist:" + file.exists());
        return file.exists();
    }

    public static boolean isCertFileExist(Context context, CERT_TYPE certType) {
        String file_name = context.getFilesDir().getAbsolutePath() +"/"+ context.getPackageName() + certType.toString() ;
        File file = new File(file_name);
        Log.e(TAG, "isCertFileExist file: " + file_name);
        return file.exists();
    }

    public static String getShareFileName(Context context, CERT_TYPE certType) {

        // This is the same package-named path that clearAllFiles, isAllCertsExistByPkgName and the
        // shared saves use.
        String certName = context.getFilesDir().getAbsolutePath() + "/" + context.getPackageName() + certType.toString();

        return certName;
    }

    public static String readFile(Context context, String fileName) {
        Log.d(TAG, "read file:" + fileName);
        String fileContent = null;
        BufferedReader reader = null;
        try {
            // Reads by absolute path, so fileName must be a full path such as the one
            // getShareFileName returns.
            reader = new BufferedReader(new FileReader(fileName));
            String line = null;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                // readLine drops line terminators, so every line, including the last, ends with a
                // single "\n", and CRLF files come back with LF endings.
                stringBuilder.append("\n");
            }
            fileContent = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns null when the file cannot be opened or read.
        return fileContent;
    }

    public static String getCurrentUseKey(String vpnProfileName) {
        String key = null;
        try{
            YamatoVPNProfile profile = (YamatoVPNProfile) YamatoVPNProfileManager.vpnProfileMap.get(vpnProfileName);
            // Any exception, including no profile stored under vpnProfileName, is logged and
            // leaves the key null.
            key = profile.certServerURL.replaceAll("https://", "").trim();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return key;
    }

    public static String getCurrentUseVpnDomain(String vpnProfileName) {
        String domain = null;
        try{
            YamatoVPNProfile profile = (YamatoVPNProfile) YamatoVPNProfileManager.vpnProfileMap.get(vpnProfileName);
            // Unlike getCurrentUseKey, the URL is returned unchanged, scheme included.
            domain = profile.certServerURL;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return domain;
    }

    public static String getSharePEMFormatString(Context context, CERT_TYPE certType) {

        String result = null;
        String certName = getShareFileName(context, certType);

        result = readFile(context, certName);

        // Only the length of the PEM text is logged, not its content.
        Log.e(TAG, " share pem=>" + certType.toString() + "==>" + (result == null ? "null" : result.length() + " chars"));

        return result;
    }

    private static void saveFile(Context context, String fileName, String content) {
        String output = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        Log.e(TAG, " write file: " + output);
        try {
            // openFileOutput takes a bare file name inside the files directory and replaces any
            // existing file of that name.
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_MULTI_PROCESS);
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "ex:" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ex:" + e.getMessage());
        }
    }

    public static void saveFile(Context context, String certKeyUrl, String content, CERT_TYPE certType, String vpnProfileName) {
        String key = getCurrentUseKey(vpnProfileName);
        // The same content is written twice: under the profile's key and under the package name.
        String sharePrefix = context.getPackageName();
        // Name with Key
        saveFile(context, key + certType.toString(), content);
        // Name with packagename of sharing between APPs
        saveFile(context, sharePrefix + certType.toString(), content);
    }

    private static void saveFile(Context context, String fileName, byte[] content) {
        Log.e(TAG, " write file: " + context.getFilesDir().getAbsolutePath() + "/" + fileName);
        try {
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_MULTI_PROCESS);
            outputStream.write(content);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "ex:" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ex:" + e.getMessage());
        }
    }

    public static void saveFile(Context context, String certKeyUrl, byte[] content, CERT_TYPE certType, String vpnProfileName) {
        // The second write gets its own copy of the byte array.
        byte[] content2 = Arrays.copyOf(content, content.length);
        String key = getCurrentUseKey(vpnProfileName);
        String sharePrefix = context.getPackageName();
        // Name with Key
        saveFile(context, key + certType.toString(), content);
        // Name with packagename of sharing between APPs
        saveFile(context, sharePrefix + certType.toString(), content2);

    }

    /**
     *   Used to save PEM cert to internal file
     */
    public static void saveYamatoFile(Context context, String content, CERT_TYPE certType) {

        // Writes only the package-named copy; no keyed copy is made.
        String sharePrefix = context.getPackageName();
        // Name with packagename of sharing between APPs
        saveFile(context, sharePrefix + certType.toString(), content);
    }
    /**
     *   Used to save binary cert data to internal file
     */
    public static void saveYamatoFile(Context context, byte[] content, CERT_TYPE certType) {
        byte[] content2 = Arrays.copyOf(content, content.length);
        String sharePrefix = context.getPackageName();
        // Name with packagename of sharing between APPs
        saveFile(context, sharePrefix + certType.toString(), content2);
    }
    /**
     * Write bytes to the given file path
     */
    public static void writeFile2External(String filename, byte[] content) {
        File myFile;
        // The path is used as given, not resolved against the files directory.
        myFile = new File(filename);
        try {
            FileOutputStream outputStream = new FileOutputStream(myFile);
            outputStream.write(content);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "ex:" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ex:" + e.getMessage());
        }
    }

    /**
     * Each constant name, through toString, is the file-name suffix for its file, and the
     * declaration order sets the order of the existence checks. Renaming a constant changes its
     * file name.
     */
    public enum CERT_TYPE {
        CA_CERT,
        CLIENT_KEY,
        CLIENT_CERT,
        P12_FILE,
        CERT_CRENDENTIAL
    }
}
