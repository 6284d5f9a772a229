// Stand-in for pub.devrel.easypermissions.AfterPermissionGranted (EasyPermissions library by
// googlesamples), written from this app's callers only.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method without parameters that {@link EasyPermissions#onRequestPermissionsResult}
 * runs (through reflection) once every permission of the request with this code is granted.
 * The method may be private.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    /** The request code passed to {@code EasyPermissions.requestPermissions}. */
    int value();
}
