/*
 * Builds BaseStyle objects from JSON text or from object attributes held by a MessageReceiver.
 * Each path ends in newInstance, which picks a subclass by type and returns UndefinedStyle for an
 * unknown type or when the subclass cannot read a required attribute.
 */
package net.bririvex.assistant.definitions.styles;

import net.bririvex.assistant.data.MessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleFactory {

    public static final String STYLE = "style";
    public static final String ATTRS = "attrs";

    public static BaseStyle parseStyle(String jsonData) {
        JSONObject attrs = null;
        String styleType;
        try {
            final JSONObject json = new JSONObject(jsonData);
            // attrs may be absent and read as null, but a missing "style" key throws, so
            // {"attrs":{}} returns null rather than UndefinedStyle.
            attrs = json.optJSONObject(ATTRS);
            styleType = json.getString(STYLE);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return newInstance(styleType, attrs);
    }

    /**
     * The type is always designLayers, so this yields a DesignLayerStyle only when attrs include
     * fillF, fillB, penF and penB; the object is serialized and re-parsed through parseStyle.
     */
    public static BaseStyle fromParams(MessageReceiver app, String objId, String... attrs) {
        JSONObject data = new JSONObject();
        JSONObject attrsObj = new JSONObject();

        for (String attr : attrs) {
            // Each value is cast to String; a null value makes put drop the key, so the
            // design-layers constructor throws and the result is UndefinedStyle.
            String val = (String) app.getObjectAttributeValue(objId, attr);
            try {
                attrsObj.put(attr, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            data.put(STYLE, StyleConstants.STYLE_DESIGN_LAYERS);
            data.put(ATTRS, attrsObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parseStyle(data.toString());
    }

    public static BaseStyle newInstance(String type) {
        return newInstance(type, null);
    }

    public static BaseStyle newInstance(String type, JSONObject attrs) {
        // Missing attributes read as none, so a type that needs them gives UndefinedStyle.
        if (attrs == null) attrs = new JSONObject();
        try {
            // Example: {"style":"tile"} with no attrs reaches TileStyle with an empty object,
            // getString("name") throws, and the catch falls through to UndefinedStyle; a null type
            // would throw NullPointerException here.
            switch (type) {
                case StyleConstants.STYLE_DASH: return new DashStyle(attrs);
                case StyleConstants.STYLE_DESIGN_LAYERS: return new DesignLayerStyle(attrs);
                case StyleConstants.STYLE_GRADIENT: return new GradientStyle(attrs);
                case StyleConstants.STYLE_HATCH: return new HatchStyle(attrs);
                case StyleConstants.STYLE_IMAGE: return new ImageStyle(attrs);
                case StyleConstants.STYLE_NONE: return new NoneStyle();
                case StyleConstants.STYLE_PATTERN: return new PatternStyle(attrs);
                case StyleConstants.STYLE_SOLID: return new SolidStyle(attrs);
                case StyleConstants.STYLE_TILE: return new TileStyle(attrs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new UndefinedStyle();
    }
}
