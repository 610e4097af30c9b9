/*
 * Wraps the shared Nginx instance with an NginxConfigureTask that prepares its files, and exposes
 * start, reload, stop and config queries. Construction builds the task for the data directory and
 * at once runs its folder creation and execution. updateNginxState registers the listener, runs
 * checkEnableProduct, then reloads or starts nginx with the task's config location and prefix.
 */
package com.pelsavio.proxy.nginx;

import android.content.Context;

import android.util.Log;

import java.io.File;

public class NginxService {
	private static final String TAG="NginxService";
	private Context mContext;
	private Nginx mNginx;
	private NginxConfigureTask mNginxConfigureTask;
	/**
	 * Never changed here, so the constructor always uses filesDir/yamato/nginx.
	 */
	private boolean isNginxConfLocateInPackage = false;

	/**
	 * Leaves every field null, so updateNginxState only logs that nginx is not ready.
	 */
	public NginxService(){
	}

	public NginxService(String packageName, Context context){
		mContext = context;
		mNginx = Nginx.create();
		mNginx.getPrefix();
		
		File dataDir = null;
		if(packageName!=null&&isNginxConfLocateInPackage){
			dataDir = new File(packageName+File.separator+"nginx");
		}else{
			dataDir = new File(context.getFilesDir(),
					"yamato" + File.separator + "nginx");			
		}
		Log.d(TAG,"Nginx location : "+dataDir.getAbsolutePath());
		
		mNginxConfigureTask = new NginxConfigureTask(dataDir);
		createNgxFiles();
	}
	private void createNgxFiles(){
		Log.e(TAG,"createNgxFiles ......");
		mNginxConfigureTask.startCreateFolder();
		mNginxConfigureTask.execute();
	}
	
	public boolean generateNginxConfig(boolean isRooted){
		return mNginxConfigureTask.generateNginxConfig(isRooted);
	}
	
	public String getProxyPorts(){
		return mNginxConfigureTask.getProxyPorts();
	}
	
	public String getRootCA(){
		return mNginxConfigureTask.getCACert();
	}
	
	public boolean isNginxAlive(){
		return !mNginx.isTerminated();
	}
	
	public void reloadNginx(final NginxEventListener listener){
		updateNginxState(listener,true);
	}
	
	public void startNginx(final NginxEventListener listener){
		updateNginxState(listener,false);
	}
	
	public void stopNginx(){
		if(mNginx!=null){
			// Waits at most one second for the executor to finish.
			mNginx.stop(1);
		}
	}
	
	/**
	 * First check the enabled products and update nginx conf,
	 * then reload or start nginx process
	 * @param listener
	 * @param isReload : true means Reload nginx, false means Start nginx
	 */
	public void updateNginxState(final NginxEventListener listener, boolean isReload) {
		if(mNginx!=null){
			// Registered first so callbacks from the reload or start below reach this listener.
			mNginx.registerListener(listener);
			mNginxConfigureTask.checkEnableProduct(mContext);
			if(isReload){
				Log.d(TAG,"reload Nginx ...");
				if(isNginxAlive()){
					mNginx.reload();					
				}else{
					Log.d(TAG,"Nginx is not alive");
				}				
			}else{
				Log.d(TAG,"start Nginx ...");
				mNginx.start(mNginxConfigureTask.getNginxConfLocation(),mNginxConfigureTask.getNginxPrefix());				
			}
		}else{
			Log.d(TAG,"nginx is not ready ...");			
		}
	}
	
}
