/*
 * Static logging facade whose v, d, e, i, w and wtf methods each pass their level name, a tag
 * object and the message parts to performLog. Helpers turn the tag object into a tag string and
 * join the parts into one line.
 */
package net.bririvex.utils;

public class Log
{
    public static final boolean DEBUG = false;

    private static String getTagString(final Object object)
    {
        // A String is used as the tag itself; any other object is tagged with its class's simple
        // name, so callers can pass this.
        return object instanceof String ? object.toString() : object.getClass().getSimpleName();
    }

    private static String getPrintText(final Object ... contents)
    {
        StringBuilder builder = new StringBuilder();
        final int count = contents.length;
        for (int i = 0; i < count; i++)
        {
            Object obj = contents[i];
            // A null part is appended as the text null, parts are joined with ", ", and no parts
            // give an empty string.
            builder.append(obj != null ? obj.toString() : null);
            if (i < count - 1)
            {
                builder.append(", ");
            }
        }

        return builder.toString();
    }

    public static String getStackTraceString(Throwable t)
    {
        return android.util.Log.getStackTraceString(t);
    }

    private static void performLog(final String method, final Object classObject, final Object ... contents)
    {
    }

    public static void v(final Object classObject, final Object ... contents)
    {
        performLog("v", classObject, contents);
    }

    public static void d(final Object classObject, final Object ... contents)
    {
        performLog("d", classObject, contents);
    }

    public static void e(final Object classObject, final Object ... contents)
    {
        performLog("e", classObject, contents);
    }

    public static void i(final Object classObject, final Object ... contents)
    {
        performLog("i", classObject, contents);
    }

    public static void w(final Object classObject, final Object ... contents)
    {
        performLog("w", classObject, contents);
    }

    public static void wtf(final Object classObject, final Object ... contents)
    {
        performLog("wtf", classObject, contents);
    }
}
