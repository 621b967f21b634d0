/*
 * Looks up android.os.SystemProperties.get(String, String) once at class load and exposes it as
 * systemPropertyGetter. The getInt, getLong and getBoolean lookups only check that those methods
 * exist.
 */
package unnamed;

import java.lang.reflect.Method;

/**
 * Reflective access to the hidden android.os.SystemProperties getters.
 */
public abstract class SystemPropertyReflector {

    public static final Method systemPropertyGetter;

    static {
        Method propertyGetter = null;
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            propertyGetter = cls.getMethod("get", String.class, String.class);
            cls.getMethod("getInt", String.class, Integer.TYPE);
            cls.getMethod("getLong", String.class, Long.TYPE);
            cls.getMethod("getBoolean", String.class, Boolean.TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Assigned in finally, so the field is always set: it is null if the class or get is
            // missing, and if a later lookup fails, get is still kept.
            systemPropertyGetter = propertyGetter;
        }
    }

}
