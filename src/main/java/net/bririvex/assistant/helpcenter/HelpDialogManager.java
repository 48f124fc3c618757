/*
 * Decides whether help should be shown for an app area or a remote definition, builds the help URL
 * suffix and shows it in a WebView dialog. A constructor sets fShowHelp, either from a stored
 * per-area preference or from the remote and force flags. show() then creates a HelpDialogFragment
 * and keeps it in a static field, so the static dismiss() can close it. The fragment rebuilds a
 * manager from its Bundle arguments to act as the button listener. It loads the page at once when
 * the app already has a URL prefix, or else starts ObtainHelpVersionTask, which reports back
 * through OnDownloadResult.
 */
package net.bririvex.assistant.helpcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import net.bririvex.assistant.R;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.definitions.Factory;
import net.bririvex.assistant.definitions.base.RemoteDefinition;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.ObtainHelpVersionTask;
import net.bririvex.utils.Log;
import net.bririvex.utils.MiscUtils;

/**
 * Acts as the click listener for the dialog's buttons through onClick.
 */
public class HelpDialogManager implements DialogInterface.OnClickListener {

  public interface IDismissListener {

    void onDismiss(DialogInterface dialog);
  }

  /**
   * The two keys live in the preferences file named by kPreference and store whether help is shown
   * for the connection and using-remotes areas.
   */
  private static final String kPrefConnection = "ConnPref";
  private static final String kPrefRemotes = "RemotesPref";
  private static final String kPreference = "ShowRemotesHelp";
  /**
   * Static, so the listener set last by any instance is the one every fragment calls on dismiss.
   */
  private static IDismissListener fOnDismissListener;

  private WeakReference<Context> fContextRef;

  /**
   * Stays true unless a stored preference turns it off or the remote constructor decides
   * otherwise.
   */
  private boolean fShowHelp = true;
  private String fShowHelpPrefName = null;
  private static String TAG = "HelpDialogManager";
  private int fShowContext = kShowContext_Application;
  private RemoteDefinition fRemoteDef = null;
  private boolean fRemoteDefForced = false;

  /**
   * Static and single, so dismiss() reaches only the most recently shown fragment.
   */
  private static DialogFragment sLastHelpDialogFragment = null;

  public static final int kShowContext_Remote = 0;
  public static final int kShowContext_Application = 1;
  public static final int kShowContext_UsingRemotes = 2;
  public static final int kShowContext_Connection = 3;

  /**
   * kShowContext_Remote and unknown ids leave fShowHelpPrefName null, so no preference is read and
   * help shows.
   */
  public HelpDialogManager(Context context, int context_id) {
    fContextRef = new WeakReference<Context>(context);
    fShowContext = context_id;
    switch (context_id) {
      case kShowContext_Application:
        fShowHelpPrefName = null;
        break;

      case kShowContext_UsingRemotes:
        fShowHelpPrefName = kPrefRemotes;
        break;

      case kShowContext_Connection:
        fShowHelpPrefName = kPrefConnection;
        break;
    }

    if (fShowHelpPrefName != null) {
      Context c = fContextRef.get();
      if (c == null) {
        // If the context is already gone, fShowHelp keeps its default of true.
        return;
      }
      SharedPreferences settings = c.getSharedPreferences(kPreference, Context.MODE_PRIVATE);
      fShowHelp = true;
      if (settings != null) {
        // A missing key counts as true; for kShowContext_Connection this reads "ConnPref" from the
        // "ShowRemotesHelp" file.
        fShowHelp = settings.getBoolean(fShowHelpPrefName, true);
      }
    }
  }

  /**
   * Help shows only when remoteDef is non-null and force is true; with a definition and force
   * false, show() does nothing.
   */
  public HelpDialogManager(Context context, RemoteDefinition remoteDef, boolean force) {
    fContextRef = new WeakReference<Context>(context);
    fShowContext = kShowContext_Remote;
    fRemoteDef = remoteDef;
    fRemoteDefForced = force;
    fShowHelp = false;
    if (remoteDef != null) {
      fShowHelp = force;
    }
  }

  public void setOnDismissListener(IDismissListener listener) {
    fOnDismissListener = listener;
  }

  public void show() {
    if (sLastHelpDialogFragment != null) {
      // Dropping the old reference does not dismiss the old fragment.
      sLastHelpDialogFragment = null;
    }
    if (fShowHelp) {
      String url = getHelpUrlSuffix();
      sLastHelpDialogFragment =
          HelpDialogFragment.instance(fContextRef.get(), fShowContext, fRemoteDef, fRemoteDefForced, url);
      // The context must be a FragmentActivity, or the cast throws ClassCastException.
      FragmentActivity activity = (FragmentActivity) (fContextRef.get());
      sLastHelpDialogFragment.show(activity.getSupportFragmentManager(), "help_dialog");
    }
  }

  public static void dismiss() {
    if (sLastHelpDialogFragment != null) {
      sLastHelpDialogFragment.dismiss();
      sLastHelpDialogFragment = null;
    }
  }

  /**
   * Sets both stored flags back to true; the application area has no flag to reset.
   */
  public static void resetHelpVisibilitySettings(Context context) {
    SharedPreferences settings = context.getSharedPreferences(kPreference, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(kPrefConnection, true);
    editor.apply();

    settings = context.getSharedPreferences(kPreference, Context.MODE_PRIVATE);
    editor = settings.edit();
    editor.putBoolean(kPrefRemotes, true);
    editor.apply();
  }

  private String getHelpUrlSuffix() {
    // Stays empty for kShowContext_UsingRemotes and for the remote context without a definition.
    String urlSuffix = "";
    Resources r = fContextRef.get().getResources();
    if (fRemoteDef == null) {
      StringBuilder builder;
      switch (fShowContext) {
        case kShowContext_Application:
          builder = new StringBuilder(r.getString(R.string.help_url_shared_part));
          builder.append(MiscUtils.composeGetParams(r.getString(R.string.help_suffix_application)));
          urlSuffix = builder.toString();
          break;

        case kShowContext_UsingRemotes:
          break;

        case kShowContext_Connection:
          builder = new StringBuilder(r.getString(R.string.help_url_shared_part));
          builder.append(MiscUtils.composeGetParams(r.getString(R.string.help_suffix_connection)));
          urlSuffix = builder.toString();
          break;
      }
    } else {
      StringBuilder builder = new StringBuilder(r.getString(R.string.help_url_shared_part));
      // The remote's help name goes through MiscUtils.composeGetParams and is appended to the
      // shared URL part.
      builder.append(MiscUtils.composeGetParams(fRemoteDef.getRemoteHelpName()));
      urlSuffix = builder.toString();
    }
    return urlSuffix;
  }


  @Override
  public void onClick(DialogInterface dialog, int which) {
    Context c = fContextRef.get();
    switch (which) {
      // For a remote this only records a metric; for an area with a preference key it stores
      // false, so later managers for that area do not show help.
      case DialogInterface.BUTTON_NEGATIVE :
        if (fRemoteDef != null) {
          MetricsEventHandler.trackEvent("general_remotes", "dont_show_help", fRemoteDef.getRemoteHelpName(), 0);
        } else if (fShowHelpPrefName != null) {
          SharedPreferences settings = c.getSharedPreferences(kPreference, Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = settings.edit();
          editor.putBoolean(fShowHelpPrefName, false);
          MetricsEventHandler.trackEvent("general_remotes", "dont_show_help", fShowHelpPrefName, 0);
          editor.apply();
        }
        break;

      case DialogInterface.BUTTON_POSITIVE :
      default :
        break;
    }
    // Runs whatever button was pressed.
    dialog.dismiss();
  }

  public interface IDownloadResultListener {

    void OnDownloadResult(String prefix);
  }

  public static class HelpDialogFragment extends DialogFragment implements IDownloadResultListener {

    /**
     * Only primitives and strings go into the Bundle; the remote is carried by its ID string,
     * which is empty when there is none.
     */
    public static HelpDialogFragment instance(Context context, int showContext, RemoteDefinition remoteDef,
        boolean force, String urlSuffix) {
      HelpDialogFragment frag = new HelpDialogFragment();
      Bundle args = new Bundle();
      args.putInt("showContext", showContext);
      String uuid = "";
      if (remoteDef != null) {
        uuid = remoteDef.getID().toString();
        args.putString("remoteName", remoteDef.getRemoteHelpName());
      }
      args.putString("remoteDefUUID", uuid);
      args.putBoolean("remoteDefForced", force);
      args.putBoolean("remoteDefNotNull", remoteDef != null);
      args.putString("helpURLSuffix", urlSuffix);
      frag.setArguments(args);

      return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final int showContext = getArguments().getInt("showContext");
      final String urlSuffix = getArguments().getString("helpURLSuffix");
      final String remoteDefUUID = getArguments().getString("remoteDefUUID");
      final Context context = getActivity();
      AssistantApp app = (AssistantApp) ((Activity) context).getApplication();
      RemoteDefinition remoteDef = null;
      // The UUID is matched against every definition; with no match remoteDef stays null, and with
      // duplicates the last match wins.
      for (RemoteDefinition def : Factory.getRemoteDefinitions()) {
        if (def.getID().toString().equals(remoteDefUUID)) {
          remoteDef = def;
        }
      }

      // This manager serves only as the button listener; the remote variant is built with force
      // false.
      final HelpDialogManager dialogManager =
          (showContext != kShowContext_Remote) ? new HelpDialogManager(context, showContext) :
              new HelpDialogManager(context, remoteDef, false);

      LayoutInflater inflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_help, null);
      final WebView webView = (WebView) dialogLayout.findViewById(R.id.webView);

      webView.setLayoutParams(
          new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dialog_help_height)));
      // Stays invisible until onPageFinished shows it and hides the spinner.
      webView.setVisibility(View.INVISIBLE);

      String prefix = app.getHelpUrlPrefix();
      // When the app has no help prefix, the task fetches it in the background and the page is
      // loaded later in OnDownloadResult.
      if (prefix == null) {
        new ObtainHelpVersionTask(app, this, MiscUtils.obtainAppVersion((Activity) context),
            urlSuffix).execute();
      }

      webView.getSettings().setUserAgentString("AndroidWebView");
      webView.clearCache(true);
      webView.setWebViewClient(new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
          super.onReceivedError(view, errorCode, description, failingUrl);
          Log.e(this, "receivedError", errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
          Log.e(this, "sslError", error.toString());
          super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          // A null prefix concatenated in OnDownloadResult produces a URL such as "null" followed
          // by the suffix, and that page is not revealed.
          if (!TextUtils.isEmpty(url) && !url.startsWith("null") && getDialog() != null) {
            webView.setVisibility(View.VISIBLE);
            getDialog().findViewById(R.id.spinner).setVisibility(View.INVISIBLE);
            // The fixed dialog height is applied again once the page is visible.
            webView.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dialog_help_height)));
          }
        }
      });

      if (prefix != null) {
        webView.loadUrl(prefix + urlSuffix);
      }

      final AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setView(dialogLayout);

      builder.setPositiveButton(R.string.alert_dialog_close, dialogManager);

      return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      // Non-remote contexts have no "remoteName" argument, so an empty label is tracked.
      MetricsEventHandler.trackEvent("navigation_bar", "hide_help", getArguments().getString("remoteName", ""), 0);
      if (HelpDialogManager.fOnDismissListener != null) {
        HelpDialogManager.fOnDismissListener.onDismiss(dialog);
      }
    }

    @Override
    public void OnDownloadResult(String prefix) {
      final String urlSuffix = getArguments().getString("helpURLSuffix");
      // If the dialog is already gone when the task finishes, the result is dropped.
      Dialog dialog = getDialog();
      if (dialog != null) {
        final WebView webView = (WebView) dialog.findViewById(R.id.webView);
        webView.loadUrl(prefix + urlSuffix);
      }
    }
  }
}
