package net.bririvex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.CamerasRemoteDef;
import net.bririvex.assistant.definitions.LightsListRemoteDef;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens, tasks and connections.
 */
public final class MiscUtils
{
    /**
     * Which side needs an update after the host rejected this client: APP when the host is
     * newer, SERVER when the host plug-in is older, BOTH when the latest version is newer than
     * both, NONE when neither.
     */
    public enum UPDATE_COMPONENT
    {
        APP, SERVER, NONE, BOTH
    }

    private static final String PHONE_CONFIGURATION = "phone";
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6_GROUP_PATTERN = Pattern.compile("^[0-9a-fA-F]{1,4}$");

    /**
     * Licences in the order they are listed to the user. Every licence allows every remote,
     * except that lights and cameras need a rendering licence.
     */
    private static final int[] ALL_LICENCES = {R.string.remotedef_base_license, R.string.remotedef_fundamentals_license,
            R.string.remotedef_architect_license, R.string.remotedef_landmark_license, R.string.remotedef_spotlight_license,
            R.string.remotedef_designer_license, R.string.remotedef_renderworks_license};
    private static final int[] RENDERING_LICENCES = {R.string.remotedef_spotlight_license,
            R.string.remotedef_designer_license, R.string.remotedef_renderworks_license};

    private MiscUtils()
    {
    }

    public static boolean isPhoneLayout(String configuration)
    {
        return PHONE_CONFIGURATION.equals(configuration);
    }

    /**
     * The names of the licences that allow the remote, joined with ", ". A null UUID gives "".
     */
    public static String licencesAllowingRemote(Context context, UUID remoteUUID)
    {
        if (remoteUUID == null)
        {
            return "";
        }
        int[] licences = remoteUUID.equals(LightsListRemoteDef.kUUID) || remoteUUID.equals(CamerasRemoteDef.kUUID)
                ? RENDERING_LICENCES : ALL_LICENCES;
        StringBuilder builder = new StringBuilder();
        for (int licence : licences)
        {
            if (builder.length() > 0)
            {
                builder.append(", ");
            }
            builder.append(context.getString(licence));
        }
        return builder.toString();
    }

    public static void changeTextColorsRec(ViewGroup group, int color)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            if (child instanceof TextView)
            {
                ((TextView) child).setTextColor(color);
            }
            else if (child instanceof ViewGroup)
            {
                changeTextColorsRec((ViewGroup) child, color);
            }
        }
    }

    /**
     * A dotted-quad literal only; host names are never looked up.
     */
    public static boolean isIPv4Address(String address)
    {
        return address != null && IPV4_PATTERN.matcher(address).matches();
    }

    /**
     * A full or "::"-compressed IPv6 literal, optionally ending in a dotted quad and a "%scope".
     */
    public static boolean isIPv6Address(String address)
    {
        if (address == null)
        {
            return false;
        }
        int scope = address.indexOf('%');
        if (scope != -1)
        {
            if (scope == address.length() - 1)
            {
                return false;
            }
            address = address.substring(0, scope);
        }
        int compressed = address.indexOf("::");
        if (compressed != address.lastIndexOf("::"))
        {
            return false;
        }
        String head = compressed == -1 ? address : address.substring(0, compressed);
        String tail = compressed == -1 ? "" : address.substring(compressed + 2);
        int headGroups = countIPv6Groups(head, tail.isEmpty()), tailGroups = countIPv6Groups(tail, true);
        if (headGroups < 0 || tailGroups < 0)
        {
            return false;
        }
        int groups = headGroups + tailGroups;
        return compressed == -1 ? groups == 8 : groups < 8;
    }

    /** The number of 16-bit groups in a colon-separated part, or -1 when it is malformed. */
    private static int countIPv6Groups(String part, boolean mayEndWithIPv4)
    {
        if (part.isEmpty())
        {
            return 0;
        }
        String[] groups = part.split(":", -1);
        int count = 0;
        for (int i = 0; i < groups.length; i++)
        {
            if (mayEndWithIPv4 && i == groups.length - 1 && isIPv4Address(groups[i]))
            {
                count += 2;
            }
            else if (IPV6_GROUP_PATTERN.matcher(groups[i]).matches())
            {
                count++;
            }
            else
            {
                return -1;
            }
        }
        return count;
    }

    /**
     * The app's version name, e.g. "2.3.1".
     */
    public static String obtainAppVersion(Activity activity)
    {
        try
        {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("MiscUtils", Log.getStackTraceString(e));
            return "0.0.0";
        }
    }

    /**
     * Part 0 (major), 1 (minor) or 2 (micro) of "a.b.c"; a missing part is 0.
     */
    public static int getVersionInt(int part, String version)
    {
        return versionStringToArr(version)[part];
    }

    /**
     * "a.b.c" to {a, b, c}. Missing or non-numeric parts count as 0.
     */
    public static int[] versionStringToArr(String version)
    {
        return Arrays.copyOf(parseParts(version), 3);
    }

    /** Every dotted part of the version as a number. */
    private static int[] parseParts(String version)
    {
        String[] parts = version.split("\\.");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            result[i] = parsePart(parts[i]);
        }
        return result;
    }

    private static int parsePart(String part)
    {
        try
        {
            return Integer.parseInt(part.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * 1 when a is newer than b, -1 when older, 0 when equal or when either is null.
     */
    public static int compareVersionArrs(int[] a, int[] b)
    {
        if (a == null || b == null)
        {
            return 0;
        }
        for (int i = 0; i < Math.max(a.length, b.length); i++)
        {
            int left = i < a.length ? a[i] : 0;
            int right = i < b.length ? b[i] : 0;
            if (left != right)
            {
                return left > right ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Compares dotted versions part by part; missing parts count as 0, so "2.0" equals "2".
     * Returns exactly -1, 0 or 1.
     */
    public static int compareVersions(String a, String b)
    {
        return compareVersionArrs(parseParts(a), parseParts(b));
    }

    /**
     * The body of an HTTP GET, or "" when the fetch fails.
     */
    public static String getJSONFromUrl(URL url)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(CONNECT_TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        }
        catch (IOException | ClassCastException e)
        {
            Log.w("MiscUtils", "fetch failed", url, e);
            return "";
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * The URL for this build's tier. Only the production tier is built, which uses the URLs as
     * they are.
     */
    public static String getTierUrl(String url)
    {
        return url;
    }

    /**
     * The GET parameters that select a help topic, e.g. "?topic=cameras_remote".
     */
    public static String composeGetParams(String helpName)
    {
        try
        {
            return "?topic=" + URLEncoder.encode(helpName, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return "?topic=" + helpName;
        }
    }

    public static float getDist(float x1, float y1, float x2, float y2)
    {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Whether the point, in the coordinates of the view's parent, lies inside the view.
     */
    public static boolean isPointInView(float x, float y, View view)
    {
        return x >= view.getX() && x < view.getX() + view.getWidth()
                && y >= view.getY() && y < view.getY() + view.getHeight();
    }

    public static String getPackageName(Context context)
    {
        return context.getPackageName();
    }

    /**
     * Opens this app's store page in the store app, or on the web when no store app is there.
     */
    public static void openPlayStorePage(Activity activity)
    {
        String packageName = getPackageName(activity);
        try
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.google_play_intent_schema) + packageName)));
        }
        catch (ActivityNotFoundException e)
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.google_play_url_prefix) + packageName)));
        }
    }
}
