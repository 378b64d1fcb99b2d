package com.elravo.enchantedrealm.render.gfx;

import android.graphics.Point;

import com.badlogic.gdx.graphics.GL10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class Polygon {
	private FloatBuffer vertexBuffer = null;
	private int numberOfPoints = 0;
	private boolean closePolygon = false;
	
	/**
	 * Polygon is defined by vector of consecutive points.
	 * Optionaly the path might be closed, connecting the last point to the first one.
	 * 
	 * @param points	Vector of points representing polygon shape
	 * @param closePolygon	If set, polygon is closed with both sides connected
	 */
	public Polygon(ArrayList<Point> points, boolean closePolygon) {
		/* Init float buffer */
		numberOfPoints = points.size();

		// Two floats per point at 4 bytes each: 3 points take 24 bytes. GL needs a direct buffer
		// in native order.
		ByteBuffer vbb = ByteBuffer.allocateDirect(numberOfPoints * 2 * 4);
		vbb.order(ByteOrder.nativeOrder());
		this.vertexBuffer = vbb.asFloatBuffer();

		for (Point point : points) {
			vertexBuffer.put(point.x);
			vertexBuffer.put(point.y);
		}
		
		// Rewound so GL reads from the first vertex.
		this.vertexBuffer.position(0);
		this.closePolygon = closePolygon;
	}
	
	/**
	 * Draw polygon line strip or closed line loop 
	 */
	public void draw(GL10 gl) {
		if (this.vertexBuffer != null) {
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			// Always red, and the colour is left set afterwards.
			gl.glColor4f(1, 0, 0, 1);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
			
			if (this.closePolygon) {
				// A loop also joins the last point back to the first. An empty list draws nothing.
				gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, this.numberOfPoints);
			} else {
				gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, this.numberOfPoints);
			}
			
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}
	}
}
