/*
 * Declares three native methods, backed by a library that is loaded once when the class
 * initializes.
 */
package com.fentalor.lib;

public class NativeCall
{
	static
	{
		System.loadLibrary("senior1100j330");
	}

	public native String encryptKey();

	public native int encryptInteger(byte[] str, int len);

	public native byte[] encryptString(byte[] str, int len);

}
