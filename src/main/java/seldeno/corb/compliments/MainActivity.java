/*
 * Shows one compliment per calendar day, full screen, from a list that is shuffled once and kept
 * in the default shared preferences as a single ';'-joined string. Each launch restores the stored
 * order. A stored counter advances when today has reached the stored target day or the year has
 * changed. The counter, taken modulo the list length, picks the text shown. Tapping the screen
 * opens the countdown screen.
 */
package seldeno.corb.compliments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Random;

public class MainActivity extends Activity {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Default order, used only on the first launch; later launches replace it with the stored
     * order. Entries are joined and split on ';', so an entry must not contain ';' or it would
     * come back as two entries.
     */
    String[] compArray = {"You have perfect bone structure.", "You are beutiful! In every single way.", "Your grass is greener.", "You are the best.", "You are amazing.", "You have a heart of gold.", "You raise the bar.", "You are nothing less than special.", "I wish I was your mirror.", "I disagree with anyone who disagrees with you.",
    "You deserve a compliment!", "I am grateful to be blessed by your presence.", "I like your socks.", "Take a break, you've earned it.", "I enjoy spending time with you.", "I would share my dessert with you.", "All of your ideas are brilliant!", "You're invited to my birthday party.",
    "If I freeze, it's not the weather. I was just stunned by your beauty.", "You're even cooler then a Ninja Robot Samurai!", "When I grow up, I want to be just like you.",
    "You are so charming.", "Your T-shirt smells fresh.", "I appreciate all of your opinions.", "You have very smooth hair.", "Say, aren't you that famous model from TV?", "The sound of your voice sends tingles of joy down my back.",
    "I'm jealous of the other apps you visit, because I enjoy seeing you so much!", "You could go longer without a shower than most people.", "I bet you make babies smile.",
    "You should be proud of yourself.", "Is that your picture next to \"charming\" in the dictionary?", "On a scale from 1 to 10, you're an 11.", "You're even more beautiful on the inside than you are on the outside.", "You're like sunshine on a rainy day.",
    "Everything would be better if more people were like you!", "You can put your farts in a bottle and sell it as perfume", "You smell really good.", "There's ordinary, and then there's you.", "You're a gift to those around you.", "You're really something special.", "You inspire me.\nAnd friends.\nAnd probably strangers.\n You are the insperation to many."};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        // An empty string, the default when the key is absent, means no order has been saved yet.
        String codedComps = preferences.getString("compArray", "");
        if (codedComps.equals("")) {
            // Shuffles in place, so the stored string and the array used below share the same
            // order.
            shuffleArray(compArray);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < compArray.length; i++) {
                // The trailing ';' after the last entry adds no empty item on reload, because
                // String.split drops trailing empty strings.
                sb.append(compArray[i]).append(";");
            }
            editor.putString("compArray", sb.toString());
            editor.apply();
        } else {
            compArray = codedComps.split(";");
        }
        TextView textView = findViewById(R.id.textView);
        // Starts at -1 when unset, so the first launch advances it to 0, the first shuffled entry.
        int compNumber = preferences.getInt("compNumber", -1);
        Calendar c = Calendar.getInstance();
        boolean goToNext;
        // Advances once today's day of year reaches the stored target; an unset target (-1) always
        // qualifies.
        goToNext = preferences.getInt("nextCompDay", -1) <= c.get(Calendar.DAY_OF_YEAR);
        // A new year also advances the counter, because day of year restarts at 1 and would stay
        // below a late target. Example: a target of 366 stored on day 365, then the next launch on
        // day 1 of the following year.
        goToNext |= preferences.getInt("thisYear", -1) < c.get(Calendar.YEAR);
        if (goToNext) {
            editor.putInt("compNumber", compNumber + 1);
            // The target is tomorrow, so reopening the app on the same day shows the same
            // compliment.
            editor.putInt("nextCompDay", c.get(Calendar.DAY_OF_YEAR) + 1);
            editor.putInt("thisYear", c.get(Calendar.YEAR));
            editor.apply();
            compNumber++;
        }
        // Start over once every compliment has been shown
        String complinment = compArray[compNumber % compArray.length];
        textView.setText(complinment);
    }

    /**
     * Fisher–Yates shuffle. Walking i down from the end, slot i swaps with a random slot in 0..i,
     * so every ordering is equally likely.
     */
    static void shuffleArray(String[] ar) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            String a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    /**
     * Opens the countdown screen; without intent flags, this activity stays on the back stack
     * beneath it.
     */
    public void onScreenClick(View view) {
        Intent intent = new Intent(this, WaitActivity.class);
        startActivity(intent);
    }
}
