/*
 * Chooses a renderer by style type and prepares it for the given container before returning it.
 * Pattern, dash and solid styles share the nested-rectangle renderer, design layers get the
 * dotted-and-hatched one, no-style gets the empty one, and every other type shows the style's name
 * as text.
 */
package net.bririvex.assistant.renderers;

import android.view.ViewGroup;

import net.bririvex.assistant.definitions.styles.BaseStyle;
import net.bririvex.assistant.definitions.styles.StyleConstants;

public class RendererFactory {

    /**
     * One instance of each renderer is shared by all callers, so each getRenderer call prepares it
     * again and the container from the latest call is the one it holds.
     */
    private static final ComplexColorAttributesRenderer COMPLEX_RENDERER = new ComplexColorAttributesRenderer();
    private static final NestedColorAttributesRenderer NESTED_RENDERER  = new NestedColorAttributesRenderer();
    private static final TextColorAttributesRenderer TEXT_RENDERER = new TextColorAttributesRenderer();
    private static final NoColorAttributeRenderer NO_RENDERER = new NoColorAttributeRenderer();

    public static ColorAttributesRenderer getRenderer( BaseStyle style, final ViewGroup container ) {
        ColorAttributesRenderer result;
        switch (style.getType()) {
            case StyleConstants.STYLE_PATTERN:
            case StyleConstants.STYLE_DASH:
            case StyleConstants.STYLE_SOLID:
                result = COMPLEX_RENDERER;
                break;

            case StyleConstants.STYLE_NONE:
                result = NO_RENDERER;
                break;

            case StyleConstants.STYLE_DESIGN_LAYERS:
                result = NESTED_RENDERER;
                break;

            default:
                result = TEXT_RENDERER;
                break;
        }

        result.prepare( container, style );

        return result;
    }
}
