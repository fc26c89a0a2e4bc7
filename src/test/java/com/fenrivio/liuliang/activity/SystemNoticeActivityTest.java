/*
 * Checks that SystemNoticeActivity shows the title, date and content passed as intent extras under
 * a fixed heading and closes from its back area.
 */
package com.fenrivio.liuliang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fenrivio.liuliang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemNoticeActivityTest {

    @Test
    public void showsTheNoticeAndBackCloses() {
        // The extras are keyed title, date and content; each value must appear unchanged in its
        // own TextView.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemNoticeActivity.class)
                .putExtra("title", "维护通知").putExtra("date", "2026-12-01 10:00").putExtra("content", "今晚维护");
        SystemNoticeActivity activity = Robolectric.buildActivity(SystemNoticeActivity.class, intent).setup().get();

        // The heading comes from the screen itself, not from the title extra.
        assertEquals("通知详情", ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString());
        assertEquals("维护通知", ((TextView) activity.findViewById(R.id.system_detail_title)).getText().toString());
        assertEquals("2026-12-01 10:00", ((TextView) activity.findViewById(R.id.system_detail_date)).getText().toString());
        assertEquals("今晚维护", ((TextView) activity.findViewById(R.id.system_detail_content)).getText().toString());

        activity.findViewById(R.id.linear_back).performClick();
        // isFinishing is already true right after the click, so the back handler calls finish
        // directly rather than posting it.
        assertTrue(activity.isFinishing());
    }
}
