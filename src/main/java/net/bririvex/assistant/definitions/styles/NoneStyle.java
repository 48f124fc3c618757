/*
 * Style for no fill; it takes no attributes and is not renderable.
 */
package net.bririvex.assistant.definitions.styles;

import org.json.JSONObject;

public class NoneStyle extends BaseStyle {

    NoneStyle() {
        super(StyleConstants.STYLE_NONE, new JSONObject());
    }

    @Override
    public boolean isRenderable() {
        return false;
    }
}
