/*
 * Pairs a buffer header with its data bytes.
 */
package com.camera.utils;

public class CustomBufferData {
	 public CustomBufferHead head ;
	 public byte[] data;
}
