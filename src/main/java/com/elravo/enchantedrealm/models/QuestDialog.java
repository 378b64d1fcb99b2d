/*
 * Holds one step of quest dialog: a speaking character, a message, and either a single button
 * label or a yes/no pair, plus a fireworks flag.
 */
package com.elravo.enchantedrealm.models;

import org.json.JSONObject;

public class QuestDialog {
	public String character = "";
	public String msg_txt = "";
	public String btn_txt = "";
	public String btn_yes_txt = "";
	public String btn_no_txt = "";
	public boolean with_fireworks = false;
	
	public QuestDialog(String character, String msg_txt, String btn_txt) {
		this.character = character;
		this.msg_txt = msg_txt;
		this.btn_txt = btn_txt;
	}
	
	public QuestDialog(String character, String msg_txt, String btn_yes_txt, String btn_no_txt) {
		this.character = character;
		this.msg_txt = msg_txt;
		this.btn_yes_txt = btn_yes_txt;
		this.btn_no_txt = btn_no_txt;
	}
	
	/**
	 * Reads only the single-button form, so the yes/no labels stay empty and hasYesno returns
	 * false; missing keys give optString's empty-string default.
	 */
	public QuestDialog(JSONObject obj) {
		character = obj.optString("character");
		msg_txt = obj.optString("msg_txt");
		btn_txt = obj.optString("btn_txt");
		with_fireworks = obj.optBoolean("with_fireworks");
		
	}

	/**
	 * True only when both yes and no labels are non-null and non-empty; a null label passed to the
	 * four-argument constructor makes it false.
	 */
	public boolean hasYesno() {
		return btn_no_txt!=null && btn_no_txt.length()>0 && btn_yes_txt!=null && btn_yes_txt.length()>0;
	}
	
}
