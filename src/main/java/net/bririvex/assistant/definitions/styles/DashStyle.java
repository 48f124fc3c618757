/*
 * Single-color dash style whose foreground comes from the required "color" attribute.
 */
package net.bririvex.assistant.definitions.styles;

import org.json.JSONException;
import org.json.JSONObject;

public class DashStyle extends BaseStyle {

    DashStyle(JSONObject attrs) throws JSONException {
        super(StyleConstants.STYLE_DASH, attrs);
        fForeColor = parseColor("color");
    }
}
