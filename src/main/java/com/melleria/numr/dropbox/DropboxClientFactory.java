/*
 * Keeps one process-wide Dropbox v2 client that uses OkHttp3 for requests and is built lazily from
 * an access token. init must run before getClient, which throws IllegalStateException until it
 * has. setContext only stores a context in a public static field.
 */
package com.melleria.numr.dropbox;

import android.content.Context;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Singleton instance to hold the DbxClientV2 instance
 *
 */
public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;
    public static Context mContext;
    
    public static void setContext(Context context){
    	mContext=context;
    }

    public static void init(String accessToken) {
        // Only the first call builds a client; later calls, even with a different token, keep the
        // existing one.
        if (sDbxClient == null) {
   
            // Create Dropbox client
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("NumReceipt")
                .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                .build();
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }
    }

    public static DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }
}
