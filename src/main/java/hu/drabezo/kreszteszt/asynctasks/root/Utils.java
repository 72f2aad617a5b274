/*
 * Static helper that reads the ro.build.selinux system property by reflection on the hidden
 * android.os.SystemProperties class and reports whether it equals "1".
 */
package hu.drabezo.kreszteszt.asynctasks.root;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

public final class Utils {
    private static final String TAG = "Utils";

    /**
     * Throwing from the private constructor also blocks instantiation through reflection.
     */
    private Utils() throws InstantiationException {
        throw new InstantiationException("This class is not for instantiation");
    }

    public static boolean isSelinuxFlagInEnabled() {
        boolean result = false;

        try {
            @SuppressLint("PrivateApi") final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            final Method get = systemProperties.getMethod("get", String.class);

            final Object selinux = get.invoke(systemProperties, "ro.build.selinux");
            if ("1".equals(selinux)) {
                result = true;
            }
        } catch (final Exception ex) {
            // Any reflection or lookup failure is swallowed and leaves the result false.
            ex.printStackTrace();
        }

        return result;
    }
}
