package mivavo.lib.awabeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeMenuTest;
import com.mivavo.learningkorean.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivavo.lib.controler.ReferenceControl;

@RunWith(RobolectricTestRunner.class)
public class AwabeAppActivityTest {

    @Test
    public void moreAppsListsTheOtherAppsInstalledLastAndOpensTheStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        ReferenceControl.setLanguageCode(app, "en");
        PackageInfo french = new PackageInfo();
        french.packageName = "com.example.learnfrench";
        // Installs the French package, so its row is labelled OPEN and listed after the Spanish
        // one.
        shadowOf(app.getPackageManager()).installPackage(french);

        Activity home = HomeMenuTest.home();
        HomeMenuTest.tapMenu(home, R.id.menu_app_awabe);
        Activity apps = Screens.open(HomeMenuTest.started(home));
        ListView list = (ListView) apps.findViewById(R.id.list_app);
        // Rows appear after the list loads, so this waits for both.
        Screens.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Spanish Phrases | Everyday Spanish phrases | INSTALL | French Words | Everyday French vocabulary | OPEN | ",
                Screens.texts(list));

        // Row 0 is the Spanish app, which is not installed, so its install button goes to the
        // store.
        list.getChildAt(0).findViewById(R.id.tv_install).performClick();
        assertEquals("market://details?id=com.example.learnspanish", shadowOf(apps).getNextStartedActivity().getDataString());
    }
}
