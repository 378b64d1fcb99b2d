/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.textarea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Content of a TextArea: a list of blocks of text and images. Views register a callback and
 * re-layout when the content changes.
 */
public abstract class TextAreaModel {

	/** An inline image, looked up by name in the TextArea theme's images. */
	public static final class ImageRef {
		public final String name;

		ImageRef(String name) {
			this.name = name;
		}
	}

	/**
	 * A run of inline content with one style: items are Strings (white space already collapsed)
	 * and ImageRefs. spaceBefore is the vertical margin above it.
	 */
	public static final class Block {
		public String align = "left";
		public String fontFamily;
		public int marginLeft, marginRight, spaceBefore;
		public final List<Object> items = new ArrayList<Object>();
	}

	private final ArrayList<Runnable> callbacks = new ArrayList<Runnable>();
	protected List<Block> blocks = Collections.emptyList();
	protected int spaceAfter;

	public List<Block> getBlocks() {
		return blocks;
	}

	/** Vertical margin after the last block. */
	public int getSpaceAfter() {
		return spaceAfter;
	}

	public void addCallback(Runnable cb) {
		callbacks.add(cb);
	}

	public void removeCallback(Runnable cb) {
		callbacks.remove(cb);
	}

	protected void fireChanged() {
		for(Runnable r : callbacks.toArray(new Runnable[callbacks.size()]))
			r.run();
	}
}
