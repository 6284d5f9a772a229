// Plain stand-in for the old Dropbox Core SDK v1 class of the same name (the service is not
// reachable and the SDK is not served); files are kept in a local folder, see DropboxAPI.
package com.dropbox.client2.session;

/** A key and its secret. The app reads {@link #key} and {@link #secret}. */
public abstract class TokenPair {
    public final String key;
    public final String secret;

    protected TokenPair(String key, String secret) {
        if (key == null || secret == null) {
            throw new IllegalArgumentException("key and secret must not be null");
        }
        this.key = key;
        this.secret = secret;
    }
}
