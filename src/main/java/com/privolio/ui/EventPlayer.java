/*
 * Records touch and key input while recording is on and turns it into a MonkeyRunner Python script
 * that replays the session on a device. Each input callback formats one script line into the
 * events list, and storeTimeDelta first adds a sleep line when more than 100 ms have passed since
 * the previous event. A drag replaces the touch-down line stored before it and is written as one
 * drag line when the touch ends. startRecord clears the list and enables storing, and
 * stopRecording writes the header and every stored line to a time-named file. Every callback
 * returns false, so the input still reaches the other processors.
 */
package com.privolio.ui;

import android.graphics.Point;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.elravo.enchantedrealm.render.Transform;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.MtLog;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventPlayer implements InputProcessor {

	/**
	 * Kind of the last recorded input; the touch callbacks read it to tell a tap from a drag.
	 */
	private enum EventType {
		None,
		TouchDown,
		TouchUp,
		TouchDragged,
		TouchMoved,
		KeyDown,
		KeyUp,
		KeyTyped
	}
	
	
	private Viewport parent;
	private boolean isRecording = false;
	private Transform transform = null;
	private EventType prevEventType = EventType.None;
	/**
	 * Time of the last stored event, in milliseconds; the sleep gaps are measured from it.
	 */
	private long prevEventTime = System.currentTimeMillis();
	/**
	 * Last touch position; it becomes the drag start when a drag follows a touch-down.
	 */
	private Point curPoint = new Point(); 
	/**
	 * At most two decimals, e.g. 1.2345 seconds gives "1.23".
	 */
	private DecimalFormat timeFormater = new DecimalFormat("###.##");
	private Point dragStartPoint = new Point();
	private Point dragStopPoint = new Point();
	private long dragStartTime = 0;
	
	/**
	 * Script header: it connects to the device, reads the display size into W and H, starts the
	 * activity and waits before the recorded lines run.
	 */
	private static final String SCRIPTHEAD = "from com.android.monkeyrunner import MonkeyRunner, MonkeyDevice\n" +
		    "package = 'com.elravo.enchantedrealm/'\n"+
		    "activity = '.MtTycoonActivity'\n"+
		    "def sleep(delay):\n"+
		    "\tMonkeyRunner.sleep(delay)\n"+
		    "if __name__=='__main__':\n"+
		    "\tprint('GamePlayer v.0.1')\n"+
		    "\tprint('Connecting to device ...')\n"+
		    "\tdev = MonkeyRunner.waitForConnection()\n"+
		    "\tif not dev:\n"+
		    "\t\tprint 'Could not get connection'\n"+
		    "\t\tsys.exit()\n"+
		    "\tprint('Connected to device '+str(dev.getProperty('build.device')) + ' ' + str(dev.getProperty('build.brand')))\n"+
		    "\tW = int(dev.getProperty('display.width'))\n"+
		    "\tH = int(dev.getProperty('display.height'))\n"+
		    "\trunComponent = package+activity\n"+
		    "\tprint('Starting '+runComponent)\n"+
		    "\tdev.startActivity(component=runComponent)\n"+
		    "\tsleep(15)\n"+
		    "\tdev.wake()\n";
			
    /**
     * Script lines in recorded order; the list is cleared only by startRecord.
     */
    private ArrayList<String> events = new ArrayList<String>();  
	
	public  EventPlayer(Viewport vp) {
		parent = vp; 
		transform = vp.t;
	}
	
	public void startRecord() {
		events.clear();
		isRecording = true;
		// Resetting the time here keeps the idle time before recording out of the first sleep.
		prevEventTime = System.currentTimeMillis();
	}
	
	public void stopRecording() {
		writeEvents();
		isRecording = false;
	}
	
	private void writeEvents() {
		try {
			// Two stops within the same second give the same name, and the later write replaces
			// the file.
			FileWriter fileWriter = new FileWriter(generateFileName());
			fileWriter.write(SCRIPTHEAD);
	        for (String event : events) {
	        	MtLog.e("Stored: " + event);
	        	// The tab puts each line inside the script's main block.
	        	fileWriter.write("\t"+event+"\n");
	        } 
	        fileWriter.flush(); 
	        fileWriter.close(); 
		} catch(IOException e) {
			MtLog.e("EventPlayer", "Writing gameplay file", e);
		}
        catch(Exception e) {
			MtLog.e("EventPlayer", "Writing gameplay file", e);
		}
	}
	
	private void storeTimeDelta() {
		long curTime = System.currentTimeMillis();
		// Only gaps over 100 ms emit a sleep, e.g. 2500 ms gives "sleep(2.5)"; the comma swap
		// covers locales that use a decimal comma, and the time is reset in either case.
		double delta = curTime - prevEventTime;
		if(delta>100) 
			storeEvent(String.format("sleep(%s)", timeFormater.format(delta/1000.0).replaceAll(",", ".")));
		prevEventTime = curTime;
		
	}

	@Override
	public boolean keyDown(int keycode) {
		if(isRecording) {
			// Only MENU and BACK produce script lines; other keys just update prevEventType.
			if(Keys.MENU==keycode) {
				storeTimeDelta();
				storeEvent(String.format("dev.press('KEYCODE_MENU','DOWN_AND_UP')"));
			}
			else if(Keys.BACK==keycode) {
				storeTimeDelta();
				storeEvent(String.format("dev.press('KEYCODE_BACK','DOWN_AND_UP')"));
			}
			prevEventType = EventType.KeyDown;
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		if(isRecording) {
			prevEventType = EventType.KeyUp;
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		if(isRecording) {
			prevEventType = EventType.KeyTyped;
		}
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if(isRecording) {
			storeTimeDelta();
			// Coordinates are stored as fractions of the viewport so the replay scales them to the
			// device's W and H.
			float rate[] = scaleEventCoords(x, y);
			storeEvent(String.format("dev.touch(int(W*%s), int(H*%s), 'DOWN')", floatToStr(rate[0]), floatToStr(rate[1])));
			prevEventType = EventType.TouchDown;
			curPoint.set(x, y);
		}
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if(isRecording) {
			// A drag is in progress, so one drag line from the start to the last dragged point is
			// written, with no sleep before it.
			if(prevEventType==EventType.TouchDragged) {
				float rateFrom[] = scaleEventCoords(dragStartPoint.x, dragStartPoint.y);
				float rateTo[] = scaleEventCoords(dragStopPoint.x, dragStopPoint.y);
				storeEvent(String.format("dev.drag((int(W*%s),int(H*%s)),(int(W*%s),int(H*%s)))", floatToStr(rateFrom[0]), floatToStr(rateFrom[1]), floatToStr(rateTo[0]), floatToStr(rateTo[1])));
				prevEventTime = System.currentTimeMillis();
			}
			else {
				storeTimeDelta();
				float rate[] = scaleEventCoords(x, y);
				storeEvent(String.format("dev.touch(int(W*%s), int(H*%s), 'UP')", floatToStr(rate[0]), floatToStr(rate[1])));
			}
			prevEventType = EventType.TouchUp;
			curPoint.set(x, y);
		}
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if(isRecording) {
			// The first drag after a touch-down drops the DOWN line just stored (the sleep before
			// it stays) and takes curPoint as the start. After any other event type the drag
			// points are left as they were.
			if(prevEventType == EventType.TouchDown) {
				//remove previous event
				events.remove(events.size()-1);
				dragStartPoint.set(curPoint.x, curPoint.y);
				dragStartTime = System.currentTimeMillis();
				dragStopPoint.set(x, y);
			}
			else if(prevEventType == EventType.TouchDragged) {
				dragStopPoint.set(x, y);
			}
			prevEventType = EventType.TouchDragged;
			// The time is reset on every drag step, so a sleep after the drag counts from its last
			// movement.
			prevEventTime = System.currentTimeMillis();
			curPoint.set(x, y);
		}
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		if(isRecording) {
			storeTimeDelta();
			
			// This line records the raw coordinates together with the surface point from the
			// viewport's transform.
			Point srfPoint = transform.screenToSurface(new Point(x, y));
			storeEvent(String.format("Event touchMoved x:%d y:%d, sp:%s", x, y, srfPoint.toString()));
			prevEventType = EventType.TouchMoved;
		}
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	private void storeEvent(String event) {
		// Calls made while not recording are dropped.
		if(isRecording) {
			MtLog.e(event);
			events.add(event);
		}
	}
	
	public boolean isRecording() {
		return isRecording;
	}
	
	private String generateFileName() {
		DateFormat dateFormat = new SimpleDateFormat("HH_mm_ss");
		Date date = new Date();
		// Fixed path on external storage, named by hour, minute and second.
		return String.format("/sdcard/fl_gameplay(%s).py", dateFormat.format(date));
	}
	
	private float[] scaleEventCoords(int x, int y) {
		float rate[] = new float[2];
		Point dim = parent.getDimensions();
		// E.g. x = 360 on a width of 720 gives 0.5.
		rate[0] = (float)x/(float)dim.x;
		rate[1] = (float)y/(float)dim.y;
		return rate;
	}
	
	private String floatToStr(float num) {
		// %f gives six decimals, e.g. "0.500000"; any comma becomes a dot for Python.
		return String.format("%f", num).replace(",", ".");
	}
	
}
