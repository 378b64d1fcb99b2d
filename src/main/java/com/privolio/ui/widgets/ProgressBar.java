package com.privolio.ui.widgets;

/**
 * Common contract for bars that show a progress level and a caption.
 */
public interface ProgressBar {

	/**
	 * set bar progress level
	 * @param newProgress
	 */
	public void setProgress(float newProgress);

	/**
	 * set bar inscription
	 * @param text
	 */
	public void setLabel(String text);
}
