/* Stand-in for xUtils' RequestCallBack (see HttpUtils): every method runs on the main looper. */
package com.priteno.xutils.http.callback;

import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/**
	 * The HttpUtils here never calls it, while xUtils reports upload and download progress through
	 * it.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
