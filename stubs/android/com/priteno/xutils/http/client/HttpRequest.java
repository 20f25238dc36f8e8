/* Stand-in for xUtils' HttpRequest (see HttpUtils): the request methods the app uses. */
package com.priteno.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST; xUtils also lists PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}
}
