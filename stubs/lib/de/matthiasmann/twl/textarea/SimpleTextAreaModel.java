/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.textarea;

import java.util.ArrayList;

/**
 * Plain text in the default font; each line of the text is a paragraph.
 */
public class SimpleTextAreaModel extends TextAreaModel {

	public SimpleTextAreaModel() {
	}

	public SimpleTextAreaModel(String text) {
		setText(text);
	}

	public void setText(String text) {
		ArrayList<Block> list = new ArrayList<Block>();
		if(text != null) {
			for(String line : text.split("\n")) {
				Block b = new Block();
				b.items.add(line.replaceAll("\\s+", " "));
				list.add(b);
			}
		}
		blocks = list;
		fireChanged();
	}
}
