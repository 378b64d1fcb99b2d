/*
 * Pairs a tree's normal atlas sprite with its chopped one.
 */
package com.elravo.enchantedrealm.types;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class TreeSprite {
	public TextureAtlas.AtlasSprite chopped;
	public TextureAtlas.AtlasSprite normal;
}
