/* Stand-in for xUtils' HttpException (see HttpUtils): a failed request, with the HTTP status if any. */
package com.priteno.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.toString(), cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
