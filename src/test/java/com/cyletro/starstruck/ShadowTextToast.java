/*
 * Replaces Robolectric's toast creation so that each text toast also carries the platform's
 * standard text toast view. It delegates to ShadowToast.makeText, then attaches the view built by
 * ToastPresenter.
 */
package com.cyletro.starstruck;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast as a device gives it to an app targeting SDK 29: with its view (android:id/message
 * inside), which MyToast colours. Robolectric's own toast has none.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
