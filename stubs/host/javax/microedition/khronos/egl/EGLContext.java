// Stand-in (test scope) for the device's EGL: replaces android-all's class of this name (whose static initializer
// needs native code that a JVM has not). Robolectric never instruments javax.*, so it cannot be shadowed; this class
// wins because target/test-classes comes before android-all on the class path. getEGL() hands out an EGL10 that
// answers null, false or 0 (EGL_SUCCESS for eglGetError): the software GL10 of com.elravo.host needs no context.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (method.getName().equals("eglGetError")) return EGL10.EGL_SUCCESS;
				if (method.getName().equals("equals")) return proxy == args[0];
				if (type == boolean.class) return false;
				// Object's hashCode also comes through this handler and lands on the int branch,
				// so every proxy hashes to 0, which still agrees with the identity equals above.
				if (type == int.class) return 0;
				if (method.getName().equals("toString")) return "EGL stand-in";
				return null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
