// Stand-in for RichPath (com.github.tarek360:RichPath, not served by the registries here): a vector view
// whose named paths keep the rotation they are animated to.
package com.richpath;

public class RichPath {
    private final String name;
    private final RichPathView view;
    private float rotation;

    RichPath(String name, RichPathView view) {
        this.name = name;
        this.view = view;
    }

    public String getName() { return name; }

    public float getRotation() { return rotation; }

    /**
     * Stores the angle only; the drawing does not turn.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        if (view != null) view.invalidate();
    }
}
