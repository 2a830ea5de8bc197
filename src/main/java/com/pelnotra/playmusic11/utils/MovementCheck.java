/*
 * Handles link taps in a TextView through the standard LinkMovementMethod. If handling a touch
 * throws an exception, it shows a long error toast instead of letting the exception propagate. A
 * failed touch is still reported as handled by returning true.
 */
package com.pelnotra.playmusic11.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.playmusic11.R;

public class MovementCheck extends LinkMovementMethod {

    private final Context mContext;

    public MovementCheck(Context context) {
        mContext = context;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception ex) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.link_movement_error), Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
