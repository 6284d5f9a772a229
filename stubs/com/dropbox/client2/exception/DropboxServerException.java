// Plain stand-in for the old Dropbox Core SDK v1 class of the same name (the service is not
// reachable and the SDK is not served); files are kept in a local folder, see DropboxAPI.
package com.dropbox.client2.exception;

/**
 * A refused request, with an HTTP-like status in {@link #error} and texts in {@link #body}. The
 * stand-in uses 403 (path leaves the folder), 404 (no such file or folder), 406 (folder has more
 * entries than the file limit) and 415 (no thumbnail for that file).
 */
public class DropboxServerException extends DropboxException {
    private static final long serialVersionUID = 1L;

    public static final int _304_NOT_MODIFIED = 304;
    public static final int _401_UNAUTHORIZED = 401;
    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;
    public static final int _406_NOT_ACCEPTABLE = 406;
    public static final int _415_UNSUPPORTED_MEDIA = 415;
    public static final int _507_INSUFFICIENT_STORAGE = 507;

    /** The texts of a refusal: {@code error} for developers, {@code userError} for users (may be null). */
    public static final class Body {
        public final String error;
        public final String userError;

        public Body(String error, String userError) {
            this.error = error;
            this.userError = userError;
        }
    }

    /** The status, one of the constants above. */
    public final int error;
    /** Never null. */
    public final Body body;

    public DropboxServerException(int error, String errorText, String userError) {
        super(error + ": " + errorText);
        this.error = error;
        this.body = new Body(errorText, userError);
    }
}
