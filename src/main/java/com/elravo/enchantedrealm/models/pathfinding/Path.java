/*
 * Holds a route as a list of grid steps in the order they were appended. A path finder fills it
 * with appendStep after clear, and callers walk it by index with getLength and getStep. A Step
 * cannot change once made, since it has only getters.
 */
package com.elravo.enchantedrealm.models.pathfinding;

import java.util.ArrayList;

/**
 * A route on the map: the steps in the order they were appended.
 */
public class Path {
    private ArrayList<Step> steps = new ArrayList<Step>();

    public Path() {
    }

    public void clear() {
        steps.clear();
    }

    public void appendStep(int x, int y) {
        steps.add(new Step(x, y));
    }

    public int getLength() {
        return steps.size();
    }

    /** Returns null when i is outside the path. */
    public Step getStep(int i) {
        // Out-of-range indices, negatives included, give null rather than an exception, so a
        // walker can stop at the first null.
        if (i < 0 || i >= steps.size()) {
            return null;
        }
        return steps.get(i);
    }

    public static class Step {
        private int x;
        private int y;

        public Step(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
