/*
 * Tracks frames per second and heap usage for an on-screen or logged debug line. The render loop
 * calls recordSample once per frame; it measures the time since the previous call and, every ten
 * frames, turns the summed frame times into an fps value. getReport joins that value with
 * getMemoryReport, and render and log each output the result.
 */
package com.elravo.enchantedrealm.render;

import android.os.Debug;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.util.MtLog;

public class FpsCounter
{
    private long mLastTime;
    Vector2 textPosition = new Vector2( 100, 100 );
    Vector2 textDirection = new Vector2(1, 1);

    private static final int FPS_TRESHOLD = 25;
    private int fps = 0;
    private int frameSamplesCollected = 0;
    private int frameSampleTime = 1;
    private static int kb = 1024;

    /**
     * The first call only stores the time. Frames shorter than FPS_TRESHOLD sleep for the
     * remainder. frameTime is added before that sleep, so the sleep shows up in the next frame's
     * interval.
     */
    public void recordSample()
    {
        long now = System.currentTimeMillis();
        if( mLastTime != 0 )
        {
            int frameTime = (int) ( now - mLastTime );
            frameSampleTime += frameTime;
            // pad short frames up to FPS_TRESHOLD milliseconds
            if( frameTime < FPS_TRESHOLD )
            {
                try { Thread.sleep( FPS_TRESHOLD - frameTime ); }
                catch (InterruptedException e) { }
            }
            frameSamplesCollected++;

            final int fpsFrameCount = 10;
            if( frameSamplesCollected == fpsFrameCount )
            {
                // The sum starts at 1, not 0. For example, ten 25 ms frames give 1 + 250 = 251, so
                // fps is 10000 / 251, or 39 in integer division.
                fps = ( 1000 * fpsFrameCount / Math.max( 1, frameSampleTime ) );

                frameSampleTime = 1;
                frameSamplesCollected = 0;
            }
        }

        mLastTime = now;
    }

    public void onResize()
    {
        textPosition.set(0, 0 );
    }

	public void render( SpriteBatch spriteBatch, MtTycoonActivity parent )
	{
		MtApplication.getInstance().lib.font.draw( spriteBatch, getReport(), 0, 85 );
	}

	public void log()
	{
		MtLog.i(getReport());
	}

	private String getReport()
	{
		return String.format("fps: %s %s", fps, getMemoryReport());
	}

	public String getMemoryReport()
	{
		// Each byte count is divided by kb to get kilobytes.
		return String.format("Heaps: a:%s/f:%skb native, %skb Java ",
				MtTycoonActivity.getCurrent().getNativeHeap()/kb,
				Debug.getNativeHeapFreeSize()/kb,
				MtTycoonActivity.getCurrent().getJavaHeap()/kb
		);
	}
}
