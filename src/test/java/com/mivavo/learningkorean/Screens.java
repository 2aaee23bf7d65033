package com.mivavo.learningkorean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.controller.ReferenceControl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would under Robolectric: starts screens, lets their timers and
 * background tasks run, reads what a screen shows and saves a picture of it.
 */
public class Screens {

    /**
     * Runs the main looper, its clock going on, until the condition holds; background threads and
     * timers work meanwhile.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The 15-second limit runs on wall-clock time, because background threads ignore the
        // looper's paused clock. A condition still false by then fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each 20 ms step lets posted delays and timers fire. The condition is checked only
            // after a step, so even a condition already true costs one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real sleep gives background threads time to finish work that they then post
                // back to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher's activity and returns the screen that the splash opens. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        return next(splash);
    }

    /**
     * A returning learner's home with its speech engine ready, then the screen that the first
     * topic's button opens, once it shows its phrase.
     */
    public static Activity fromFirstTopic(int button) {
        ReferenceControl.setGetStarted(RuntimeEnvironment.getApplication(), true);
        Activity home = launch();
        // The shadow engine never calls its init listener by itself, so the test reports success
        // for it.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        GridView topics = home.findViewById(R.id.gridview_category);
        waitFor(() -> topics.getChildCount() > 0);
        topics.getChildAt(0).findViewById(button).performClick();
        Activity screen = next(home);
        // The fragment tagged "fragment" is what the screen shows its phrase in. Waiting for it
        // means the phrase is up.
        waitFor(() -> screen.getFragmentManager().findFragmentByTag("fragment") != null);
        return screen;
    }

    /** Builds and shows the activity that the given one started last. */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        // The array carries the intent out of the lambda. getNextStartedActivity takes the intent
        // off the queue, so it is kept from the poll that found it.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    /** Shows the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // The class comes from the intent's component. An intent naming only an action has no
            // component and fails here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling runs what the new activity posted while it was being set up.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown text views, in layout order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible hides its whole subtree, so a hidden group's texts never
        // appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and each text ends with " | ", e.g. "Hello | World | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/&lt;name&gt;.png. */
    public static File picture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
