/*
 * Shows a style by its name in a single-line, auto-resizing label that fills the container and is
 * vertically centered. prepare reuses a label found in the first child slot or adds a new one, and
 * render draws nothing.
 */
package net.bririvex.assistant.renderers;

import android.graphics.Canvas;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.bririvex.assistant.definitions.styles.BaseStyle;
import net.bririvex.assistant.view.AutoResizeTextView;

public class TextColorAttributesRenderer extends ColorAttributesRenderer {

    @Override
    public void prepare(final ViewGroup container, final BaseStyle style ) {
        super.prepare(container, style);
        AutoResizeTextView textView;
        if ( container.getChildCount() > 0 && container.getChildAt(0) instanceof AutoResizeTextView ) {
            textView = (AutoResizeTextView) container.getChildAt(0);
        } else {
            textView = new AutoResizeTextView(container.getContext());
            container.addView( textView );
        }
        textView.setSingleLine(true);
        textView.setLayoutParams( new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        textView.setGravity(Gravity.CENTER_VERTICAL );
        textView.setText( style.getName() );
    }

    @Override
    boolean shouldRemoveTextField() {
        return false;
    }

    @Override
    protected void render(Canvas canvas, BaseStyle style, final ViewGroup container) {
        // This class renders nothing.
    }
}
