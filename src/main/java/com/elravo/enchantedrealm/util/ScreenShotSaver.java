/*
 * Reads OpenGL framebuffer pixels into Android ARGB_8888 Bitmaps. SaveGLPixels calls glReadPixels
 * directly, while getBitmap reads through libGDX ScreenUtils with row flipping.
 */
package com.elravo.enchantedrealm.util;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.utils.ScreenUtils;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ScreenShotSaver
{
    public static Bitmap SaveGLPixels(int x, int y, int w, int h, GL11 g)
	{
	    // One int per pixel, so a 100x50 region needs 5000 ints, which matches the four RGBA bytes
	    // per ARGB_8888 pixel.
	    int screenshotSize = w * h;
	    int bitmapBuffer[] = new int[screenshotSize];
	    IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
	    intBuffer.position(0);

	    g.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
	    
	    Bitmap bufBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    bufBmp.copyPixelsFromBuffer(intBuffer);
	    
	    byte[] data = ScreenUtils.getFrameBufferPixels(true);
	    ByteBuffer bb = ByteBuffer.allocateDirect(data.length);
	    bb.put(data);

	    return bufBmp;
	}
    
    public static Bitmap getBitmap(int x, int y, int w, int h, GL11 g)
	{
    	try {
		    // Passing true flips the rows, because GL's origin is bottom-left while a Bitmap
		    // starts at the top row.
		    byte[] data = ScreenUtils.getFrameBufferPixels(x, y, w, h, true);
		    ByteBuffer bb = ByteBuffer.wrap(data);
		    
		    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);		 
		    bitmap.copyPixelsFromBuffer(bb);return bitmap;
    	} catch (Exception ex)
    	{
    		MtLog.ex(ex);
    		// Any failure yields null, so callers must check the result.
    		return null;
    	}
	}
}
