/* Stand-in for the Easemob chat SDK's EMCallBack (a chat service is not rebuilt). */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
