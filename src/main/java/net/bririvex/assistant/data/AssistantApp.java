package net.bririvex.assistant.data;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import net.bririvex.utils.Log;

/**
 * Process-wide state shared by all screens: the help URL prefix, the dev-environment dialog state,
 * the first-start flag and the version. The analytics objects are static so they can be reached
 * without a context.
 */
public class AssistantApp extends Application implements IHelpUrlComposer
{

    public static final String kTag = "BririvexRemote";

    private static final boolean GA_IS_DRY_RUN = false;
    private static final String GA_PROPERTY_ID = "UA-00000000-0";
    private static final int GA_DISPATCH_PERIOD = 15;
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    private static final String FLAVOR = "prod";

    /**
     * Shared Tracker instance
     */
    private static Tracker sTracker;

    /**
     * Google Analytics instance of the app
     */
    private static GoogleAnalytics sGA;

    /**
     * The version of Bririvex.
     */
    private int fVW_Version;

    /**
     * An enum that will be used to keep track of the Development Environment Forbidden Dialog state. The state can be:
     * <ul>
     * <li>NOT_YET_SHOWN - the dialog has never been shown</li>
     * <li>SHOWING_ALLOWED - the dialog may be shown</li>
     * <li>SHOWING_FORBIDDEN - the dialog may not be shown; once set, this state cannot be changed</li>
     * </ul>
     */
    public enum DEV_ENV_DIALOG_STATE
    {
        NOT_YET_SHOWN, SHOWING_ALLOWED, SHOWING_FORBIDDEN
    }

    /**
     * The state of the Forbidden Dialog
     */
    private DEV_ENV_DIALOG_STATE fEnvDialogState = DEV_ENV_DIALOG_STATE.NOT_YET_SHOWN;

    /**
     * Indicating whether the application has been started for the first time in this session
     */
    private boolean fFirstStart = true;

    private SharedPreferences.OnSharedPreferenceChangeListener fPreferenceListener;

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.w(this, "in onCreate");

        // Analytics is only set up outside the "branch" flavor
        if (!"branch".equals(FLAVOR))
        {
            // Google Analytics
            // -----------------------------------------------------------------------------------------------
            initializeGA();
            setExceptionReporter();
            // -----------------------------------------------------------------------------------------------
        }
    }

    private void initializeGA()
    {
        // Order matters here: the tracker must exist before setExceptionReporter runs, because
        // onCreate passes sTracker to the ExceptionReporter.
        sGA = GoogleAnalytics.getInstance(this);
        sTracker = sGA.newTracker(GA_PROPERTY_ID);
        sGA.setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        sGA.setDryRun(GA_IS_DRY_RUN);

        // Register to be notified of preference changes.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Register a listener to disable global analytics if the preference to disable tracking is set.
        // Kept in a field: the preferences hold their listeners only weakly.
        fPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
            {
                if (TRACKING_PREF_KEY.equals(key))
                {
                    // A missing or removed key reads as false, which turns opt-out off again.
                    GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(sharedPrefs.getBoolean(key, false));
                }
            }
        };

        // The value already stored applies from the start; later changes reach the listener.
        sharedPreferences.registerOnSharedPreferenceChangeListener(fPreferenceListener);
        sGA.setAppOptOut(sharedPreferences.getBoolean(TRACKING_PREF_KEY, false));
    }

    private void setExceptionReporter()
    {
        // The reporter wraps the handler that was default before, so crashes are sent to the
        // tracker and still reach the earlier handler.
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                sTracker,                                                                // tracker
                Thread.getDefaultUncaughtExceptionHandler(),       // default exception handler
                this);                                            // context
        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
    }

    /**
     * Null until onCreate has run initializeGA.
     */
    public static Tracker getGATracker()
    {
        return sTracker;
    }

    public static GoogleAnalytics getGAInstance()
    {
        return sGA;
    }

    //region Variables
    private String fHelpUrlPrefix; // The help url prefix
    //endregion


    //region Getters and Setters

    /**
     * Get the help url prefix.
     *
     * @return the help url prefix
     */
    public String getHelpUrlPrefix()
    {
        return this.fHelpUrlPrefix;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.bririvex.assistant.data.IHelpUrlComposer#
     * onHelpUrlPrefixReceived(java.lang.String)
     */
    @Override
    public void onHelpUrlPrefixReceived(String the_HelpUrlPrefix)
    {
        this.fHelpUrlPrefix = the_HelpUrlPrefix;

    }

    /**
     * Take the current Development Environment Forbidden Dialog state.
     *
     * @return the current dialog state
     */
    public DEV_ENV_DIALOG_STATE getEnvDialogState()
    {
        return fEnvDialogState;
    }

    /**
     * Set the whether the dialog can be shown automatically or not. The function cannot set any state once the state
     * is SHOWING_FORBIDDEN.
     *
     * @param fEnvDialogState
     */
    public void setEnvDialogState(DEV_ENV_DIALOG_STATE fEnvDialogState)
    {
        // Once showing is forbidden, the state stays unchanged.
        if (this.fEnvDialogState != DEV_ENV_DIALOG_STATE.SHOWING_FORBIDDEN)
        {
            this.fEnvDialogState = fEnvDialogState;
        }
    }

    /**
     * Check whether the application is started for the first time in this session.
     *
     * @return flag whether the application is started for the first time in this session
     */
    public boolean isFirstStart()
    {
        return fFirstStart;
    }

    /**
     * Set the flag whether the application is started for the first time in this session.
     *
     * @param fFirstStart
     *         the flag to be set
     */
    public void setFirstStart(boolean fFirstStart)
    {
        this.fFirstStart = fFirstStart;
    }


    /**
     * Set the version of Bririvex.
     *
     * @param fVW_Version the version
     */
    public void setVW_Version(int fVW_Version)
    {
        this.fVW_Version = fVW_Version;
    }

    //endregion

}
