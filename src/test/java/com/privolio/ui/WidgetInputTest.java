/*
 * Tests input in two ways. The game test starts the whole game with GameHost and checks that a
 * modal news window blocks the HUD's store button until it is closed. The list test needs no game:
 * setUp builds a bare 800x480 TWL GUI with a DesktopLayout and a one-theme file written to a
 * temporary folder. The private tap and drag helpers feed mouse events straight into that GUI and
 * validate its layout after each gesture. tearDown stops a host only in the test that started one.
 */
package com.privolio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.elravo.enchantedrealm.GameWindows;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.host.GameHost;
import com.privolio.ui.models.NewsWindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.DesktopLayout;
import com.privolio.ui.widgets.RelativeLayout;
import com.privolio.ui.windows.NewsWindow;
import com.privolio.ui.windows.StoreWindow;

import de.matthiasmann.twl.BoxLayout;
import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.TouchScrollPane;
import de.matthiasmann.twl.Widget;
import de.matthiasmann.twl.theme.ThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The project's widgets (BitmapButton, RelativeLayout, DesktopLayout, TWindow, a TouchScrollPane
 * list) on the widget library, driven like the libGDX bridge drives it, with a tiny theme.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetInputTest {

    /**
     * The btn theme's minimum width of 100 makes each list button 100 wide, so ten buttons give
     * content 1000 wide.
     */
    private static final String THEME = "<themes>\n"
            + "  <font name=\"f\" file=\"f.fnt\"/>\n"
            + "  <theme name=\"btn\" font=\"f\" minWidth=\"100\" minHeight=\"80\"/>\n"
            + "</themes>\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GUI gui;
    private DesktopLayout desktop;

    @Before
    public void setUp() throws Exception {
        // The font is copied next to widgets.xml because the theme names it by the relative file
        // name f.fnt.
        File dir = tmp.newFolder();
        // The font is read from the libGDX jar's resources.
        InputStream font = getClass().getResourceAsStream("/com/badlogic/gdx/utils/arial-15.fnt");
        Files.copy(font, new File(dir, "f.fnt").toPath());
        File theme = new File(dir, "widgets.xml");
        Files.write(theme.toPath(), THEME.getBytes(StandardCharsets.UTF_8));
        ThemeManager themes = ThemeManager.load(new FileHandle(theme), null);
        desktop = new DesktopLayout();
        desktop.setTheme("");
        gui = new GUI(desktop, null, themes);
        // The GUI and the desktop both get 800x480, so widgets placed on the desktop use a known
        // coordinate space.
        gui.setSize(800, 480);
        desktop.setSizeOverride(800, 480);
        // Lays everything out once before any event is sent.
        gui.validateLayout();
    }

    @After
    public void tearDown() {
        if (host != null)
            host.stop();
    }

    /**
     * Stays null in the list test, which never starts the game.
     */
    private GameHost host;

    /**
     * In the game: a tap on the HUD's store button (the first tutorial step) lets the queued news
     * window show, which is modal: a second tap on the store button does nothing, a tap on the
     * news window's close button closes it, and the store opens. Taps go through the whole input
     * path (GL view, input proxies, TWL, widgets).
     */
    @Test
    public void gameWindowsTakeTapsThroughTheWholeInputPath() {
        // a fresh process starts the tutorial from its first step (the field is static)
        QuestManager.tutorialStep = QuestManager.Tutorial.step_0;
        host = GameHost.start();
        final UIManager ui = host.activity().viewport.UI;
        // Waits up to 10 s for the HUD, then half a second more before showing the news window.
        for (int i = 0; i < 100 && ui.getHud() == null; i++)
            host.idle(100);
        host.idle(500);
        host.onGl(new Runnable() {
            public void run() {
                ui.showWindow(new NewsWindow(new NewsWindowModel(ui.getBatch(), MtApplication.getVersion())));
            }
        });
        Widget store = ui.getHud().getModel().get("btn_store");
        tapCentre(store);
        NewsWindow news = (NewsWindow) window(ui, NewsWindow.class);
        assertTrue(news != null && window(ui, StoreWindow.class) == null);

        tapCentre(store);
        // The same instance is still showing, so the second tap neither replaced it nor opened the
        // store.
        assertTrue(window(ui, NewsWindow.class) == news && window(ui, StoreWindow.class) == null);

        tapCentre(news.close);
        // A closed window is detached from the desktop, so its parent becomes null.
        assertEquals(null, news.getParent());
        assertTrue(window(ui, StoreWindow.class) != null);
    }

    private void tapCentre(Widget w) {
        // The 200 ms idle lets the game handle the tap before the caller checks the result.
        GameWindows.tapOn(host, w);
        host.idle(200);
    }

    /**
     * Reads the desktop's children on the GL thread and returns the first child of that class, or
     * null. The one-element array carries the result back.
     */
    private Widget window(final UIManager ui, final Class<? extends Widget> type) {
        final Widget[] w = new Widget[1];
        host.onGl(new Runnable() {
            public void run() {
                w[0] = ui.getDesktop().getChildByClass(type);
            }
        });
        return w[0];
    }

    private void tap(int x, int y) {
        // A press and a release at the same point with button 0 make a click, and validateLayout
        // applies its effects before the test looks.
        gui.handleMouseDown(x, y, 0);
        gui.handleMouseUp(x, y, 0);
        gui.validateLayout();
    }

    private void drag(int x1, int y1, int x2, int y2) {
        gui.handleMouseDown(x1, y1, 0);
        // Sends ten evenly spaced moves. Integer steps end exactly on the target; from 450 to 250,
        // each step moves 20.
        for (int i = 1; i <= 10; i++)
            gui.handleMouseDragged(x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        gui.handleMouseUp(x2, y2, 0);
        gui.validateLayout();
    }

    @Test
    public void dragScrollsListAndTapStillClicks() {
        TouchScrollPane pane = new TouchScrollPane(null);
        pane.setTheme("");
        pane.setFixed(TouchScrollPane.Fixed.VERTICAL);
        BoxLayout items = new BoxLayout(BoxLayout.Direction.HORIZONTAL);
        items.setTheme("");
        // -1 means no button has been clicked.
        final int[] clicked = {-1};
        for (int i = 0; i < 10; i++) {
            final int index = i;
            BitmapButton b = new BitmapButton("/btn");
            // Ties each button to the pane. The first drag below checks that a press which became
            // a scroll did not click.
            b.setParentScroll(pane);
            b.addCallback(new Runnable() {
                public void run() {
                    clicked[0] = index;
                }
            });
            items.add(b);
        }
        pane.setContent(items);
        RelativeLayout panel = new RelativeLayout("");
        // The pane is 400 wide at (0, 0) in a panel placed at (100, 100), so on screen it spans x
        // from 100 to 500 and y from 100 to 180.
        panel.addAt(pane, 0, 0, 400, 80);
        desktop.addAt(panel, 100, 100);
        gui.validateLayout();

        drag(450, 140, 250, 140);
        assertEquals(-1, clicked[0]);
        // At least 180 of the 200 dragged pixels must have scrolled the content.
        assertTrue(pane.getScrollPositionX() >= 180);
        int scrolled = pane.getScrollPositionX();
        // The content's x is the pane's screen x, 100, minus the scroll offset.
        assertEquals(100 - scrolled, items.getX());

        // the item under x=150 is now (150 - 100 + scrolled) / 100
        tap(150, 140);
        // With scrolled at 200, (50 + 200) / 100 = 2, the third button.
        assertEquals((50 + scrolled) / 100, clicked[0]);

        // a drag past the end stops at content width - pane width
        drag(450, 140, 50, 140);
        // Two 400-pixel drags exceed the 600 that can be scrolled, so the position is clamped at
        // 1000 − 400 = 600.
        drag(450, 140, 50, 140);
        assertEquals(1000 - 400, pane.getScrollPositionX());
    }
}
