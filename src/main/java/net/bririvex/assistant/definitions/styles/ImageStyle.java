/*
 * Image style that takes its display name from the required "name" attribute and is not
 * renderable.
 */
package net.bririvex.assistant.definitions.styles;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageStyle extends BaseStyle {

    ImageStyle(JSONObject attrs) throws JSONException {
        super(StyleConstants.STYLE_IMAGE, attrs);
        fName = attrs.getString("name");
    }

    @Override
    public boolean isRenderable() {
        return false;
    }
}
