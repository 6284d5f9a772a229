// Plain stand-in for the old Dropbox Core SDK v1 class of the same name (the service is not
// reachable and the SDK is not served); files are kept in a local folder, see DropboxAPI.
package com.dropbox.client2.session;

/** What DropboxAPI needs from a session: whether it is linked. */
public interface Session {

    /** Which part of the account the app may use. Only the app's own folder is used here. */
    enum AccessType {
        APP_FOLDER
    }

    /** True while the session holds an access token pair. */
    boolean isLinked();
}
