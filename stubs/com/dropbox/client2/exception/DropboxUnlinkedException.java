// Plain stand-in for the old Dropbox Core SDK v1 class of the same name (the service is not
// reachable and the SDK is not served); files are kept in a local folder, see DropboxAPI.
package com.dropbox.client2.exception;

/** The session is not linked, so no file call is allowed. */
public class DropboxUnlinkedException extends DropboxException {
    private static final long serialVersionUID = 1L;

    public DropboxUnlinkedException(String message) {
        super(message);
    }
}
