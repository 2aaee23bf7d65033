package com.mivavo.learningkorean;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.awabe.turkishvocabulary.R;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the content-server stand-in, opens the app as the launcher
 * does, prints each screen that comes up with its visible texts and saves a picture of it under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer.start();
        Activity screen = Screens.launch();
        show(screen, "start-1");
        // Only a first start shows the language screen; a later start goes straight home.
        if (screen instanceof SelectLanguageLearningActivity) {
            screen.findViewById(R.id.btn_get_start).performClick();
            screen = Screens.next(screen);
            show(screen, "start-2");
        }
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        show(screen, "start-3-drawer");
    }

    private static void show(Activity screen, String name) throws Exception {
        // A fixed second passes on both the wall clock and the looper clock before each picture,
        // so timers and downloads can move on.
        long settled = System.currentTimeMillis() + 1000;
        Screens.waitFor(() -> System.currentTimeMillis() > settled);
        // Drawing first lets a sliding drawer settle, as a screen's drawing does.
        String picture = Screens.picture(screen, name).getPath();
        System.out.println(screen.getClass().getSimpleName() + ": "
                + Screens.texts(screen.getWindow().getDecorView()));
        System.out.println("  picture: " + picture);
    }
}
