/*
 * Speech bubble showing a character image beside an HTML message, with a close button centered
 * under the message and optional yes and no buttons at its edges. layout places the message stack
 * to the right of the character and recomputes button positions from the message area's bounds on
 * every pass. Position comes either from a forced xPos and yPos, or, in the coordinate variant, is
 * centered on the parent for each zero coordinate. eatEvents can switch all event handling off.
 */
package com.privolio.ui.windows;

import com.badlogic.gdx.math.Vector2;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.ImageWidget;
import com.privolio.ui.widgets.TWindow;

import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.StackLayout;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.Widget;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import java.util.HashMap;

public class BubbleWindow extends TWindow {

	/**
	 * Static and shared: each constructor call puts the same keys again, replacing the earlier
	 * arrays with equal ones.
	 */
	public static HashMap<String, String[]> mentors = new HashMap<String, String[]>();

	private final int preload = 15;
	private int xPos = 0;
	private int yPos = 0;
	public ImageWidget character;
	public BitmapButtonAnimated close;
	/**
	 * Hidden copy of close that sits in the message stack under info.
	 */
	private BitmapButtonAnimated closeClone;
	public BitmapButtonAnimated btn_yes;
	public BitmapButtonAnimated btn_no;
	/**
	 * When false, handleEvent returns false for every event.
	 */
	private boolean throwEvent = true;
	public TextArea info;
	public HTMLTextAreaModel message;
	public StackLayout wrap;

	public BubbleWindow(WindowModel model) {
		super(model);

		mentors.put("gerda-sad", new String[] { "herda" });
		mentors.put("gerda", new String[] { "herda" });
		mentors.put("gerda-sad-point", new String[] { "herda" });
		mentors.put("kay", new String[] { "kay-normal" });
		mentors.put("merlin", new String[] { "merlin" });
		mentors.put("morgana", new String[] { "morgana" });
		mentors.put("princess", new String[] { "princess" });
		mentors.put("druid", new String[] { "druid" });
		mentors.put("miller", new String[] { "miller" });
		mentors.put("monster", new String[] { "monster" });
		mentors.put("tailor", new String[] { "tailor" });
		mentors.put("snowq", new String[] { "snowq" });
		mentors.put("olivia", new String[] { "olivia" });
		mentors.put("prince", new String[] { "prince" });
		mentors.put("sailor", new String[] { "sailor" });
		mentors.put("cat", new String[] { "cat" });
		mentors.put("troll", new String[] { "troll" });
		mentors.put("patrick", new String[] { "patrick" });

		this.model = model;

		setTheme(this.getBaseTheme());

		this.character = new ImageWidget();
		this.close = new BitmapButtonAnimated("close");
		this.closeClone = new BitmapButtonAnimated("close");
		this.closeClone.setVisible(false);

		this.btn_yes = new BitmapButtonAnimated("btn_yes");
		this.btn_yes.setVisible(false);

		this.btn_no = new BitmapButtonAnimated("btn_no");
		this.btn_no.setVisible(false);

		info = new TextArea();
		info.setTheme("txt");
		// With clipping off, the text can draw outside the area's bounds.
		info.setClip(false);

		message = new HTMLTextAreaModel();

		info.setModel(message);

		wrap = new StackLayout("message");
		wrap.setDirection(StackLayout.Direction.VERTICAL);

		wrap.add(info);
		wrap.add(closeClone);

		// Every child starts at 0,0; layout then moves all of them except the character.
		addAt(wrap, 0, 0);

		addAt(this.character, 0, 0);
		addAt(this.close, 0, 0);

		addAt(this.btn_no, 0, 0);
		addAt(this.btn_yes, 0, 0);

		model.setRoot(this);
		model.onCreate();
	}

	@Override
	protected void layout() {
		super.layout();

		// wrap starts 40 pixels before the character's preferred width, overlapping it, and keeps
		// its current vertical offset. Example: a character 200 wide puts wrap at x 160.
		this.moveChildTo(this.wrap, this.character.getPreferredWidth() - 40,
				(int) this.getChildOffset(this.wrap).y);

		// close is centered under info and shifted right by 15. Example: info at x 160 and 300
		// wide, with close 40 wide, gives 160+15+130 = 305; y is info's bottom edge.
		int x = this.info.getX() + 15 + (this.info.getWidth() - this.close.getWidth()) / 2, 
			y = this.info.getY() + this.info.getHeight();

		this.close.setPosition(x, y);

		// yes lines up with info's left edge plus 15, and no with its right edge plus 15, both on
		// the same row as close.
		x = this.info.getX() + 15;
		int x_no = this.info.getX() + 15 + this.info.getWidth()
				- this.btn_no.getWidth();

		this.btn_yes.setPosition(x, y);
		this.btn_no.setPosition(x_no, y);
	}

	protected String getBaseTheme() {
		return "/bubble";
	}

	/**
	 * Only stores the position; positionInParent() applies it, and 0,0 has the same effect as
	 * never calling this.
	 */
	public void setPositionForce(int x, int y) {
		this.xPos = x;
		this.yPos = y;
	}

	@Override
	protected void positionInParent() {
		if (this.xPos == 0 && this.yPos == 0) {
			setPosition(0, 0);
		}
		else {
			setPosition(this.xPos, this.yPos);
		}
	}

	@Override
	protected Vector2 positionInParent(int x0, int y0) {
		Widget parent = getParent();
		if (parent != null) {

			int x = x0;
			int y = y0;
			if (x0 == 0) {
				int w = parent.getInnerWidth();
				x = (w - getWidth()) / 2;
			}
			if (y0 == 0) {
				int h = parent.getInnerHeight();

				y = (h - getHeight()) / 2;
			}
			if (y0 == -1) {
				int h = parent.getInnerHeight();

				y = (h - getHeight()) / 3;
			}
			return new Vector2(x, y);
		}
		else {
			return new Vector2(x0, y0);
		}
	}

	/**
	 * true passes events on to normal handling; false makes handleEvent refuse all of them.
	 */
	public void eatEvents(boolean flag) {
		this.throwEvent = flag;
	}

	@Override
	protected boolean handleEvent(Event evt) {
		// When enabled, an event counts as handled if the superclass handles it or eatAllEvents is
		// set.
		return this.throwEvent
				&& (super.handleEvent(evt) || this.eatAllEvents);
	}

}
