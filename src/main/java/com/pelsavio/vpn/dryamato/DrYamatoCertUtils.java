package com.pelsavio.vpn.dryamato;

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

public class DrYamatoCertUtils {
    private final static String TAG = "DrYamatoCertUtils";

    /**
     * The constant's name is appended directly to a file-name prefix, so renaming a constant
     * changes which files are found. Existence checks walk values() in declaration order.
     */
    public enum CERT_TYPE {
    	CA_CERT,        // Root CA 憑證 
    	CLIENT_KEY,     // 私鑰
    	CLIENT_CERT,    // Client 憑證
    	P12_FILE,       // P12 憑證
    	CERT_CRENDENTIAL // P12 密碼
    }

    /**
     * Streams in 1024-byte chunks and overwrites newPath. A FileNotFoundException from either file
     * ends the process through System.exit(0), while other IO errors are only logged.
     */
    private static void copyCertFile(String oldPath, String newPath) { 
      try {
          int byteread = 0;
          File oldfile = new File(oldPath);
          File newfile = new File(newPath);          
          InputStream inStream = new FileInputStream(oldfile); //读入原文件
          OutputStream fs = new FileOutputStream(newfile);
          byte[] buffer = new byte[1024];
          while ( (byteread = inStream.read(buffer)) > 0) {
              fs.write(buffer, 0, byteread);
          }
          inStream.close();
          fs.close();
          System.out.println("[" + newPath + "] File copied.");
      } catch (FileNotFoundException ex) {
          Log.e(TAG, ex.getMessage() + " in the specified directory.");
          System.exit(0);
      }
      catch (IOException e) {
          Log.d(TAG,e.getMessage());
      }
      catch (Exception e1) {
    	  e1.printStackTrace();
      }

    }
    public static String getCurrentUseKey(String key){
    	String str = null;
    	try{
    		YamatoVPNProfile pf = (YamatoVPNProfile) YamatoVPNProfileManager.vpnProfileMap.get(key);
    		str = pf.certServerURL.replaceAll("https://","").trim();
    	}catch(Exception e){
    		Log.e(TAG,e.toString());
    	}
    	return str;
    }
    
    /**
     * Uses the same lookup as getCurrentUseKey but returns the URL unchanged, scheme included, or
     * null if the key is unknown.
     */
    public static String getCurrentUseVpnDomain(String key){
    	String str = null;
    	try{
    		YamatoVPNProfile pf = (YamatoVPNProfile) YamatoVPNProfileManager.vpnProfileMap.get(key);
    		str = pf.certServerURL;
    	}catch(Exception e){
    		Log.e(TAG,e.toString());
    	}
    	return str;
    }
	/**
	 * Builds the shared path as the files directory, then "/", then the package name, then the
	 * type name, such as ".../files/<pkg>CLIENT_CERT".
	 */
	public static String getShareFileName(Context mContext,CERT_TYPE type){
    		return mContext.getFilesDir().getAbsolutePath()+ "/"+mContext.getPackageName() + type.toString();		
    }
    public static String getSharePEMFormatString(Context mContext,CERT_TYPE type){
    	// Reads the same shared path that getShareFileName builds. If the file cannot be read,
    	// readFile returns null.
    	String str = readFile(mContext,mContext.getFilesDir().getAbsolutePath()+ "/"+mContext.getPackageName() + type.toString());
    	Log.e(TAG," share pem=>"+type.toString());
    	return str;
    }
    
    public static boolean isAllCertsExistByGateway(Context mContext,String vpnKey){
    	
    	boolean isAllCertExist = true;
    	Log.i(TAG,"CERT URL AS KEY:" + vpnKey);
    	try{
	    	for(CERT_TYPE type:CERT_TYPE.values()){
	    		String fileName = vpnKey.replace("https://","")+ type.toString();
	    		String pkgName = mContext.getPackageName()+ type.toString();
	    		String targetFilePath   = mContext.getFilesDir().getAbsolutePath() + "/"+ fileName;
	    		String targetSharePath  = mContext.getFilesDir().getAbsolutePath() + "/"+ pkgName;
	    		
	    		File file = new File(targetFilePath);
	    		Log.i(TAG,"file path:" + file.getAbsolutePath());
	    		// The check and the copy run one type at a time. If an earlier type exists and a
	    		// later one is missing, the earlier shared files have already been overwritten
	    		// before the loop breaks.
	    		if (!(file.exists())) { 
	    			 isAllCertExist = false;
	    			 break;
	    		}
	    		
	    		copyCertFile(targetFilePath,targetSharePath);
	    	}
	    }catch(Exception ex){
	    	Log.e(TAG,ex.toString());
	    }
    	printAllCertficateFiles(mContext.getFilesDir().getAbsolutePath());
    	Log.e(TAG, "isAllCertsExistByGateway:" + isAllCertExist);
    	// If any gateway file is missing, the result depends only on whether all shared
    	// package-named files exist.
    	if (!isAllCertExist)
    		return isAllCertsExistByPkgName(mContext);
    	else
    		return isAllCertExist;
    }
    
    
    /***
     * Android Client LocalStorage
     * <pkgName> certificate name.
     *   
     * */

    public static boolean isAllCertsExistByPkgName(Context mContext){
    	
    	// Stays true only if every CERT_TYPE has a file named package name plus type in the files
    	// directory. It is also true if an exception escapes the loop before a missing file is
    	// found.
    	boolean isAllCertExist = true;
    	Log.i(TAG,"isAllCertsExistByPkgName:");
	    try{
    		for(CERT_TYPE type:CERT_TYPE.values()){
    			String pkgName = mContext.getPackageName()+ type.toString();
                String targetPkgPath   = mContext.getFilesDir().getAbsolutePath() + "/"+ pkgName;
                File filePkg   = new File(targetPkgPath);
                Log.i(TAG,"file path:" + filePkg.getAbsolutePath());
                if (!(filePkg.exists())) {
                    isAllCertExist = false;
                    break;
                }
    		}
    	}catch(Exception ex){
    		Log.e(TAG,ex.toString());
    	}
    	printAllCertficateFiles(mContext.getFilesDir().getAbsolutePath());
    	Log.e(TAG, "isAllCertsExistByGateway:" + isAllCertExist);
    	return isAllCertExist;
    }

    /**
     * The existence check uses key exactly as given, while the logged name replaces "-" with "_".
     * The log can therefore show a different name from the path that was checked.
     */
    public static boolean isCertFileExist(Context mContext,String key,CERT_TYPE type){
    	  
    	// 檢查 filepath 是否存在
	    File file = new File(mContext.getFilesDir().getAbsolutePath() + "/"+ key + type.toString());
		
		Log.e(TAG,"file: " + file.getAbsolutePath() + "/"+ key.replaceAll("-", "_")+ type.toString() + " is exist:" + file.exists());
	    return file.exists();
	}

    
    /**
     * Recursively logs every file path under the given directory.
     */
    private static void printAllCertficateFiles(String path){
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()){
                	printAllCertficateFiles(files[i].getAbsolutePath()); // 路徑中含有目錄時
                }else{
                	Log.d(TAG,">>>>> file:" + files[i].getAbsolutePath());//讀取到每個檔案路徑
                }
            }
        }    	
    }

    
    /**
     * Appends "\n" after every line, so the result always ends with a newline even if the file
     * does not. It returns null on any open or read failure.
     */
    public static String readFile(Context mContext, String path) {
        String content = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(path));
            StringBuilder sBuilder = new StringBuilder();
            String s = bufferedReader.readLine();
            while ((s != null)) {
                sBuilder.append(s);
                sBuilder.append("\n");
                s = bufferedReader.readLine();
            }
            content = sBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }
    /**
     * openFileOutput takes a bare name that is resolved inside the files directory and replaces
     * any existing content. getBytes uses the platform default charset.
     */
    private static void saveFile(Context mContext,String filepath ,String filecontent){
		Log.e(TAG," write file: " + mContext.getFilesDir().getAbsolutePath()+ "/" + filepath);
        try {
        	FileOutputStream fos = mContext.openFileOutput(filepath,Context.MODE_MULTI_PROCESS);
            fos.write(filecontent.getBytes());
            fos.close();
        } catch (java.io.FileNotFoundException ex) {
            ex.printStackTrace();
            Log.e(TAG,"ex:" + ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e(TAG,"ex:" + ex.getMessage());
        }

    }
    
    public static void saveFile(Context mContext,String key,String filecontent,CERT_TYPE type,String walkValue)
    { 
        // The per-gateway name comes from walkValue's profile. If that profile is missing,
        // getCurrentUseKey returns null and the name becomes "nullCLIENT_KEY", for example.
        String configName = getCurrentUseKey(walkValue) + type.toString();
        saveFile(mContext,configName,filecontent);
        String shareConfigName = mContext.getPackageName() + type.toString();
        saveFile(mContext,shareConfigName,filecontent);
    }
    
    /**
     * Byte-array variant used for binary P12 data. It writes the bytes unchanged.
     */
    private static void saveFile(Context mContext,String filepath ,byte[] filecontent)
    {
    	Log.e(TAG," write file: " + mContext.getFilesDir().getAbsolutePath()+ "/" + filepath);
        try {
        	FileOutputStream fos = mContext.openFileOutput(filepath,Context.MODE_MULTI_PROCESS);
            fos.write(filecontent);
            fos.flush();
            fos.close();
        } catch (java.io.FileNotFoundException ex) {
            ex.printStackTrace();
            Log.e(TAG,"ex:" + ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e(TAG,"ex:" + ex.getMessage());
        }

    }
    /***
     * save p12 File byte data
     * 
     * */
    
    
    public static void saveFile(Context mContext,String filecontent,byte[] bytes,CERT_TYPE type,String walkValue)
    {   
    
        // The shared copy is written from a separate array copy. A null bytes argument throws
        // here, before either file is written.
        byte [] newByteArray = Arrays.copyOf(bytes, bytes.length);
        
        String fileName = getCurrentUseKey(walkValue) + type.toString();
        
        String shareFileName = mContext.getPackageName() + type.toString();
        
        saveFile(mContext,fileName,bytes);
        saveFile(mContext,shareFileName,newByteArray);
    }
    /**
     * Writes to an absolute path outside openFileOutput and overwrites any existing file. Errors
     * are logged rather than thrown.
     */
    public static void writeFile2External(String filePath,byte[] data){
    	try{
    	    File file = new File(filePath);
    	    FileOutputStream fos = new FileOutputStream(file);
    	    fos.write(data);
    	    fos.flush();
    	    fos.close();
    	}catch (java.io.FileNotFoundException ex) {
            ex.printStackTrace();
            Log.e(TAG,"ex:" + ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e(TAG,"ex:" + ex.getMessage());
        }
    }
    
}
