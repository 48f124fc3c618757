/*
 * Tile style named by its required "name" attribute instead of its type, and not renderable.
 */
package net.bririvex.assistant.definitions.styles;

import org.json.JSONException;
import org.json.JSONObject;

public class TileStyle extends BaseStyle {

    TileStyle(JSONObject attrs) throws JSONException {
        super(StyleConstants.STYLE_TILE, attrs);
        fName = attrs.getString("name");
    }

    @Override
    public boolean isRenderable() {
        return false;
    }
}
