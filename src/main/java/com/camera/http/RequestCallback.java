/*
 * Callback for a request outcome: the result string on success, nothing on failure.
 */
package com.camera.http;

public interface RequestCallback {
	public void onSuccess(String result);
	public void onFailure();
}
