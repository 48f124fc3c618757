/*
 * Single-color solid style whose foreground comes from the required "color" attribute.
 */
package net.bririvex.assistant.definitions.styles;

import org.json.JSONException;
import org.json.JSONObject;

public class SolidStyle extends BaseStyle {

    SolidStyle(JSONObject attrs) throws JSONException {
        super(StyleConstants.STYLE_SOLID, attrs);
        fForeColor = parseColor("color");
    }
}
