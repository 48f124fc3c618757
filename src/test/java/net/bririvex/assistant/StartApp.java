/*
 * Takes the launch intent from the package manager, builds that activity and writes its visible
 * text to standard output, asserting nothing. Given an address, it fills in the manual-connection
 * dialog through HostTestSupport and waits for the next activity. It builds that activity and
 * prints it the same way. print walks the window's view tree, then the window of each dialog
 * fragment that has a dialog, since those windows lie outside the activity's tree.
 */
package net.bririvex.assistant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app from its launcher activity and prints what the screen shows. With
 * -Dhost=ip[:port] it types the address into the manual-connection dialog and prints the screen
 * it reaches. Its name keeps it out of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.bririvex.assistant");
        // The class comes from the launch intent by name. The cast below fails if the launcher is
        // not a ConnectActivity.
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ConnectActivity activity = (ConnectActivity) Robolectric.buildActivity(launcherClass, launcher).setup().get();
        print(activity);
        String host = System.getProperty("host");
        // With the property missing or empty, the run stops after the first screen.
        if (host == null || host.isEmpty()) {
            return;
        }
        HostTestSupport.typeAddress(activity, host);
        Intent next = HostTestSupport.waitForStart(activity);
        // The next screen must be a FragmentActivity because print reads its fragment manager.
        Class<? extends FragmentActivity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class);
        print(Robolectric.buildActivity(nextClass, next).setup().get());
    }

    private static void print(FragmentActivity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Dialog fragments without a dialog are skipped, since they have no window to walk.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                System.out.println("--- dialog " + f.getTag());
                printTexts(((DialogFragment) f).getDialog().getWindow().getDecorView());
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped with all its children, even visible ones.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are wrapped in angle brackets, for example <Connect>, so they stand out from
            // plain text. Empty text views print nothing.
            System.out.println((view instanceof android.widget.Button ? "<" : "") + ((TextView) view).getText()
                    + (view instanceof android.widget.Button ? ">" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
