/* Stand-in for xUtils' ResponseInfo (see HttpUtils): the answer's body. */
package com.priteno.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the body; xUtils also carries the status code, headers and content length.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
