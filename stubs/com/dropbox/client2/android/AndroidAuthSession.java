// Plain stand-in for the old Dropbox Core SDK v1 class of the same name (the service is not
// reachable and the SDK is not served); files are kept in a local folder, see DropboxAPI.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * Session with local linking only. startAuthentication() starts no activity and contacts no
 * server: it marks the flow as finished successfully, so authenticationSuccessful() turns true and
 * finishAuthentication() links the session with the access pair
 * ("standin-" + app key, "standin-" + app secret). unlink() forgets the pair.
 */
public class AndroidAuthSession implements Session {

    private final AppKeyPair appKeyPair;
    private final AccessType accessType;
    private AccessTokenPair accessTokenPair;
    private boolean authenticationPending;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
        this(appKeyPair, type, null);
    }

    /** Starts linked when {@code accessTokenPair} is not null. */
    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type,
            AccessTokenPair accessTokenPair) {
        if (appKeyPair == null) {
            throw new IllegalArgumentException("appKeyPair must not be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }
        this.appKeyPair = appKeyPair;
        this.accessType = type;
        this.accessTokenPair = accessTokenPair;
    }

    /** Starts the (local) authentication; it succeeds at once. The context is not used. */
    public synchronized void startAuthentication(Context context) {
        authenticationPending = true;
    }

    /** True after startAuthentication() until finishAuthentication() or unlink(). */
    public synchronized boolean authenticationSuccessful() {
        return authenticationPending;
    }

    /**
     * Links the session with an access pair derived from the app key pair.
     *
     * @throws IllegalStateException when no authentication was started
     */
    public synchronized void finishAuthentication() throws IllegalStateException {
        if (!authenticationPending) {
            throw new IllegalStateException(
                    "No successful authentication to finish; call startAuthentication() first");
        }
        authenticationPending = false;
        accessTokenPair = new AccessTokenPair("standin-" + appKeyPair.key,
                "standin-" + appKeyPair.secret);
    }

    /** The access pair, or null when not linked. */
    public synchronized AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    @Override
    public synchronized boolean isLinked() {
        return accessTokenPair != null;
    }

    /** Forgets the access pair (and any unfinished authentication). Stored files stay. */
    public synchronized void unlink() {
        accessTokenPair = null;
        authenticationPending = false;
    }
}
