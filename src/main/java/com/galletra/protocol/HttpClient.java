package com.galletra.protocol;

import com.loopj.android.http.AsyncHttpClient;

public class HttpClient {
    
    private static AsyncHttpClient client = new AsyncHttpClient();
    
    public static AsyncHttpClient getClient() {
        return client;
    }
}
