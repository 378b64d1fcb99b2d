/*
 * Downloads a resource over HTTP and returns its whole body as bytes. fetchTexture opens the
 * stream through fetch and drains it with getBytes, turning any failure into a log entry and a
 * null result.
 */
package com.elravo.enchantedrealm.server;

import android.graphics.Bitmap;

import com.elravo.enchantedrealm.util.MtLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DrawableManager {
	private final Map<String, Bitmap> drawableMap;

	public DrawableManager() {
		drawableMap = new HashMap<String, Bitmap>();
	}

	/**
	 * Any exception is caught, so callers get null instead of an exception and must check for it.
	 */
	public byte[] fetchTexture(String urlString) {
		try {
			InputStream is = fetch(urlString);
			return getBytes(is);
		} catch (MalformedURLException e) {
			MtLog.e(getClass().getSimpleName(), "fetchDrawable failed", e);
		} catch (IOException e) {
			MtLog.e(getClass().getSimpleName(), "fetchDrawable failed", e);
		} catch (Exception ex) {
			MtLog.ex(ex);
		}
		return null;
	}


	private InputStream fetch(String urlString) throws MalformedURLException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);
		return response.getEntity().getContent();
	}

	
	
	/**
	 * Rounds v up to a power of two by copying the highest set bit into every lower bit: 5 becomes
	 * 4, then 7, then 8; 8 stays 8, and 0 gives 0.
	 */
	private int getPower2(int v)
	{
		v--;
		v |= v >> 1;
		v |= v >> 2;
		v |= v >> 4;
		v |= v >> 8;
		v |= v >> 16;
		v++;
		return v;
	}


    public static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024*10;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        // Reads in 10 KB chunks until read returns -1, copying only the len bytes filled each
        // time.
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }	
}
