/*
 * Keeps the preference's text stored as an int: reads return the saved int as a string, and writes
 * parse the string before saving it.
 */
package net.bririvex.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

public class ExtEditTextPreference extends EditTextPreference
{
    public ExtEditTextPreference(Context context)
    {
        super(context);
    }

    public ExtEditTextPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExtEditTextPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue)
    {
        // The passed default is ignored; when nothing is stored the result is "-1".
        return String.valueOf(getPersistedInt(-1));
    }

    @Override
    protected boolean persistString(String value)
    {
        // Empty or non-numeric text makes Integer.valueOf throw NumberFormatException.
        return persistInt(Integer.valueOf(value));
    }
}
