package com.galletra.protocol;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpClient {
    
    private static AsyncHttpClient client = new AsyncHttpClient() {
        /** The system property galletra.server (a base URL) sends every request there, keeping path and query. */
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient c, HttpContext ctx, HttpUriRequest request,
                String contentType, ResponseHandlerInterface handler, Context context) {
            String server = System.getProperty("galletra.server");
            if (server != null && request instanceof HttpRequestBase) {
                URI uri = request.getURI();
                ((HttpRequestBase) request).setURI(URI.create(server + uri.getRawPath()
                        + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())));
            }
            return super.sendRequest(c, ctx, request, contentType, handler, context);
        }
    };
    
    public static AsyncHttpClient getClient() {
        return client;
    }
}
