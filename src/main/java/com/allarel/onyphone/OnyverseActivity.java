/*
 * Shows a full-screen quote over a Lottie animation with a matching background colour and plays a
 * theme track. Once per calendar day a new random quote and a random animation and colour pair are
 * chosen and saved in preferences; visits later that day reuse the saved ones.
 * shallChangeQuoteText both answers and records today's date, so onCreate calls it only once and
 * the animation reuses its answer. Tapping the animation plays it once, with the hand image hidden
 * while it plays. The audio player follows the lifecycle: it starts in onCreate, pauses and
 * resumes with the screen, and is released in onDestroy.
 */
package com.allarel.onyphone;

import android.animation.Animator;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class OnyverseActivity extends BaseActivity {

    LottieAnimationView animationView;
    ImageView handImage;
    TextView txtQuote;

    private MediaPlayer mediaPlayerAudio;
    /**
     * Set by both the tap handler and onAnimationStart, so taps during playback do not restart the
     * animation.
     */
    boolean isAnimating = false;

    private String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // A fixed pattern and English locale keep the stored date string comparable whatever the
        // device locale is.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        return dt.format(c.getTime());
    }

    private boolean shallChangeAnimation() {
        return shallChangeQuoteText();
    }

    /**
     * Returns true and stores today's date when no date was stored or the stored date differs, and
     * returns false when it matches. Because of the write, a second call on the same day returns
     * false.
     */
    private boolean shallChangeQuoteText() {
        final String currentDate = getCurrentDate();
        boolean result = true;
        String preferenceDate = getApp().getPreferences().getOnyverseAnimationChangePrompt();
        if (preferenceDate == null || preferenceDate.isEmpty() == true) {
            //Just initialized
            getApp().getPreferences().setOnyverseAnimationChangePrompt(currentDate);
        }
        else if (currentDate.equals(preferenceDate)) {
            result = false;
        }
        else {
            getApp().getPreferences().setOnyverseAnimationChangePrompt(currentDate);
        }

        return result;
    }

    void back() {
        if (mediaPlayerAudio != null) mediaPlayerAudio.stop();
        playClick();
        finish();
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTheme(getSelectedTheme());

        setContentView(R.layout.activity_onyverse);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black_transparent, getTheme()));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black_transparent, getTheme()));
        ButterKnife.bind(this);

        final ScrollView layoutMain = this.findViewById(R.id.baseLayout);
        animationView = this.findViewById(R.id.animation_view);
        handImage = this.findViewById(R.id.handImage);
        txtQuote = this.findViewById(R.id.txtQuote);

        //Initialize quote
        String quoteText;
        boolean bQuoteChanged = shallChangeQuoteText();
        // The saved text is reused only on the same day and when it is not empty; it is stored as
        // author::quote, and only the part after :: is shown.
        if (!bQuoteChanged && !getApp().getPreferences().getOnyverseCurrentText().isEmpty()) {
            //No change required: so lets fetch previous Quote
            String fetchedCurrentText = getApp().getPreferences().getOnyverseCurrentText();
            String author = fetchedCurrentText.split("::")[0];
            quoteText = fetchedCurrentText.split("::")[1];
        }
        else {
            // Each quotes entry needs a :: separator, or reading index 1 throws.
            final String[] quotes = this.getResources().getStringArray(R.array.quotes);
            Random rand = new Random();
            String currentText = quotes[rand.nextInt(quotes.length)];
            String author = currentText.split("::")[0];
            quoteText = currentText.split("::")[1];
            //Save the current text in preferences
            getApp().getPreferences().setOnyverseCurrentText(currentText);
        }
        txtQuote.setText(quoteText);

        //Initialize animation
        String animName = "";
        String bgColor = "";
        // The animation changes exactly when the quote does.
        boolean bAnimationChanged = bQuoteChanged;
        if (!bAnimationChanged && !getApp().getPreferences().getOnyverseCurrentAnimation().isEmpty()) {
            //No change required: so lets fetch
            String fetchedCurrentAnimation = getApp().getPreferences().getOnyverseCurrentAnimation();
            animName = fetchedCurrentAnimation.split(":")[0];
            bgColor = fetchedCurrentAnimation.split(":")[1];
        }
        else {
            // Entries have the form name:colour1,colour2 and are expanded into one name and colour
            // pair per colour. For example, a:c1,c2 and b:c3 give three pairs, each chosen with
            // probability 1/3, so animation a is picked two times in three.
            final String[] animationsAndColors = this.getResources().getStringArray(R.array.animations_and_colours);
            ArrayList<String> animNames = new ArrayList<>();
            ArrayList<String> bgColors = new ArrayList<>();
            for (String nameAndColor : animationsAndColors) {
                String[] nameAndColorAr = nameAndColor.split(":");
                String name = nameAndColorAr[0];
                String[] colorsAr = nameAndColorAr[1].split(",");
                for (String color : colorsAr) {
                    animNames.add(name);
                    bgColors.add(color);
                }
            }
            Random rand = new Random();
            // nextInt throws if the resource yields no pairs.
            int chosenPos = rand.nextInt(animNames.size());

            animName = animNames.get(chosenPos);
            bgColor = bgColors.get(chosenPos);
            //Save the current animation in preferences
            getApp().getPreferences().setOnyverseCurrentAnimation(animName + ":" + bgColor);
        }

        handImage.setVisibility(View.INVISIBLE);
        animationView.setAnimation(animName);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        animationView.setBackgroundColor(Color.parseColor(bgColor));
        layoutMain.setBackgroundColor(Color.parseColor(bgColor));

        animationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnimating == false) {
                    animationView.playAnimation();
                    isAnimating = true;
                }
            }
        });
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
                handImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // The hand image reappears only after a playback finishes, as a cue that the
                // animation can be tapped again.
                handImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        playAudio();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and starting in onResume keeps the music in step with the screen's
        // visibility.
        if (mediaPlayerAudio != null)
            mediaPlayerAudio.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayerAudio != null)
            mediaPlayerAudio.start();

        // The bar colours are applied again on every resume, after the ones set in onCreate.
        getWindow().setStatusBarColor(getResources().getColor(R.color.black_transparent, getTheme()));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black_transparent, getTheme()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player's audio resources go with the screen; the next visit creates a new one.
        if (mediaPlayerAudio != null) {
            mediaPlayerAudio.release();
            mediaPlayerAudio = null;
        }
    }

    /**
     * Creates the player only once per activity, so later calls restart the same player instead of
     * creating another.
     */
    public void playAudio() {
        if (mediaPlayerAudio == null)
            mediaPlayerAudio = MediaPlayer.create(getApplicationContext(), R.raw.ony_theme);
        mediaPlayerAudio.start(); // no need to call prepare(); create() does that for you
    }
}
