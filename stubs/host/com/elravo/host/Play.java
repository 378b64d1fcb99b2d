// The start (test scope): plays the game under Robolectric on the host and device stand-ins of this package.
//   mvn -q test -Dtest=Play -Dplay.script="wait 8000; shot start; tap 60 440; wait 1000; shot store"
// Starts the game through GameHost (game-server and Market stand-ins, MtTycoonActivity with the real MtApplication at
// 800x480 landscape, frames on the GL surface stand-in), prints the game's log, and replays the steps of the system
// property play.script, separated by ';': wait MS, tap X Y, drag X1 Y1 X2 Y2, pinch X Y D1 D2, key back, button WORD
// (in a showing Android dialog), shot NAME (target/play/NAME.png); after each step it prints the toasts, Android
// dialogs and started activities since the last. Its name matches no surefire test pattern, so a plain mvn test
// does not run it.
package com.elravo.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the play.script steps in order on one GameHost, skipping blank ones (a trailing ';'),
 * reports after each, and stops the host even when an unknown word or a bad number throws.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() {
		ShadowLog.stream = System.out;
		GameHost host = GameHost.start();
		try {
			for (String step : System.getProperty("play.script", "wait 2000; shot start").split(";")) {
				String[] w = step.trim().split("\\s+");
				if (w[0].isEmpty()) continue;
				System.out.println("Play: " + step.trim());
				switch (w[0]) {
					case "wait":
						host.idle(Long.parseLong(w[1]));
						break;
					case "tap":
						host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
						break;
					case "drag":
						host.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
						break;
					case "pinch":
						host.pinch(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
						break;
					case "key":
						if (!w[1].equals("back")) throw new IllegalArgumentException("unknown key: " + step);
						host.back();
						break;
					case "button":
						host.button(step.trim().substring(w[0].length()).trim());
						break;
					case "shot":
						host.shot(w[1]);
						break;
					default:
						throw new IllegalArgumentException("unknown step: " + step);
				}
				host.tellShown();
			}
		} finally {
			host.stop();
		}
	}
}
