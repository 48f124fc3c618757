/*
 * Draws nothing; its inherited prepare still removes the container's child views, so the item
 * shows no label.
 */
package net.bririvex.assistant.renderers;

import android.graphics.Canvas;
import android.view.ViewGroup;

import net.bririvex.assistant.definitions.styles.BaseStyle;

public class NoColorAttributeRenderer extends ColorAttributesRenderer{

    public NoColorAttributeRenderer() {
    }

    @Override
    protected void render(Canvas canvas, BaseStyle style, final ViewGroup container) {
        // This class renders nothing.
    }

}
