// Stand-in for RichPath (com.github.tarek360:RichPath, not served by the registries here): a vector view
// whose named paths keep the rotation they are animated to.
package com.richpath;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class RichPathView extends ImageView {
    private final Map<String, RichPath> paths = new HashMap<>();

    public RichPathView(Context context) { super(context); }

    public RichPathView(Context context, AttributeSet attrs) { super(context, attrs); }

    public RichPathView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setVectorDrawable(int resId) { setImageResource(resId); }

    /** The path of that name (one object per name, kept by the view). */
    public RichPath findRichPathByName(String name) {
        // Any name gives a path here; the library returns null for names absent from the vector.
        RichPath p = paths.get(name);
        if (p == null) {
            p = new RichPath(name, this);
            paths.put(name, p);
        }
        return p;
    }
}
