/*
 * Unpacks content archives from local storage: it counts or reads ZIP entries by name prefix and
 * suffix, and writes matching entries out as decoded .jpg or .mp3 files under Constants.BOOK_PATH.
 * unZipFile streams each matching entry as text into saveFile. saveFile repairs and Base64-decodes
 * the text, then writes it to a path that getFileName builds, creating any missing directories.
 * The listener set on an instance is told of each saved file and then of completion, while
 * unFileByJni hands extraction to native Zlib and only reports completion. The static existence
 * and size checks serve download verification.
 */
package com.lorlaro.common;

import android.util.Log;

import com.lorlaro.phone.activity.FullScreenActivity;
import com.lorlaro.zlib.Zlib;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class ZipFileUtils{
	public static final String TAG = "ZipFileUtils";
	/**
	 * Shared by unZipFile and unFileByJni; when it is null, both run without callbacks.
	 */
	private OnUnZipFileCompletedListener mOnUnZipFileCompletedListener;
	
	public void setOnUnZipFileCompletedListener(OnUnZipFileCompletedListener listener){
		mOnUnZipFileCompletedListener = listener;
	}
	
	/*获取压缩文件中的文件个数*/
	public static int getFileCount(String zippath, String zipname, String subFix){
		return getFileCount(zippath, zipname, null, subFix);
	}
	
	/**
	 * zippath and zipname are joined with no separator, so zippath must be empty or end with one.
	 * A null prefix or suffix becomes the empty string, which matches every name. On an
	 * IOException the count reached so far is returned, so a damaged archive gives a partial count
	 * rather than an error.
	 */
	public static int getFileCount(String zippath, String zipname, String preFix, String subFix){
		ZipInputStream fin = null;
		int count=0;
		try {
			fin = new ZipInputStream(new FileInputStream(zippath + zipname)); 
			ZipEntry ze = null; 
			preFix = preFix == null ? "":preFix;
			subFix = subFix == null ? "":subFix;
			while ((ze = fin.getNextEntry()) != null) { 
				String entryName = ze.getName();
				if (entryName.startsWith(preFix) && entryName.endsWith(subFix)){
					++count;
				}
				fin.closeEntry();
			}
		} catch (IOException e){ 
			Log.d("eeee", e.getMessage());
		} finally{
			IOUtils.closeQuietly(fin);
		}
		return count;
	}
	
	/**
	 * Returns the text of the first entry whose full name equals name, decoded with the platform
	 * default charset, or null if there is no such entry or reading fails. The reader wraps the
	 * ZipInputStream while it is positioned on that entry, so IOUtils.toString stops at the
	 * entry's end rather than the archive's.
	 */
	public static String loadZipFile(String zippath, String zipname, String name){
		ZipInputStream fin = null;
		String result = null;
		try {
			fin = new ZipInputStream(new FileInputStream(zippath + zipname)); 
			ZipEntry ze = null;
			String entryName = null;
			BufferedReader reader = null;
			while ((ze = fin.getNextEntry()) != null) { 
				entryName = ze.getName();
				if (name.equals(entryName)){
					reader = new BufferedReader(new InputStreamReader(fin));
					break;
				}
				
				fin.closeEntry();
			}
			
			if (reader != null){
				result = IOUtils.toString(reader);
			}
			
		} catch (IOException e){ 
			Log.d("eeee", e.getMessage());
		} finally{
			IOUtils.closeQuietly(fin);
		}
		
		return result;
	}

	public void unZipFile(String zipname){
		unZipFile("", zipname);
	}
	
	public void unZipFile(String zippath, String zipname){
		unZipFile(zippath, zipname, null);
	}
	/*
	 * 解压zippath路径中zipname压缩的文件
	 * 并保存至Constants.BOOK_PATH路径下
	 */
	public void unZipFile(String zippath, String zipname, String subFix){
		unZipFile(zippath, zipname, null, subFix);
	}
	
	public void unZipFile(String zippath, String zipname, String preFix, String subFix){
		ZipInputStream fin = null;
		try {
			fin = new ZipInputStream(new FileInputStream(zippath + zipname)); 
			ZipEntry ze = null;
			String entryName = null;
			preFix = preFix == null ? "":preFix;
			subFix = subFix == null ? "":subFix;
			// The output folder is the archive name without its extension, e.g. book1.zip gives
			// Constants.BOOK_PATH/book1; the i > 0 test keeps a name such as .zip whole.
			String bookDir = zipname;
			int i = bookDir.lastIndexOf(".");
			if (i > 0){
				bookDir = bookDir.substring(0, i);
			}
			while ((ze = fin.getNextEntry()) != null) { 
				entryName = ze.getName();
				if (entryName.startsWith(preFix) && entryName.endsWith(subFix)){
					// Each matching entry is read fully as text before saving. saveFile returns
					// null on any failure; then no per-file callback is sent and the loop moves to
					// the next entry.
					BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
					String filepath = saveFile(IOUtils.toString(reader), Constants.BOOK_PATH + File.separator + bookDir, entryName);
					if (filepath != null){
						Log.i(TAG, "save " + filepath + " successful");
						if (mOnUnZipFileCompletedListener != null){
							mOnUnZipFileCompletedListener.OnUnZipFileCompleted(filepath, false);
						}
					} else {
						Log.i(TAG, "save " + filepath + " failed");
					}
				}
				
				fin.closeEntry();
			}
			// The final callback with true only fires when the whole archive was read. An
			// IOException ends with (null, false) instead.
			if (mOnUnZipFileCompletedListener != null){//当解压完成时候回调
				mOnUnZipFileCompletedListener.OnUnZipFileCompleted(null, true);
			}
		} catch (IOException e){ 
			Log.d("eeee", e.getMessage());
			if (mOnUnZipFileCompletedListener != null){
				mOnUnZipFileCompletedListener.OnUnZipFileCompleted(null, false);
			}
		} finally{
			IOUtils.closeQuietly(fin);
		}
	}
	
	/**
	 * The directory part of fileName is dropped and its extension picks the output type. The
	 * padded Base64 text is repaired, decoded and copied into that file. Returns the absolute
	 * path, or null if anything throws, for example a name with no dot or rawData shorter than 20
	 * characters.
	 */
	public static String saveFile(String rawData, String filePath, String fileName){
		InputStream inputStream = null;
		FileOutputStream fos = null;
		String retFilePath = null;
		try {
			fileName = fileName.substring(fileName.lastIndexOf("/")+1);
			String suffix = fileName.substring(fileName.lastIndexOf("."));
			File tmp = null;
			// .qzysa entries become .jpg files and any other suffix becomes .mp3, in the directory
			// filePath, which is created on demand.
			if(".qzysa".equals(suffix)){
				tmp = getFileName(filePath, fileName.replace(suffix, "") + ".jpg");
			} else {
				tmp = getFileName(filePath, fileName.replace(suffix, "") + ".mp3");
			}
			
			// drop the 13 padding characters inserted before the last 7 characters
			int length = rawData.length();
			// For a 100-character input, characters 93 to 99 are kept as the tail and 0 to 79 as
			// the head, so 80 to 92 are discarded.
			String endString = rawData.substring(length-7, length);
			rawData = rawData.substring(0, length-20);
			rawData = rawData + endString;
			inputStream= new ByteArrayInputStream(Base64.decode(rawData));
			fos = new FileOutputStream(tmp);
			
			int ret = -1;
			byte[] buf = new byte[128];
			while((ret = inputStream.read(buf)) > 0){
				fos.write(buf, 0, ret);
			}
			retFilePath = tmp.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(fos);
		}
		return retFilePath;
	}

	public interface OnUnZipFileCompletedListener{
		void OnUnZipFileCompleted(String filepath, boolean allCompleted);
	}
	
	/**
	 * Passes extraction of filelist from srcFileName into savePath to native code. The return code
	 * is only logged, and the completion callback fires with true whichever way it went.
	 */
	public void unFileByJni(String srcFileName, String savePath,String filelist,int filesLen, String passwd) {
			int ret = Zlib.extractFileList(srcFileName, savePath,filelist,filesLen, passwd);
			if (ret == 0) {
				Log.i(TAG, "extract file success.");
			} else {
				Log.i(TAG, "extract file failed.");
			}
			// On devices whose ro.deviceinfo.factory property has this value, the output directory
			// gets mode 777.
			String factory = FullScreenActivity.getSystemProperty("ro.deviceinfo.factory");
			if("szjiuzhou".equals(factory)){
				Utils.chmod("777", savePath);
			}
			if (mOnUnZipFileCompletedListener != null){//当解压完成时候回调
				mOnUnZipFileCompletedListener.OnUnZipFileCompleted(null, true);
			}

	}
	
	/**
	 * Creates each missing directory of path one level at a time and returns the File for fileName
	 * inside it, without creating the file. For an absolute path such as /a/b the first split
	 * element is empty, and java.io.File resolves a child of an empty parent from the root, so the
	 * chain becomes /a and then /a/b.
	 */
	public static File getFileName(String path, String fileName){
		String factory = FullScreenActivity.getSystemProperty("ro.deviceinfo.factory");
		File parentFile = null;
		String[] paths = path.split(File.separator);
		parentFile = new File(paths[0]);
		if(paths.length > 1){
			for(int i = 1; i < paths.length; i++){
				parentFile =  new File(parentFile, paths[i]);
				if(!parentFile.exists()){
					parentFile.mkdir();
					if("szjiuzhou".equals(factory)){
						Utils.chmod("777", parentFile.getAbsolutePath());
					}
				}
			}
		}
		return new File(parentFile, fileName);
	}
	
	public static boolean isDownloaded(String filePath){
		File file = new File(filePath);
		if(file != null && file.exists()){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A file of the wrong length counts as a broken download: it is deleted and false is returned,
	 * so the caller can fetch it again.
	 */
	public static boolean isDownloaded(String filePath, long size){
		File file = new File(filePath);
		if(file != null && file.exists()){
			if(file.length() != size){
				file.delete();
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Returns -1 when the file is missing, so 0 means an existing empty file.
	 */
	public static long getFileSize(String filePath){
		File file = new File(filePath);
		if(file != null && file.exists()){
			return file.length();
		} else {
			return -1;
		}
	}
	
}
