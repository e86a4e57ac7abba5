/*
 * Exposes the native encode method from the "security" library, which is loaded when the class is
 * first used.
 */
package cn.evnefen.dmbillsdk;

public class JniHelper{
	public static native String encode(String packString,String path);
	static{
		System.loadLibrary("security");
	}
}
