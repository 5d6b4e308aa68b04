package com.camera.permission;

/**
 * 权限监听接口
 */
public interface OnPermissionCallback {
	 /**
     * 请求权限成功
     */
    void onSuccess();

    /**
     * 请求权限失败
     */
    void onFailure();
}
