/* Stand-in for xUtils' HttpException (see HttpUtils): a failed request, with the HTTP status if any. */
package com.priteno.xutils.exception;

public class HttpException extends Exception {

	/**
	 * The status is kept only in the message; xUtils also stores it for getExceptionCode.
	 */
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.toString(), cause);
	}
}
