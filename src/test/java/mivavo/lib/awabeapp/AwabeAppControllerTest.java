/*
 * Runs AwabeAppController as an AsyncTask on the thread pool and receives its reply as message.obj
 * on a main-looper handler. The list of AppEntry objects in that reply is then read as package
 * names. The English interface gets the two global apps, and Vietnamese gets four.
 */
package mivavo.lib.awabeapp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.mivavo.learningkorean.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

@RunWith(RobolectricTestRunner.class)
public class AwabeAppControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Asks the controller for the list, as the screens do, and returns the packages it gives. */
    private List<String> listedPackages() {
        // The request carries message id 0.
        WebserviceMess request = new WebserviceMess();
        request.setMessId(0);
        List<String> packages = new ArrayList<>();
        // A one-element array lets the handler lambda store the reply, which waitFor then polls
        // for.
        WebserviceMess[] reply = new WebserviceMess[1];
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            reply[0] = (WebserviceMess) message.obj;
            return true;
        });
        new AwabeAppController(app, handler, request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Screens.waitFor(() -> reply[0] != null);
        // The reply data is cast unchecked to a list of AppEntry.
        for (AppEntry entry : (ArrayList<AppEntry>) reply[0].getData()) {
            packages.add(entry.getStrpackage());
        }
        return packages;
    }

    @Test
    public void onlyVietnameseSeesTheAppsThatAreNotGlobal() {
        ReferenceControl.setLanguageCode(app, "en");
        // English gets only the French and Spanish packages, in that order.
        assertEquals(List.of("com.example.learnfrench", "com.example.learnspanish"), listedPackages());
        ReferenceControl.setLanguageCode(app, "vi");
        assertEquals(4, listedPackages().size());
    }
}
