/*
 * Fallback style with null attributes and default black colors; not renderable.
 */
package net.bririvex.assistant.definitions.styles;

public class UndefinedStyle extends BaseStyle {

    UndefinedStyle() {
        super(StyleConstants.STYLE_UNDEFINED, null);
    }

    @Override
    public boolean isRenderable() {
        return false;
    }
}
