/*
 * Static helpers that store a string in a file and read it back. writeCacheData replaces the
 * file's content with the string's bytes in the platform default charset and reports success.
 * getCacheData joins the file's lines without their line breaks, so text written with newlines
 * comes back without them.
 */
package com.lorlaro.common;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 描述：缓存数据
 */
public class Cache {

	public static final String TAG = "Cache";
	
	

	public static boolean writeCacheData(String filePath ,String data){
		boolean written = false;
		// Null or empty data writes nothing and returns false, so an existing file keeps its old
		// content.
		if(TextUtils.isEmpty(data)){
			return false;
		}
		File file = new File(filePath);
		if(file != null){
			FileOutputStream mFileOutputStream = null;
			try {
				// Opening truncates an existing file; a missing parent directory makes it fail,
				// and the method returns false.
				mFileOutputStream = new FileOutputStream(file);
				mFileOutputStream.write(data.getBytes());
				written = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(mFileOutputStream != null){
					try {
						mFileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						// A failed close turns an otherwise finished write into false.
						written = false;
					}
				}
			}
		
		}else{
			return false;
		}
		
		
		return written;
	}
	
	public static String getCacheData(String filePath){
		File file = new File(filePath);
		// Null only for a missing file; after a read error, whatever was read so far is returned,
		// possibly empty.
		if(!file.exists()){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		BufferedReader bf = null;
		try {
			bf = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)));
			String s = "";
			while ((s = bf.readLine()) != null) {
				sb.append(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if(bf != null){
					bf.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}
	
	
	
	
}
