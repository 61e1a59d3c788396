// Stand-in for the ad service's reflection helper (not served here): a plain look-up of a public
// static method by class and method name, null when there is none.
package ads;

import java.lang.reflect.Method;

public class ReflectionHelper {
    public Method findMethod(String className, String methodName) {
        try {
            return Class.forName(className).getMethod(methodName);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
