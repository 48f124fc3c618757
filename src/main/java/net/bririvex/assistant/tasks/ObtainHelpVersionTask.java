/*
 * Downloads a JSON object that maps app versions to help URL prefixes, picks the prefix for
 * fAppVersion, and hands it to the composer and the listener. The JSON URL and the fallback prefix
 * come from the string resources of fHelpUrlComposer, which must therefore be an Application. When
 * the download yields nothing or parsing fails, the default prefix is returned. The listener is
 * held weakly and is skipped if it has been collected.
 */
package net.bririvex.assistant.tasks;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import net.bririvex.assistant.R;
import net.bririvex.assistant.data.IHelpUrlComposer;
import net.bririvex.assistant.helpcenter.HelpDialogManager;
import net.bririvex.utils.MiscUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ObtainHelpVersionTask extends AsyncTask<Void, Void, String> {
    public ObtainHelpVersionTask(IHelpUrlComposer callback, HelpDialogManager.IDownloadResultListener listener, String appVersion, String urlSuffix) {
        fHelpUrlComposer = callback;
        // A weak reference, so this task does not keep the listener alive while the download runs.
        fDownloadResultListenerRef = new WeakReference<>(listener);
        fAppVersion = appVersion;
        fUrlSuffix = urlSuffix;
    }

    @Override
    protected String doInBackground(Void... params) {
        String JSONobtained = "";

        try {
            // The cast throws ClassCastException if the composer is not the Application.
            URL history = new URL(((Application)fHelpUrlComposer).getResources().getString(R.string.versions_json_url));
            JSONobtained = MiscUtils.getJSONFromUrl(history);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        String versionPrefix;

        try {
            if(!TextUtils.isEmpty(JSONobtained)) {
                JSONParser parser = new JSONParser();
                JSONObject object = (JSONObject) parser.parse(JSONobtained);

                // The chosen prefix is returned even when it is "", so the default applies only to
                // an empty download or a parse error.
                versionPrefix = getVersionHelpUrl(object, fAppVersion);

                return versionPrefix;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return getDefaultUrlPrefix();
    }

    private String getDefaultUrlPrefix() {
        return ((Application)fHelpUrlComposer).getResources().getString(R.string.default_help_url_prefix);
    }

    /**
     * An exact key wins. Otherwise an app version below the lowest key uses that key's entry, and
     * one above the highest key uses the highest entry. With keys "1.0" and "2.0", app "0.9" gets
     * the "1.0" entry, "2.5" gets the "2.0" entry, and "1.5" gets "".
     */
    private String getVersionHelpUrl(JSONObject jsonObject, String version) {
        String prefix = "";

        if(jsonObject.containsKey(version)) {
            prefix = (String)jsonObject.get(version);
        }
        else {
            Set<String> versions = jsonObject.keySet();

            Comparator<String> comparator = new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs)
                {
                    return MiscUtils.compareVersions(lhs, rhs);
                }
            };

            String minVersion = Collections.min(versions, comparator);
            String maxVersion = Collections.max(versions, comparator);

            // Matches only when compareVersions returns exactly -1 or 1.
            if(MiscUtils.compareVersions(fAppVersion, minVersion) == -1) {
                prefix = (String) jsonObject.get(minVersion);
            }
            if(MiscUtils.compareVersions(fAppVersion, maxVersion) == 1) {
                prefix = (String) jsonObject.get(maxVersion);
            }
        }

        return prefix;
    }

    @Override
    protected void onPostExecute(String s) {
        // The composer is always told, even when the prefix is empty.
        fHelpUrlComposer.onHelpUrlPrefixReceived(s);

        HelpDialogManager.IDownloadResultListener listener = fDownloadResultListenerRef.get();
        if(listener != null){
            listener.OnDownloadResult(s);
        }
    }

    IHelpUrlComposer fHelpUrlComposer;
    WeakReference<HelpDialogManager.IDownloadResultListener> fDownloadResultListenerRef;
    String fAppVersion;
    String fUrlSuffix;
}
