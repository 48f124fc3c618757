package net.bririvex.assistant.uiutils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.bririvex.assistant.IDialogManipulator;
import net.bririvex.assistant.R;
import net.bririvex.assistant.dialogs.AlertDialogFragment;
import net.bririvex.assistant.dialogs.AlertDialogFragment.DIALOG;

import java.util.ArrayList;

/**
 * Static helpers for screen transitions, dialogs and views.
 */
public final class MiscUIUtils {

    private MiscUIUtils() {
    }

    /**
     * Slides the new screen in from the right when going forward, from the left when going back.
     */
    public static void animateActivityTransition(Activity activity, boolean forward) {
        if (forward) {
            activity.overridePendingTransition(R.anim.new_slide_in_enter, R.anim.new_slide_out_exit);
        } else {
            activity.overridePendingTransition(R.anim.return_slide_in_enter, R.anim.return_slide_out_exit);
        }
    }

    public static void finishActiviyAndAnimateTransition(Activity activity) {
        activity.finish();
        animateActivityTransition(activity, false);
    }

    /**
     * Smooth scrolling can stop a few pixels off, so the row is put exactly in place once the
     * scroll has had its time.
     */
    public static void smoothScrollToPositionFromTopWorkaround(final AbsListView view, final int position,
                                                               final int offset, int duration) {
        view.smoothScrollToPositionFromTop(position, offset, duration);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setSelectionFromTop(position, offset);
            }
        }, duration);
    }

    public static void setGrayScale(ImageView image) {
        if (image == null) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        image.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Dismisses every tracked dialog that is still shown, then forgets the tags.
     */
    public static void dismissOpenDialogs(ArrayList<String> tags, FragmentManager fm) {
        for (String tag : tags) {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        tags.clear();
    }

    /**
     * Shows the dialog under the tag type.name(), after the manipulator has recorded that tag.
     * A dialog that is neither cancelable nor modal cannot be cancelled at all.
     */
    public static void showDialog(IDialogManipulator manipulator, FragmentManager fm, Bundle args, DIALOG type,
                                  boolean cancelable, boolean cancelOnTouchOutside, Fragment target, int requestCode,
                                  DialogInterface.OnDismissListener dismissListener) {
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean(AlertDialogFragment.CANCELABLE_ON_OUTSIDE_TAP, cancelOnTouchOutside);
        args.putBoolean(AlertDialogFragment.CANCELABLE_ON_BACK_PRESSED, cancelable || cancelOnTouchOutside);

        AlertDialogFragment fragment = AlertDialogFragment.newInstance(type, args);
        if (target != null) {
            fragment.setTargetFragment(target, requestCode);
        }
        if (cancelable && manipulator instanceof DialogInterface.OnCancelListener) {
            fragment.setOnCancelListener((DialogInterface.OnCancelListener) manipulator);
        }
        fragment.setOnDismissListener(dismissListener);

        String tag = type.name();
        manipulator.addDialogTag(tag);
        fragment.show(fm, tag);
    }
}
