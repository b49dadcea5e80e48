/*
 * Robolectric tests for WaitActivity that pin the wall clock one hour, two seconds before
 * midnight, step the main looper to drive the countdown, and then fire the alarm the activity
 * schedules to check the notification NotifyService posts.
 */
package seldeno.corb.compliments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class WaitActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Captured when the test object is built, before open() swaps in the fixed zone, and put back
     * after each test because the default zone is JVM-wide.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Opens WaitActivity with the wall clock standing at 22:59:58, 1 h 0 min 2 s before midnight.
     * The activity reads the JVM's own clock, which Robolectric does not move, so the default time
     * zone is one that puts every instant there.
     */
    private ActivityController<WaitActivity> open() {
        TimeZone.setDefault(new SimpleTimeZone(0, "22:59:58") {
            @Override
            public int getOffset(long date) {
                // The offset cancels the instant's position within its UTC day, so local time is
                // always 22:59:58; for an instant at exactly 00:00 UTC the offset is 82,798,000
                // ms.
                return (int) ((22 * 3600 + 59 * 60 + 58) * 1000 - Math.floorMod(date, 86_400_000L));
            }
        });
        return Robolectric.buildActivity(WaitActivity.class).setup();
    }

    private void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countsDownASecondATimeToMidnightThenShowsReadyAndOpensMainActivity() {
        WaitActivity activity = open().get();
        TextView timer = activity.findViewById(R.id.textViewTimer);
        // The timer shows hours, minutes and seconds without zero padding, and each one-second
        // step must lower it by exactly one.
        for (String left : new String[] {"1:0:2", "1:0:1", "1:0:0", "0:59:59", "0:59:58"}) {
            assertEquals(left, timer.getText().toString());
            advance(1);
        }
        // Five seconds have passed in the loop, leaving 3597; 3596 more leaves one second, and no
        // activity may have started yet.
        advance(3596);
        assertEquals("0:0:1", timer.getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        advance(1);
        assertEquals("Ready!", timer.getText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeMidnightStopsTheCountdown() {
        // Destroyed right after setup, so idling past the full 3602 s to midnight proves the
        // pending tick no longer runs.
        ActivityController<WaitActivity> controller = open().destroy();
        advance(3602);
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void alarmAtMidnightMakesNotifyServicePostTheNotification() throws Exception {
        // Read before opening, so the expected trigger assumes the elapsed-realtime clock does not
        // move during setup.
        long midnight = SystemClock.elapsedRealtime() + 3602_000;
        open();
        ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()
                .stream().filter(a -> a.type == AlarmManager.ELAPSED_REALTIME_WAKEUP).findFirst().get();
        assertEquals(midnight, alarm.triggerAtTime);
        // Sending the PendingIntent queues the broadcast, and idling the main looper delivers it
        // to NotifyService.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Id 1 is the id the activity must have packed into the alarm's intent.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Scheduled Notification", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your next compliment is ready!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.baby, notification.getSmallIcon().getResId());
    }
}
