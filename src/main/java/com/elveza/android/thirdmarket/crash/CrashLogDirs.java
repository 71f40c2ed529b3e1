/*
 * Picks a root directory and creates the app's folder, with crash and data subfolders, under it.
 * The root is external storage if it is mounted, else the system root directory. Both paths are
 * static fields, so the constructor must run before createAppDirs, and createAppDirs before
 * getCrashDir.
 */
package com.elveza.android.thirdmarket.crash;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class CrashLogDirs {
	
	private static String rootPath;
	private static String appDir;
	private static final String TAG = CrashLogDirs.class.getName();
	
	public CrashLogDirs() {
		
		rootPath = Environment.getRootDirectory() + "/";
    	if (isExternalStorageMounted()) {
    		rootPath = Environment.getExternalStorageDirectory() + "/";
		}
	}
	
	public static boolean isExternalStorageMounted(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	public boolean createAppDirs(Context context){

		appDir = "Android/data/" + context.getPackageName() + File.separator ;
		
		File dir_instance = new File(rootPath + appDir);
		if (!dir_instance.exists()) {
			// mkdir creates a single level, so this parent must exist before the crash and data
			// folders below; the result is only logged.
			boolean mkdir = dir_instance.mkdir();
			Log.i(TAG, mkdir + "");
		}
		
		dir_instance = new File(rootPath + appDir + "crash/");
		if (!dir_instance.exists()) {
			boolean mkdir = dir_instance.mkdir();
			Log.i(TAG, mkdir + "");
		}
		
		dir_instance = new File(rootPath + appDir + "data/");
		if (!dir_instance.exists()) {
			boolean mkdir = dir_instance.mkdir();
			Log.i(TAG, mkdir + "");
		}
		
		// Returns true even when a mkdir call failed.
		return true;
	}
	
	public String getCrashDir(){
		return rootPath + appDir + "crash/";
	}

}
