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
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient c, HttpContext ctx, HttpUriRequest request,
                String contentType, ResponseHandlerInterface handler, Context context) {
            if (request instanceof HttpRequestBase) {
                ((HttpRequestBase) request).setURI(URI.create(toServer(request.getURI().toString())));
            }
            return super.sendRequest(c, ctx, request, contentType, handler, context);
        }
    };

    /**
     * The system property galletra.server (a base URL) takes every request and media fetch of the
     * app: an http(s) URL goes there, keeping path and query; anything else stays.
     */
    public static String toServer(String url) {
        String server = System.getProperty("galletra.server");
        return server == null ? url : url.replaceFirst("^https?://[^/?#]*", server);
    }
    
    public static AsyncHttpClient getClient() {
        return client;
    }
}
