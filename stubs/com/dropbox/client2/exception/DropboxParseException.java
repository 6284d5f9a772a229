// Plain stand-in for the old Dropbox Core SDK v1 class of the same name (the service is not
// reachable and the SDK is not served); files are kept in a local folder, see DropboxAPI.
package com.dropbox.client2.exception;

/** An unreadable server reply. The stand-in parses no replies and never throws it. */
public class DropboxParseException extends DropboxException {
    private static final long serialVersionUID = 1L;

    public DropboxParseException(String message) {
        super(message);
    }
}
