/*
 * Hatch style named by its required "name" attribute rather than its type; isRenderable reports
 * false.
 */
package net.bririvex.assistant.definitions.styles;

import org.json.JSONException;
import org.json.JSONObject;

public class HatchStyle extends BaseStyle {

    HatchStyle(JSONObject attrs) throws JSONException {
        super(StyleConstants.STYLE_HATCH, attrs);
        fName = attrs.getString("name");
    }

    @Override
    public boolean isRenderable() {
        return false;
    }
}
