/*
 * Two-color pattern style reading required "fore" and "back" attributes, so isSingleColor returns
 * false for it.
 */
package net.bririvex.assistant.definitions.styles;

import org.json.JSONException;
import org.json.JSONObject;

public class PatternStyle extends BaseStyle {

    PatternStyle(JSONObject attrs) throws JSONException {
        super(StyleConstants.STYLE_PATTERN, attrs);
        fForeColor = parseColor("fore");
        fBackColor = parseColor("back");
    }

    @Override
    public boolean isSingleColor() {
        return false;
    }
}
