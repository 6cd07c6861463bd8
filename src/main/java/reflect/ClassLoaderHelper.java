/*
 * Loads a class by name relative to a given class, returning null instead of throwing when the
 * class is not found. If the given class has a loader, that loader is used. Otherwise
 * Class.forName runs inside a privileged action and resolves through this helper's own loader.
 */
package reflect;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class ClassLoaderHelper {

    /**
     * The two paths differ: ClassLoader.loadClass does not run static initializers, while
     * Class.forName(String) initializes the class it loads.
     */
    public static Class loadClassSafely(final Class cls, final String className) {
        try {
            ClassLoader clsLoader = cls.getClassLoader();
            if (clsLoader != null) {
                return clsLoader.loadClass(className);
            } else {
                // No class loader (bootstrap class): fall back to Class.forName under privileges
                return (Class) AccessController.doPrivileged(new PrivilegedAction() {

                    @Override
                    public Object run() {
                        try {
                            // The one-argument Class.forName resolves through the loader of the
                            // calling class, here the anonymous class defined alongside
                            // ClassLoaderHelper.
                            return Class.forName(className);
                        } catch (Exception ignored) {
                            return null;
                        }
                    }
                });
            }
        } catch (ClassNotFoundException ignored) {
            // Only ClassNotFoundException is caught on the loader path; other exceptions and
            // errors from loadClass propagate to the caller.
            return null;
        }
    }
}
