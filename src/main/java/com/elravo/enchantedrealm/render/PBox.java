package com.elravo.enchantedrealm.render;

import com.badlogic.gdx.graphics.GL10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PBox {

	private FloatBuffer vertexBuffer; // buffer holding the vertices
 
	/**
	 * Only x and y are overwritten by update; every z stays 0.
	 */
	private float vertices [] = {
			-1.0f, -1.0f, 0.0f, 	// V1 - bottom left
			1.0f,  -1.0f, 0.0f,  	// V2 - bottom right
			-1.0f,  1.0f, 0.0f,		// V3 - top left
			1.0f,  1.0f, 0.0f  		// V4 - top right
	};

	public PBox(float[] vertices) {
		update(vertices);
	}
	
	public void draw(GL10 gl) 
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColor4f(1.0f, 1.0f, 0.0f, 1f);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// 12 floats / 3 components = 4 points, joined as a closed loop.
		gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, vertices.length / 3);
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	/**
	 * copies four 2D points (x, y pairs) into the vertex buffer.
	 * 
	 * @param vertices
	 */
	public void update(float[] vertices) {
		
		this.vertices[0] = vertices[0];
		this.vertices[1] = vertices[1];
		
		this.vertices[3] = vertices[2];
		this.vertices[4] = vertices[3];
		
		this.vertices[6] = vertices[4];
		this.vertices[7] = vertices[5];
		
		this.vertices[9] = vertices[6];
		this.vertices[10] = vertices[7];
		
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4); 
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(this.vertices);		
		vertexBuffer.position(0);
	}
}
