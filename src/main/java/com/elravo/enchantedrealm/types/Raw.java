/*
 * Plain holder for an image's url, size, offset and animations.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import java.util.ArrayList;

public class Raw {
    public String url;
    public Point dimensions;
    public Point offset;
    public ArrayList<AnimationSettings> animations;
}
