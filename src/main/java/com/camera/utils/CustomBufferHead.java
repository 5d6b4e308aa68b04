/*
 * Header holding a start code and the video data length.
 */
package com.camera.utils;

public class CustomBufferHead {
	 public int    startcode;    //头部
     public int    length;    //视频数据长度
}
