/*
 * Draws a cyan line-loop outline of a sprite's bounds with OpenGL ES 1.0. From the sprite's quad
 * vertices and its atlas region it builds two four-corner buffers: one from the quad as given, and
 * one widened by the whitespace trimmed when the region was packed. draw outlines only the widened
 * one.
 */
package com.elravo.enchantedrealm.render;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BBox 
{
	private FloatBuffer vertexBuffer;
	
	private FloatBuffer vertexOriginalBuffer;
	
	private float[] vertices = {
			-1.0f, -1.0f, 0.0f, 
			 1.0f, -1.0f, 0.0f, 
			-1.0f,  1.0f, 0.0f, 
			 1.0f,  1.0f, 0.0f, 
							
	};
	private float[] verticesOriginal = {
			-1.0f, -1.0f, 0.0f, 
			 1.0f, -1.0f, 0.0f, 
			-1.0f,  1.0f, 0.0f, 
			 1.0f,  1.0f, 0.0f, 

	};
	
	private int offsetXB;
	private int offsetYB;
	
	private float offsetX;
	private float offsetY;
	public BBox(float[] vertices, TextureAtlas.AtlasRegion frame)
	{
		
		// Trimmed space on the right and top, e.g. original width 64, packed 40, offsetX 10 leaves
		// 14 pixels.
		offsetXB = (int) (frame.originalWidth-frame.packedWidth-frame.offsetX);
		offsetYB = (int) (frame.originalHeight-frame.packedHeight-frame.offsetY);
		
				
		offsetX  = frame.offsetX;
		offsetY  = frame.offsetY;
		
		update(vertices);
				
		
	}
	
	public void draw(GL10 gl)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		gl.glColor4f(0.0f,1.0f,1.0f,1.0f);
				
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexOriginalBuffer);
		gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, vertices.length/3);			
		
		
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
	public void update(float[] vertices)
	{
		// Input has five floats per corner; x and y are read at 0/1, 5/6, 10/11 and 15/16, so at
		// least 17 entries are needed, and z stays 0.
		this.vertices[0] = vertices[0];
		this.vertices[1] = vertices[1];
							
		this.vertices[3] = vertices[5];
		this.vertices[4] = vertices[6];
							
		this.vertices[6] = vertices[10];
		this.vertices[7] = vertices[11];
							
		this.vertices[9] = vertices[15];
		this.vertices[10]= vertices[16];
		
		// glVertexPointer needs a direct native-order buffer; a new one is allocated on every
		// update.
		ByteBuffer vbb = ByteBuffer.allocateDirect(this.vertices.length * 4);
    	vbb.order(ByteOrder.nativeOrder());
    	vertexBuffer = vbb.asFloatBuffer();
    	vertexBuffer.put(this.vertices);
    	vertexBuffer.position(0);
		
		// Corners come in as bottom-left, top-left, top-right, bottom-right; each moves out by the
		// trimmed margin on its sides, restoring the untrimmed extent.
		verticesOriginal[0] = vertices[0]  - offsetX;
		verticesOriginal[1] = vertices[1]  - offsetY;
	
		verticesOriginal[3] = vertices[5]  - offsetX;
		verticesOriginal[4] = vertices[6]  + offsetYB;	
		
		verticesOriginal[6] = vertices[10] + offsetXB;
		verticesOriginal[7] = vertices[11] + offsetYB;
		
		verticesOriginal[9] = vertices[15] + offsetXB;
		verticesOriginal[10]= vertices[16] - offsetY; 
		
		ByteBuffer vbb1 = ByteBuffer.allocateDirect(this.vertices.length * 4);
    	vbb1.order(ByteOrder.nativeOrder());
    	vertexOriginalBuffer = vbb1.asFloatBuffer();
    	vertexOriginalBuffer.put(verticesOriginal);
    	vertexOriginalBuffer.position(0);
		
		
		
	}
	
}
