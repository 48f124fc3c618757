/*
 * Style with four colors read from required attributes: fill colors become the shared fore and
 * back colors, and pen colors are held separately. Any missing attribute throws JSONException, so
 * StyleFactory returns UndefinedStyle instead.
 */
package net.bririvex.assistant.definitions.styles;

import org.json.JSONException;
import org.json.JSONObject;

public class DesignLayerStyle extends BaseStyle {

    public static String ATTR_FILL_FORE_COLOR = "fillF", ATTR_FILL_BACK_COLOR = "fillB",
                         ATTR_PEN_FORE_COLOR = "penF", ATTR_PEN_BACK_COLOR = "penB";

    private int fPenForeColor, fPenBackColor;

    DesignLayerStyle(JSONObject attrs) throws JSONException {
        super(StyleConstants.STYLE_DESIGN_LAYERS, attrs);
        fForeColor = parseColor(ATTR_FILL_FORE_COLOR);
        fBackColor = parseColor(ATTR_FILL_BACK_COLOR);
        fPenForeColor = parseColor(ATTR_PEN_FORE_COLOR);
        fPenBackColor = parseColor(ATTR_PEN_BACK_COLOR);
    }

    public int getPenForeColor() { return fPenForeColor; }

    public int getPenBackColor() { return fPenBackColor; }
}
