package com.privolio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.twl.Layout;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.host.GameHost;
import com.privolio.ui.models.NewsWindowModel;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.DesktopLayout;
import com.privolio.ui.widgets.RelativeLayout;
import com.privolio.ui.widgets.TWindow;
import com.privolio.ui.windows.NewsWindow;
import com.privolio.ui.windows.StoreWindow;

import de.matthiasmann.twl.BoxLayout;
import de.matthiasmann.twl.Button;
import de.matthiasmann.twl.DebugHook;
import de.matthiasmann.twl.DialogLayout;
import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.ThemeInfo;
import de.matthiasmann.twl.TouchScrollPane;
import de.matthiasmann.twl.Widget;
import de.matthiasmann.twl.model.ToggleButtonModel;
import de.matthiasmann.twl.renderer.Font;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;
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
import java.util.ArrayList;

/**
 * The project's widgets (BitmapButton, RelativeLayout, DesktopLayout, TWindow, a TouchScrollPane
 * list) on the widget library, driven like the libGDX bridge drives it, with a tiny theme.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetInputTest {

    private static final String THEME = "<themes>\n"
            + "  <font name=\"f\" file=\"f.fnt\"/>\n"
            + "  <theme name=\"btn\" font=\"f\" minWidth=\"100\" minHeight=\"80\"/>\n"
            + "  <theme name=\"overlay\"/>\n"
            + "  <theme name=\"win\"><theme name=\"title\" font=\"f\"/></theme>\n"
            + "  <theme name=\"text\" font=\"f\"/>\n"
            + "</themes>\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GUI gui;
    private DesktopLayout desktop;
    private ThemeManager themes;
    private DebugHook oldHook;
    private final ArrayList<String> reported = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        File dir = tmp.newFolder();
        InputStream font = getClass().getResourceAsStream("/com/badlogic/gdx/utils/arial-15.fnt");
        Files.copy(font, new File(dir, "f.fnt").toPath());
        File theme = new File(dir, "widgets.xml");
        Files.write(theme.toPath(), THEME.getBytes(StandardCharsets.UTF_8));
        oldHook = DebugHook.installHook(new DebugHook() {
            @Override
            public void missingTheme(String name) {
                reported.add(name);
            }

            @Override
            public void missingChildTheme(ThemeInfo parent, String child) {
                reported.add(parent.getThemePath() + "." + child);
            }
        });
        themes = ThemeManager.load(new FileHandle(theme), null);
        desktop = new DesktopLayout();
        desktop.setTheme("");
        gui = new GUI(desktop, null, themes);
        gui.setSize(800, 480);
        desktop.setSizeOverride(800, 480);
        gui.validateLayout();
    }

    @After
    public void tearDown() {
        DebugHook.installHook(oldHook);
        if (host != null)
            host.stop();
    }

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
        assertTrue(window(ui, NewsWindow.class) == news && window(ui, StoreWindow.class) == null);

        tapCentre(news.close);
        assertEquals(null, news.getParent());
        assertTrue(window(ui, StoreWindow.class) != null);
    }

    private void tapCentre(final Widget w) {
        final int[] at = new int[2];
        host.onGl(new Runnable() {
            public void run() {
                // widget coordinates are logical UI pixels; the screen has them times the UI scale
                float scale = host.activity().viewport.UI.getScale();
                at[0] = Math.round((w.getX() + w.getWidth() / 2) * scale);
                at[1] = Math.round((w.getY() + w.getHeight() / 2) * scale);
            }
        });
        host.tap(at[0], at[1]);
        host.idle(500);
    }

    private Widget window(final UIManager ui, final Class<? extends Widget> type) {
        final Widget[] w = new Widget[1];
        host.onGl(new Runnable() {
            public void run() {
                w[0] = ui.getDesktop().getChildByClass(type);
            }
        });
        return w[0];
    }

    private BitmapButton button(final int[] clicks) {
        BitmapButton b = new BitmapButton("/btn");
        b.addCallback(new Runnable() {
            public void run() {
                clicks[0]++;
            }
        });
        return b;
    }

    private void tap(int x, int y) {
        gui.handleMouseDown(x, y, 0);
        gui.handleMouseUp(x, y, 0);
        gui.validateLayout();
    }

    private void drag(int x1, int y1, int x2, int y2) {
        gui.handleMouseDown(x1, y1, 0);
        for (int i = 1; i <= 10; i++)
            gui.handleMouseDragged(x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        gui.handleMouseUp(x2, y2, 0);
        gui.validateLayout();
    }

    @Test
    public void tapFiresButtonAndReleaseOutsideDoesNot() {
        int[] clicks = {0};
        BitmapButton b = button(clicks);
        desktop.addAt(b, 100, 100, 120, 40);
        gui.validateLayout();
        assertEquals(100, b.getX());
        assertEquals(120, b.getWidth());

        tap(150, 120);
        assertEquals(1, clicks[0]);

        drag(150, 120, 400, 300);
        assertEquals(1, clicks[0]);
        assertFalse(b.getModel().isPressed());

        // a tap beside the button reaches nothing and is not consumed
        assertFalse(gui.handleMouseDown(500, 400, 0));
        gui.handleMouseUp(500, 400, 0);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void modalWindowBlocksTapsUnderIt() {
        int[] under = {0}, inside = {0};
        desktop.addAt(button(under), 10, 10, 100, 40);
        TWindow window = new TWindow(new WindowModel(null));
        window.setTheme("/win");
        window.setSizeOverride(300, 200);
        window.addAt(button(inside), 20, 20, 100, 40);
        desktop.add(window);
        gui.validateLayout();
        assertEquals(250, window.getX());
        assertEquals(140, window.getY());

        tap(50, 30);
        assertEquals(0, under[0]);
        tap(300, 180);
        assertEquals(1, inside[0]);

        desktop.removeChild(window);
        gui.validateLayout();
        assertFalse(desktop.isOverlayShown());
        tap(50, 30);
        assertEquals(1, under[0]);
    }

    @Test
    public void dragScrollsListAndTapStillClicks() {
        TouchScrollPane pane = new TouchScrollPane(null);
        pane.setTheme("");
        pane.setFixed(TouchScrollPane.Fixed.VERTICAL);
        BoxLayout items = new BoxLayout(BoxLayout.Direction.HORIZONTAL);
        items.setTheme("");
        final int[] clicked = {-1};
        for (int i = 0; i < 10; i++) {
            final int index = i;
            BitmapButton b = new BitmapButton("/btn");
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
        panel.addAt(pane, 0, 0, 400, 80);
        desktop.addAt(panel, 100, 100);
        gui.validateLayout();

        drag(450, 140, 250, 140);
        assertEquals(-1, clicked[0]);
        assertTrue(pane.getScrollPositionX() >= 180);
        int scrolled = pane.getScrollPositionX();
        assertEquals(100 - scrolled, items.getX());

        // the item under x=150 is now (150 - 100 + scrolled) / 100
        tap(150, 140);
        assertEquals((50 + scrolled) / 100, clicked[0]);

        // a drag past the end stops at content width - pane width
        drag(450, 140, 50, 140);
        drag(450, 140, 50, 140);
        assertEquals(1000 - 400, pane.getScrollPositionX());
    }

    @Test
    public void htmlTextWrapsToItsWidth() {
        Font f = themes.getFont("f");
        HTMLTextAreaModel model = new HTMLTextAreaModel("<div style='text-align:center'>alpha beta gamma delta</div>");
        TextArea text = new TextArea(model);
        text.setTheme("/text");
        int twoWords = Math.max(f.computeTextWidth("alpha beta", 0, 10), f.computeTextWidth("gamma delta", 0, 11));
        desktop.addAt(text, 0, 0, twoWords + 2, 300);
        gui.validateLayout();
        int line = f.getLineHeight();
        assertTrue(line > 0);
        assertEquals(2 * line, text.getPreferredInnerHeight());
        // unwrapped it is one line as wide as the whole text
        assertEquals(f.computeTextWidth("alpha beta gamma delta", 0, 22), text.getPreferredInnerWidth());

        // blocks stack, with their margins; a bare '&' and an unclosed div are accepted
        model.setHtml("<div>alpha</div><div style=\"margin-top: 5px\">a &amp; b & c<div>d");
        gui.validateLayout();
        assertEquals(3 * line + 5, text.getPreferredInnerHeight());
    }

    @Test
    public void missingThemesAreReportedAndRelativeNamesResolve() {
        RelativeLayout window = new RelativeLayout("/win");
        BitmapLabel title = new BitmapLabel("Title", "title");
        BitmapLabel other = new BitmapLabel("x", "nochild");
        window.addAt(title, 0, 0);
        window.addAt(other, 0, 30);
        window.addAt(new BitmapButton("/nothere"), 0, 60);
        desktop.addAt(window, 0, 0);
        gui.validateLayout();
        assertTrue(reported.contains("win.nochild"));
        assertTrue(reported.contains("/nothere"));
        // "title" resolved to win.title and got its font; "nochild" has no font
        assertTrue(title.getPreferredHeight() > 0);
        assertEquals(0, other.getPreferredHeight());
    }

    @Test
    public void toggleModelFlipsBeforeCallbacksAndLayoutsPlaceChildren() {
        final Button toggle = new Button("t");
        toggle.setModel(new ToggleButtonModel());
        final boolean[] seen = new boolean[1];
        toggle.addCallback(new Runnable() {
            public void run() {
                seen[0] = toggle.getModel().isSelected();
            }
        });
        BoxLayout row = new BoxLayout();
        row.setTheme("");
        row.setSpacing(-10);
        Widget a = new Widget(), b = new Widget();
        a.setMinSize(50, 20);
        b.setMinSize(60, 30);
        row.add(a);
        row.add(b);
        DialogLayout bar = new DialogLayout();
        bar.setTheme("");
        Widget left = new Widget(), right = new Widget();
        left.setMinSize(40, 10);
        right.setMinSize(30, 10);
        bar.setHorizontalGroup(bar.createSequentialGroup().addWidget(left).addGap().addWidget(right));
        bar.setVerticalGroup(bar.createParallelGroup().addWidget(left).addWidget(right));
        desktop.addAt(toggle, 0, 0, 50, 50);
        desktop.addAt(row, 100, 100);
        desktop.addAt(bar, 0, 300, 400, 20);
        gui.validateLayout();

        tap(10, 10);
        assertTrue(seen[0]);
        assertEquals(100 + 50 - 10, b.getX());
        assertEquals(100, row.getWidth());
        assertEquals(370, right.getX());
        assertEquals(20, right.getHeight());
    }

    /**
     * A RelativeLayout gets its size from its children only in its own layout(), after the parent
     * layout placed it: the shop's row (a Layout with gaps) and the daily reward row (a BoxLayout)
     * must place such cells again by their laid-out size.
     */
    @Test
    public void layoutsPlaceCellsThatSizeThemselves() {
        Layout row = new Layout();
        RelativeLayout a = cell(), b = cell();
        row.setHorizontalGroup(row.createSequentialGroup().addWidget(a).addGap().addWidget(b));
        row.setVerticalGroup(row.createParallelGroup().addWidget(a).addWidget(b));
        desktop.addAt(row, 0, 0, 400, 180);
        BoxLayout box = new BoxLayout();
        box.setTheme("");
        box.setSpacing(2);
        RelativeLayout c = cell(), d = cell();
        box.add(c);
        box.add(d);
        desktop.addAt(box, 0, 200, 300, 146);
        gui.validateLayout();

        assertEquals(400 - 158, b.getX());
        assertEquals(158 + 2, d.getX());
    }

    private RelativeLayout cell() {
        RelativeLayout cell = new RelativeLayout("");
        cell.addAt(new Widget(), 0, 0, 158, 180);
        return cell;
    }
}
