/*
 * Keeps the device block list and the policy version, each both in a public static cache and in a
 * serialized file in the app folder on external storage. updateBlockDeviceList fetches the policy
 * document on a background thread with a conditional GET and parses it with PolicyParser. It keeps
 * the Device items, then writes the version and the list to files and caches. Readers prefer the
 * files and fall back to the caches when a file is missing or unreadable. Deserialization goes
 * through a stream that resolves only java.lang types, ArrayList and PolicyItem.
 */
package com.pelsavio.vpn.global;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.providers.policy.PolicyParser;
import com.pelsavio.vpn.utils.TMHttpClient;
import com.pelsavio.vpn.utils.TMHttpClient.ResponseData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashMap;

public class YamatoGlobal {

	/**
	 * device not support list file path
	 */
	private final static String filePath = Environment.getExternalStorageDirectory()
			+ "" + File.separator + "yamato" + File.separator + "device";
	
	/**
	 * policy version file path
	 */
	private final static String policyfilePath = Environment.getExternalStorageDirectory()
    		+ "" + File.separator + "yamato" + File.separator + "policy_ver";
	private final static String TAG = "YamatoGlobal";
	
    /**
     * Cache latest blocked device policy
     */
    public static ArrayList blockedDeviceList = new ArrayList();
    
    /**
     * Cache latest policy version
     */
    public static String policyVersion = "";
    
   
    
    /**
     * Holds the Last-Modified value from the previous fetch, which is sent as If-Modified-Since on
     * the next one. It is empty before the first fetch and shared by every fetch in the process.
     */
    private static String httpReqHeaderifModifySince = "";
    
    /**
     * Open an object stream that only resolves the classes written to the
     * policy files: lists of policy items and java.lang values.
     */
    private static ObjectInputStream openPolicyStream(FileInputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Accepts only classes directly in java.lang, so java.lang.String passes and
                // java.lang.reflect.Proxy does not, plus ArrayList and PolicyItem. Anything else
                // throws InvalidClassException before the class is resolved.
                boolean isLang = name.startsWith("java.lang.")
                        && name.indexOf('.', "java.lang.".length()) < 0;
                if (!isLang && !name.equals(ArrayList.class.getName())
                        && !name.equals(PolicyItem.class.getName())) {
                    throw new InvalidClassException(name, "Unexpected class in policy file");
                }
                return super.resolveClass(desc);
            }
        };
    }
    
	
	/**
	 * Returns null when the request throws. The stored header is replaced on every successful
	 * call, so a response without Last-Modified leaves it null for the next request.
	 */
	static ResponseData getBlockDeviceList(final String urlStr) {
        
        ResponseData responseData = null;
        
        try {
            
        	HashMap<String, String> reqHeaders = new HashMap<String, String>(); 		
            reqHeaders.put("If-Modified-Since", httpReqHeaderifModifySince);
            responseData = TMHttpClient.httpGet(urlStr, reqHeaders,30000);
            httpReqHeaderifModifySince =  (String) responseData.responseHeaders.get("Last-Modified");
            Log.i(TAG, "Http Response Header [Last-Modified:"+httpReqHeaderifModifySince+"]");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return responseData;
    }

    /**
     * Returns the list from the file when it deserializes. Otherwise it returns the in-memory
     * cache if that is non-empty, and null otherwise, which callers must handle.
     */
    public static ArrayList getDeviceBlockListFromFile(Context context) {
		
		ArrayList deviceList = null;
		try{
			FileInputStream in = new FileInputStream(filePath);
			ObjectInputStream inobject = openPolicyStream(in);
			deviceList = (ArrayList) (inobject.readObject());
			in.close();
			inobject.close();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (deviceList == null) {
			if (YamatoGlobal.blockedDeviceList.size() > 0) {
				deviceList = YamatoGlobal.blockedDeviceList;
			}
		}
		
		return deviceList;
		
	}
    
    
    /**
     * In debug version, we use different policy url
     * @return policy url
     */
    public static String getPolicyUrl(){
    	
    	// The test-marker check in PackageChecker selects the beta endpoint; without the marker
    	// the production endpoint is used.
    	String url = (PackageChecker.isProduction()? ("http://policy.vpn-service.example/1.0/android.json"):("http://beta-policy.vpn-service.example/1.0/android.json"));
    	
    	return url;
    }
    
    /**
     * Read policy version from file
     * @param context
     * @return policy version
     */
    public static String getPolicyVersionFromFile(Context context){
    	
    	// An empty or unreadable file falls back to the cached version. If that is empty too, the
    	// result is null rather than an empty string.
    	String versionNum = "";
		try{
			FileInputStream in = new FileInputStream(policyfilePath);
			ObjectInputStream inobject = openPolicyStream(in);
			// toString is applied to what is read, so any accepted java.lang value becomes its
			// text form.
			versionNum = (String) (inobject.readObject()).toString();
			in.close();
			inobject.close();
			/**
			 * After read data from file, file not be deleted so that after device
			 * reboot, it can still get data.
			 */
		} catch (OptionalDataException e) {
			
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		
		if(versionNum.length()<=0){
			if(YamatoGlobal.policyVersion.length()>0){
				versionNum = YamatoGlobal.policyVersion;
			}else
				versionNum = null;
		}
		return versionNum;
    }
    
    /**
     * Clears only the block-list cache; policyVersion and the stored files are left untouched.
     */
    public static void initialized(){
    	blockedDeviceList.clear();
    }
    
    
    public static void updateBlockDeviceList(Context context) {
		
		String urlStr = getPolicyUrl();
		
		updateBlockDeviceList(urlStr,context);
	}
    
    
    /**
     * Returns at once: the network request, parsing and file writes all run on a new thread, so
     * callers see updated caches only later.
     */
    private static void updateBlockDeviceList(final String url,final Context context) {
		
    	/**
    	 * update policy list in backgroud thread
    	 */
    	Log.d("PolicyManager", "updateBlockDeviceList");
    	
    	new Thread(new Runnable() {

			@Override
			public void run() {
				ResponseData responseData = YamatoGlobal
						.getBlockDeviceList(url);
				// A failed request leaves both files and both caches as they were.
				if (responseData == null) {
					return;
				}

				PolicyParser policyParser = new PolicyParser();
				ArrayList policylist = policyParser.parsePolicyList(
						context, responseData.message, true);

				String policyver = policyParser
						.parsePolicyVersion(responseData.message);
				/*
				 * update to file and global cache
				 */

				ArrayList policyDevicelist = new ArrayList();
				// Only items typed Device are kept. For example, a policy with three items, one of
				// them Device, stores a one-element list.
				for (Object object : policylist) {
					PolicyItem policyItem = (PolicyItem) object;
					if (policyItem.getType().equals("Device")) {
						policyDevicelist.add(policyItem);
					}
				}
				// The version is written before the list. Both writers update the static caches
				// even when their file write fails.
				YamatoGlobal.writePolicyListVersion(context, policyver);
				YamatoGlobal.writeDeviceBlockList2File(context,
						policyDevicelist);
			}
		}).start();
	}
    
    
    /**
	* write device block list to file
	* @param context
	* @param object
	*/
	public static void writeDeviceBlockList2File(Context context, Object object) {
		Log.d(TAG, "writeDeviceBlockList2File");
		try {
			// Overwrites the file. The cache assignment below runs even after an IOException and
			// casts object to ArrayList, so a non-list argument throws there.
			FileOutputStream out = new FileOutputStream(filePath);
			ObjectOutputStream outobject = new ObjectOutputStream(out);
            outobject.writeObject(object);
            out.close();
            outobject.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		YamatoGlobal.blockedDeviceList = (ArrayList) object;
	}
	
	public static void writePolicyListVersion(Context context, String ver) {
		Log.d(TAG, "writePolicyVersion2File");
		try {
			// A null version is stored and cached as an empty string, which
			// getPolicyVersionFromFile then treats as absent.
			if (ver == null) {
				ver = "";
			}
			
			FileOutputStream out = new FileOutputStream(policyfilePath);
			ObjectOutputStream outobject = new ObjectOutputStream(out);
            outobject.writeObject(ver);
            out.close();
            outobject.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		YamatoGlobal.policyVersion = ver;
	}
}
