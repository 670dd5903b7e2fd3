package com.jalnotec.ishare;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.ProtocolException;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Where Android's own Apache HTTP client differs from the Maven httpclient 4.5 that stands in for
 * it here (DefaultHttpClient): Android sends a request's path as the app wrote it, where 4.5
 * collapses "//" (a shared file's url is "http://ip:8888/" and the file's absolute path); and a
 * refused connection is an HttpHostConnectException, where 4.5 throws the bare ConnectException.
 */
public class AndroidHttp {
	@Implements(DefaultRequestDirector.class)
	public static class Director {
		@Implementation
		protected void rewriteRequestURI(RequestWrapper request, HttpRoute route) throws ProtocolException {
			try {
				URI uri = request.getURI();
				boolean viaProxy = route.getProxyHost() != null && !route.isTunnelled();
				request.setURI(uri.isAbsolute() != viaProxy
						? URIUtils.rewriteURI(uri, viaProxy ? route.getTargetHost() : null, true) : URIUtils.rewriteURI(uri));
			} catch (URISyntaxException ex) {
				throw new ProtocolException("Invalid URI: " + request.getRequestLine().getUri(), ex);
			}
		}
	}

	@Implements(DefaultClientConnectionOperator.class)
	public static class Operator {
		@RealObject
		DefaultClientConnectionOperator operator;

		@Implementation
		protected void openConnection(OperatedClientConnection conn, HttpHost target, InetAddress local, HttpContext context,
				HttpParams params) throws IOException {
			try {
				reflector(Real.class, operator).openConnection(conn, target, local, context, params);
			} catch (ConnectException ex) {
				throw new HttpHostConnectException(target, ex);
			}
		}
	}

	@ForType(DefaultClientConnectionOperator.class)
	interface Real {
		@Direct
		void openConnection(OperatedClientConnection conn, HttpHost target, InetAddress local, HttpContext context, HttpParams params)
				throws IOException;
	}
}
