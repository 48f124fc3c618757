/*
 * Base for renderers that show a style's color attributes in a container view: prepare stores the
 * container's Context and removes its child views unless a subclass keeps them, and draw hands the
 * canvas to the subclass's render, so prepare must run before draw.
 */
package net.bririvex.assistant.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

import net.bririvex.assistant.definitions.styles.BaseStyle;

public abstract class ColorAttributesRenderer {

    protected Context fContext;

    protected void removeTextView(final ViewGroup parent) {
        if( parent.getChildCount() > 0 ) {
            parent.removeAllViews();
        }
    }

    public void draw( Canvas canvas, BaseStyle style, final ViewGroup parent) {
        render( canvas, style, parent );
    }

    public void prepare(final ViewGroup container, final BaseStyle style ) {
        fContext = container.getContext();
        if ( shouldRemoveTextField() ) {
            removeTextView(container);
        }
    }

    protected abstract void render(Canvas canvas, BaseStyle style, final ViewGroup container);

    boolean shouldRemoveTextField() {
        return true;
    }
}
