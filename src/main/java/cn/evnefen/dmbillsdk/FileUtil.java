/*
 * Reads asset text files and checks whether a file exists. It also holds the external-storage path
 * that the native encoder receives.
 */
package cn.evnefen.dmbillsdk;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {

	/**
	 * Computed once when the class loads, from the external storage directory.
	 */
	public static String storagePath = Environment.getExternalStorageDirectory()
			+ File.separator+ "cert/dbbillkey";

	/**
	 * Reads the whole asset line by line. Without keepLinebreak the lines are joined with no
	 * separator, so "a" and "b" become "ab". Returns null if the asset cannot be opened or read;
	 * the exception is only logged.
	 */
	public static String readAsset(Context context, String fileName,
			boolean keepLinebreak) {
		StringBuffer buffer = new StringBuffer();
		String strLine;
		try {
			InputStream is = context.getResources().getAssets().open(fileName);
			if (is != null) {
				InputStreamReader in = new InputStreamReader(is);
				BufferedReader fi = new BufferedReader(in);
				while ((strLine = fi.readLine()) != null) {
					buffer.append(strLine);
					if (keepLinebreak) {
						buffer.append("\n");
					}
				}
				fi.close();
				in.close();
				is.close();
				return buffer.toString();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return null;
	}
	
	public static boolean fileExists(String filePath){
		File file = new File(filePath);
		// False for directories as well as for missing paths.
		return file.exists()&&file.isFile();
	}

}
