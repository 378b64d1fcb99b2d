/*
 * Finds the game's windows on the UI desktop and taps them in screen pixels, for tests that drive
 * the game through GameHost. Both helpers read widget state inside onGl and act on it after onGl
 * returns.
 */
package com.elravo.enchantedrealm;

import com.elravo.host.GameHost;
import com.privolio.ui.widgets.DesktopLayout;

import de.matthiasmann.twl.Widget;

import java.util.concurrent.atomic.AtomicReference;

/** Test helper: the game's windows on its desktop, found and tapped as the player sees them. */
public final class GameWindows {

    private GameWindows() {
    }

    /** The newest window of this type on the desktop other than previous, waiting up to 10 s; null if none shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Widget> T waitFor(final GameHost host, final Class<T> type, T previous) {
        final AtomicReference<T> found = new AtomicReference<T>();
        // Polls every 100 ms for at most 100 rounds. The last matching child in desktop order
        // wins, and passing the window seen before as previous waits for a new one.
        for (int i = 0; i < 100 && (found.get() == null || found.get() == previous); i++) {
            host.idle(100);
            host.onGl(() -> {
                DesktopLayout desktop = host.activity().viewport.UI.getDesktop();
                for (int c = 0; c < desktop.getNumChildren(); c++) {
                    if (type.isInstance(desktop.getChild(c))) found.set((T) desktop.getChild(c));
                }
            });
        }
        // Still finding only previous counts as no window shown.
        return found.get() == previous ? null : found.get();
    }

    /** Taps the middle of a widget where the screen shows it (UI pixels times the UI scale), then idles 300 ms. */
    public static void tapOn(final GameHost host, final Widget widget) {
        final int[] at = new int[2];
        host.onGl(() -> {
            float scale = host.activity().viewport.UI.getScale();
            // Example: a button at x 100 and 40 wide, at scale 1.5, is tapped at round(120 * 1.5)
            // = 180.
            at[0] = Math.round((widget.getX() + widget.getWidth() / 2) * scale);
            at[1] = Math.round((widget.getY() + widget.getHeight() / 2) * scale);
        });
        host.tap(at[0], at[1]);
        host.idle(300);
    }
}
