/*
 * Window model whose constructor only hands the sprite batch to WindowModel and does nothing else.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class CancelConfirmationWindowModel extends  WindowModel
{

	public CancelConfirmationWindowModel(SpriteBatch batch, Runnable cancelCallback)
	{
		super(batch);
	}
}
