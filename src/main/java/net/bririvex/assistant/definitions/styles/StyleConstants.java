/*
 * Style type names carried in the "style" JSON field and matched by StyleFactory.newInstance.
 * STYLE_UNDEFINED is never matched there; it only names the fallback UndefinedStyle.
 */
package net.bririvex.assistant.definitions.styles;

public class StyleConstants {

    public static final String STYLE_TILE = "tile";
    public static final String STYLE_GRADIENT = "gradient";
    public static final String STYLE_IMAGE = "image";
    public static final String STYLE_SOLID = "solid";
    public static final String STYLE_DASH = "dash";
    public static final String STYLE_PATTERN = "pattern";
    public static final String STYLE_DESIGN_LAYERS = "designLayers";
    public static final String STYLE_HATCH = "hatch";
    public static final String STYLE_NONE = "none";

    public static final String STYLE_UNDEFINED = "undefined";

}
