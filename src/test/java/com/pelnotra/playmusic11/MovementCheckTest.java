/*
 * Checks that when a clicked link's handler throws, MovementCheck reports the touch as handled and
 * shows the link error toast instead of letting the exception through.
 */
package com.pelnotra.playmusic11;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.playmusic11.utils.MovementCheck;

import org.junit.Test;

public class MovementCheckTest extends AppTestBase {

    @Test
    public void aLinkTouchThatThrowsShowsAToast() {
        SpannableString text = new SpannableString("open the link");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Behaves as if no app could open the link.
                throw new android.content.ActivityNotFoundException();
            }
        }, 0, text.length(), 0);
        TextView view = new TextView(app);
        view.setText(text);
        // Laid out at 400 by 100, so the touch at 5, 5 lands on the first characters, which lie
        // inside the span.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
        MovementCheck check = new MovementCheck(app);
        long now = SystemClock.uptimeMillis();
        // Down then up form a click, and each event must be reported as handled.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            assertTrue(check.onTouchEvent(view, text, MotionEvent.obtain(now, now, action, 5, 5, 0)));
        }
        assertEquals(app.getString(R.string.link_movement_error), toast());
    }
}
