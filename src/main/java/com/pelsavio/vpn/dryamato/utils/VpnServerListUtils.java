/*
 * Keeps the VPN server list as a Java-serialized ArrayList in a file on external storage, with a
 * static in-memory copy used when the file can't be read. getVpnProfile takes the server at the
 * index stored in PreferenceUtils and copies its type, endpoint name and gateway into a strongSwan
 * VpnProfile. Reading goes through an ObjectInputStream that refuses any class outside a fixed
 * allow-list. updateVpnServerList fetches the list over HTTP with Volley and passes the raw
 * response string to the listener without parsing it.
 */
package com.pelsavio.vpn.dryamato.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelsavio.vpn.dryamato.OnResponseListener;
import com.pelsavio.vpn.dryamato.data.EndPoint;
import com.pelsavio.vpn.dryamato.data.VpnServer;
import com.pelsavio.vpn.utils.PreferenceUtils;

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

import org.strongswan.android.data.VpnProfile;

public class VpnServerListUtils {
	private static final String TAG = "DrYamatoGlobal";
	/**
	 * Resolved once, when the class loads.
	 */
	private static final String serverListfilePath = Environment
			.getExternalStorageDirectory()
			+ File.separator + "yamato" + File.separator + "server_list";
	/**
	 * Replaced on every write; read only as a fallback when the file can't be loaded.
	 */
	public static ArrayList vpnServerList;

	/**
	 * get the current VPN server
	 * 
	 * @param context
	 * @return a VpnServer object or null
	 */
	public static VpnServer getCurrenVpnServer(Context context) {
		Log.d(TAG, "[getCurrenVpnServer] start getCurrenVpnServer()");
		VpnServer vpnServer = null;

		// Reads the file again on every call instead of reusing a cached list.
		ArrayList vpnServerList = getVpnServerListFromFile();

		if (vpnServerList == null || vpnServerList.isEmpty()) {
			return null;
		}

		try {
			// An index outside the list is caught, and the method returns null.
			vpnServer = (VpnServer) vpnServerList.get(PreferenceUtils
					.getVpnServer(context));
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return vpnServer;
	}

	public static VpnProfile getVpnProfile(Context context) {
		Log.d(TAG, "[getVpnProfile] start getVpnProfile()");
		VpnProfile profile = null;
		VpnServer currentVpnServer = getCurrenVpnServer(context);

		if (currentVpnServer == null) {
			Log.e(TAG, "[getVpnProfile] vpnServerList is null!");
			return null;
		}

		// A profile is returned even when no endpoint is found; it then has no name or gateway.
		profile = new VpnProfile();
		profile.setCertificateAlias("dev-cert");
		profile.setVpnType(currentVpnServer.getVpnType());

		ArrayList endPointList = currentVpnServer.end_point;

		if (endPointList != null && !endPointList.isEmpty()) {
			EndPoint endPoint = currentVpnServer.getEndpoint();

			if (endPoint == null) {
				Log.e(TAG, "[getVpnProfile] endPoint is null!");
			} else {
				profile.setName(endPoint.name);
				profile.setGateway(endPoint.gateway);
			}
		} else {
			Log.e(TAG, "[getVpnProfile] endPointList is null!");
		}

		Log.d(TAG, "[getVpnProfile] profile information : " + profile.getName()
				+ " " + profile.getCertificateAlias() + " "
				+ profile.getGateway() + " " + profile.getVpnType());

		return profile;
	}

	public static ArrayList getVpnServerListFromFile() {
		Log.d(TAG, "[getVpnServerListFromFile] start getVpnServerListFromFile()");
		ArrayList myList = null;
		try {
			FileInputStream fis = new FileInputStream(serverListfilePath);
			ObjectInputStream ois = newServerListInputStream(fis);
			// Any read failure leaves myList null and is only logged.
			myList = (ArrayList) ois.readObject();
			fis.close();
			ois.close();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The memory copy is used only when it is non-null and non-empty; otherwise null is
		// returned.
		if (myList == null) {
			if (vpnServerList == null || vpnServerList.size() <= 0)
				myList = null;
			else {
				Log.w(TAG,
						"[getVpnServerListFromFile] get serverList from file failed! use the list in memory cache instead.");
				myList = vpnServerList;
			}
		}

		if (myList == null) {
			Log.w(TAG, "[getVpnServerListFromFile] return null!");
		}

		return myList;
	}

	private static ObjectInputStream newServerListInputStream(FileInputStream fis)
			throws IOException {
		// resolveClass runs for each class descriptor before any object of it is built, so a class
		// outside the allow-list aborts the read with InvalidClassException, which
		// getVpnServerListFromFile catches as an IOException.
		return new ObjectInputStream(fis) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isServerListClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"unexpected class in server list");
				}
				return super.resolveClass(desc);
			}
		};
	}

	private static boolean isServerListClass(String name) {
		String n = name;
		// Strips array dimensions, e.g. "[[Lcom.x.Y;" becomes "Lcom.x.Y;".
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		// A single remaining character is accepted only if it is one of the listed letters.
		if (n.length() == 1) {
			return "ZBCSIJFD".indexOf(n.charAt(0)) >= 0;
		}
		// Unwraps an object array element name, e.g. "Lcom.x.Y;" becomes "com.x.Y".
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		// Any class in the data package is allowed by prefix; all other classes must match one of
		// the listed names exactly.
		return n.startsWith("com.pelsavio.vpn.dryamato.data.")
				|| n.equals("java.util.ArrayList")
				|| n.equals("java.lang.String")
				|| n.equals("java.lang.Number")
				|| n.equals("java.lang.Enum")
				|| n.equals("java.lang.Integer")
				|| n.equals("java.lang.Long")
				|| n.equals("java.lang.Short")
				|| n.equals("java.lang.Byte")
				|| n.equals("java.lang.Float")
				|| n.equals("java.lang.Double")
				|| n.equals("java.lang.Boolean")
				|| n.equals("java.lang.Character");
	}

	public static void updateVpnServerList(Context context,
			final OnResponseListener listener) {
		Log.d(TAG, "[updateVpnServerList] start updateVpnServerList()");
		// A new request queue is created on every call.
		RequestQueue queue = Volley.newRequestQueue(context);
		String url = "http://203.0.113.152:5000/api/v1.0/servers";
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "[updateVpnServerList][onResponse]: "
								+ "response" + response);
						// Volley delivers this on the main thread; the body is passed on unparsed.
						listener.onResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "[updateVpnServerList][onErrorResponse] "
								+ "response: " + error.getMessage());

						// Stays -1 when no HTTP response came back, such as on a timeout or a lost
						// connection.
						int statusCode = -1;
						NetworkResponse response = error.networkResponse;
						if (response != null) {
							Log.e(TAG,
									"[updateVpnServerList][onErrorResponse] "
											+ "status code: "
											+ response.statusCode);
							statusCode = response.statusCode;
						}
						listener.onError(statusCode, error.getMessage());
					}
				});
		queue.add(stringRequest);
	}

	public static void writeVpnServerkList2File(Object vpnServerList) {
		Log.d(TAG, "[writeVpnServerkList2File] start writeVpnServerkList2File()");
		try {
			// Overwrites any existing file.
			FileOutputStream fos = new FileOutputStream(serverListfilePath);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(vpnServerList);
			fos.close();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The memory copy is set even when the write failed, so later reads can still fall back to
		// it.
		VpnServerListUtils.vpnServerList = (ArrayList) vpnServerList;
	}

}
