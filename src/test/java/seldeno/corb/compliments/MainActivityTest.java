/*
 * Robolectric tests for MainActivity, driven through the default SharedPreferences: each shown()
 * call launches a fresh activity and reads its text, and the preference keys are then edited to
 * force the day and year rollover.
 */
package seldeno.corb.compliments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty and
     * nothing leaks between tests.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String shown() {
        return ((TextView) launch().findViewById(R.id.textView)).getText().toString();
    }

    private String[] savedOrder() {
        // Before any launch this yields a single empty string, so it is only read after shown()
        // has stored an order.
        return preferences.getString("compArray", "").split(";");
    }

    @Test
    public void firstLaunchSavesAShuffledOrderAndShowsTheSameComplimentAllDay() {
        String first = shown();
        List<String> all = Arrays.asList(new MainActivity().compArray);
        String[] saved = savedOrder();
        assertEquals(42, all.size());
        // Comparing against the built-in order checks that a shuffle happened, while the sorted
        // comparison checks it is a permutation of all 42 entries.
        assertNotEquals(all, Arrays.asList(saved));
        assertEquals(all.stream().sorted().toList(), Arrays.stream(saved).sorted().toList());
        assertEquals(saved[0], first);
        assertEquals(first, shown());
        assertEquals(Arrays.asList(saved), Arrays.asList(launch().compArray));
    }

    @Test
    public void nextDayOrNewYearShowsTheNextInTheSavedOrderAndStartsOverAfterTheLast() {
        shown();
        String[] order = savedOrder();
        Calendar c = Calendar.getInstance();
        // Setting the due day to today makes the next launch treat the compliment as due, so it
        // must show the second saved entry.
        preferences.edit().putInt("nextCompDay", c.get(Calendar.DAY_OF_YEAR)).commit();
        assertEquals(order[1], shown());
        // Index 41 is the last of 42, and day 367 exceeds any day of the year, so only the year
        // having changed can make it due; advancing from 41 must wrap to entry 0.
        preferences.edit().putInt("compNumber", 41).putInt("nextCompDay", 367)
                .putInt("thisYear", c.get(Calendar.YEAR) - 1).commit();
        assertEquals(order[0], shown());
    }

    @Test
    public void tapOnTheScreenOpensWaitActivity() {
        MainActivity activity = launch();
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(WaitActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
