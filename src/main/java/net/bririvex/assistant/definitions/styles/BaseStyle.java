/*
 * Base for styles built from a type name and a JSONObject of attributes. Subclass constructors
 * read colors through parseColor, which throws JSONException when the attribute is missing, and
 * may replace fName; colors default to black and the name defaults to the type. getName
 * capitalises the first letter, so an empty name throws StringIndexOutOfBoundsException.
 */
package net.bririvex.assistant.definitions.styles;

import android.graphics.Color;

import net.bririvex.assistant.tasks.TasksManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStyle {

    protected String fType;
    protected String fName;
    protected JSONObject fAttrs;
    protected int fForeColor = Color.BLACK;
    protected int fBackColor = Color.BLACK;

    public BaseStyle(String type, JSONObject attrs) {
        this.fType = type;
        this.fName = type;
        this.fAttrs = attrs;
    }

    protected int parseColor(String attribute) throws JSONException {
        return TasksManager.Tools.parseColor(fAttrs.getString(attribute));
    }

    public boolean isSingleColor() {
        return true;
    }

    public boolean isRenderable() {
        return true;
    }

    public int getForeColor() {
        return fForeColor;
    }

    public int getBackColor() {
        return fBackColor;
    }

    public String getType() {
        return fType;
    }

    public String getName() {
        return fName.substring(0, 1).toUpperCase() + fName.substring(1);
    }

    @Override
    public String toString() {
        // String.valueOf accepts a null fAttrs, as UndefinedStyle has, and prints "null".
        return String.format("[Style type=%s, name=%s, attrs=%s]", fType, fName, String.valueOf(fAttrs));
    }
}
