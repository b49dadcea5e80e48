/*
 * Counts down to the end of the current day on a full-screen label and schedules a notification
 * announcing the next compliment. onCreate splits the remaining time into hours, minutes and
 * seconds and converts it to milliseconds for both the alarm and a CountDownTimer. The timer's
 * ticks then decrement those same fields by hand. When the timer finishes, it reopens
 * MainActivity, which sees the new day and advances its compliment.
 */
package seldeno.corb.compliments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;

public class WaitActivity extends Activity {
    TextView textViewTimer;
    /**
     * Hand-kept countdown parts shared by onCreate and the timer callbacks; milliLeft is their
     * total in milliseconds.
     */
    int secondsLeft, minutsLeft, hoursLeft, milliLeft;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wait);
        textViewTimer = findViewById(R.id.textViewTimer);

        Calendar c = Calendar.getInstance();
        // Example at 21:30:15: secondsLeft is 45, minutsLeft 29 and hoursLeft 2, so milliLeft is
        // 1000 * (7200 + 1740 + 45) = 8,985,000, ending at midnight.
        secondsLeft = 60 - c.get(Calendar.SECOND);
        minutsLeft = 59 - c.get(Calendar.MINUTE);
        hoursLeft = 23 - c.get(Calendar.HOUR_OF_DAY);
        milliLeft = 1000 * (hoursLeft * 60 * 60 + minutsLeft * 60 + secondsLeft);
        // The same delay drives the notification alarm, so it fires at about the time the
        // countdown ends.
        scheduleNotification(getNotification("Your next compliment is ready!"), milliLeft);

        // Count down to midnight once a second, then show the next compliment
        timer = new CountDownTimer(milliLeft, 1000) {

            // Shows the current parts, then steps back one second. It borrows from minutes when
            // seconds drop below 0, and from hours when minutes do.
            public void onTick(long millisUntilFinished) {

                textViewTimer.setText(hoursLeft + ":" + minutsLeft + ":" + secondsLeft);
                secondsLeft--;
                if (secondsLeft < 0) {
                    secondsLeft = 59;
                    minutsLeft--;
                }
                if (minutsLeft < 0) {
                    minutsLeft = 59;
                    hoursLeft--;
                }
            }

            // Runs only if the activity is still alive at the end, because onDestroy cancels the
            // timer.
            public void onFinish() {
                textViewTimer.setText("Ready!");
                Intent intent = new Intent(WaitActivity.this, MainActivity.class);
                startActivity(intent);
            }
        }.start();


    }

    @Override
    protected void onDestroy() {
        // Stops callbacks that would otherwise update this destroyed activity's view and start
        // MainActivity.
        timer.cancel();
        super.onDestroy();
    }


    /**
     * Delivers the notification as a broadcast to NotifyService under id 1, delay milliseconds
     * later on the elapsed-realtime clock, which wall-clock changes do not affect.
     */
    private void scheduleNotification(Notification notification, int delay) {

        Intent notificationIntent = new Intent(this, NotifyService.class);
        notificationIntent.putExtra(NotifyService.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NotifyService.NOTIFICATION, notification);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent and
        // refresh its extras rather than create another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only the hour is set to 12, so the current minutes and seconds carry over into the start
        // time.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        // A daily repeating wall-clock alarm starting at that time.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        // A one-shot alarm at the countdown's end, using the same PendingIntent.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Builds the notification with a fixed title, the given text and the app's small icon.
     */
    private Notification getNotification(String content) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle("Scheduled Notification");
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.baby);
        return builder.build();
    }
}
