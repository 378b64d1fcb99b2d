// Stand-in (test scope) for android-all's class of this name, whose constructor builds a native GLImpl; EGL10's
// static EGL_NO_CONTEXT constructs one. It wins because target/test-classes comes before android-all on the class
// path. It holds the handle only; getGL() is null (the renderer's GL10 comes from com.elravo.host's GL stand-in).
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(mEGLContext);
	}
}
