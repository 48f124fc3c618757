/*
 * Gradient style named by its required "name" attribute rather than its type, and reported as not
 * renderable.
 */
package net.bririvex.assistant.definitions.styles;

import org.json.JSONException;
import org.json.JSONObject;

public class GradientStyle extends BaseStyle {

    GradientStyle(JSONObject attrs) throws JSONException {
        super(StyleConstants.STYLE_GRADIENT, attrs);
        fName = attrs.getString("name");
    }

    @Override
    public boolean isRenderable() {
        return false;
    }
}
