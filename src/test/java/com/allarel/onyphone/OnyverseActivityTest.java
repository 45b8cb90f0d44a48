/*
 * Robolectric tests for OnyverseActivity's daily quote, animation and background music. The first
 * test starts the activity and checks three things: the quote stored in preferences comes from
 * R.array.quotes and its text after "::" is shown; the stored "file.json:color" animation sets the
 * background colour; and the music follows pause, resume and the back button. The second test
 * shows that the pick is keyed to the date held in the change-prompt preference. Both tests read
 * the private MediaPlayer by reflection, and setUp gives every sound source a length so the shadow
 * player can be started.
 */
package com.allarel.onyphone;

import static com.allarel.onyphone.TestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnyverseActivityTest {

    @Before
    public void setUp() {
        // The host's part: the sound resources play as 1.5 s of media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    /**
     * Reads the private field mediaPlayerAudio by reflection, so renaming that field breaks every
     * music check here.
     */
    private static MediaPlayer player(OnyverseActivity activity) throws Exception {
        Field field = OnyverseActivity.class.getDeclaredField("mediaPlayerAudio");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    /**
     * Reports the Robolectric shadow state of the activity's player, such as STARTED, PAUSED,
     * STOPPED or END.
     */
    private static State music(OnyverseActivity activity) throws Exception {
        return shadowOf(player(activity)).getState();
    }

    @Test
    public void quoteAndAnimationArePickedOnceADayWithMusic() throws Exception {
        ActivityController<OnyverseActivity> controller = Robolectric.buildActivity(OnyverseActivity.class).setup();
        OnyverseActivity activity = controller.get();
        List<String> quotes = Arrays.asList(activity.getResources().getStringArray(R.array.quotes));
        String stored = preferences().getOnyverseCurrentText();
        assertTrue(quotes.contains(stored));
        // The stored quote splits on "::" and only its second part, the text after the separator,
        // is expected in txtQuote.
        assertEquals(stored.split("::")[1], ((TextView) activity.findViewById(R.id.txtQuote)).getText().toString());
        // The stored animation splits on a single ':' into a .json file name and a colour string
        // that Color.parseColor accepts, such as "spin.json:#123456".
        String[] animation = preferences().getOnyverseCurrentAnimation().split(":");
        assertTrue(animation[0].endsWith(".json"));
        assertEquals(Color.parseColor(animation[1]),
                ((ColorDrawable) activity.findViewById(R.id.baseLayout).getBackground()).getColor());
        assertEquals(State.STARTED, music(activity));

        controller.pause();
        assertEquals(State.PAUSED, music(activity));
        controller.resume();
        assertEquals(State.STARTED, music(activity));

        // Cleared first so that a true value afterwards can only come from the click on the
        // animation view.
        activity.isAnimating = false;
        activity.findViewById(R.id.animation_view).performClick();
        assertTrue(activity.isAnimating);

        activity.findViewById(R.id.back_onyverse).performClick();
        // The back click's effects are only checked after the main looper has run its queued work.
        ShadowLooper.idleMainLooper();
        assertEquals(State.STOPPED, music(activity));
        assertTrue(activity.isFinishing());
        // Captured before destroy so the END state can be read from this same player instance
        // afterwards.
        MediaPlayer player = player(activity);
        controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void sameDayKeepsThePickAndANewDayPicksAgain() {
        // The first launch seeds today's pick and date into preferences, and the next two lines
        // overwrite only the pick.
        Robolectric.buildActivity(OnyverseActivity.class).setup();
        preferences().setOnyverseCurrentText("Ann::Kept all day");
        preferences().setOnyverseCurrentAnimation("spin.json:#123456");
        // The date is unchanged, so this launch must show the overwritten quote and colour instead
        // of choosing new ones.
        OnyverseActivity again = Robolectric.buildActivity(OnyverseActivity.class).setup().get();
        assertEquals("Kept all day", ((TextView) again.findViewById(R.id.txtQuote)).getText().toString());
        assertEquals(Color.parseColor("#123456"),
                ((ColorDrawable) again.findViewById(R.id.baseLayout).getBackground()).getColor());

        String today = preferences().getOnyverseAnimationChangePrompt();
        preferences().setOnyverseAnimationChangePrompt("2000/01/01");
        OnyverseActivity tomorrow = Robolectric.buildActivity(OnyverseActivity.class).setup().get();
        assertEquals(today, preferences().getOnyverseAnimationChangePrompt());
        assertNotEquals("Ann::Kept all day", preferences().getOnyverseCurrentText());
        assertNotEquals("spin.json:#123456", preferences().getOnyverseCurrentAnimation());
        assertFalse(tomorrow.isFinishing());
    }
}
