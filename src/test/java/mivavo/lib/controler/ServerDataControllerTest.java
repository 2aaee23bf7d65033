package mivavo.lib.controler;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.Screens;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;
import mivavo.lib.common.WebserviceMess;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.URI;

/** The interface language that the country lookup gives on the first start. */
@RunWith(RobolectricTestRunner.class)
public class ServerDataControllerTest {

    /**
     * Runs once after all tests, so the port is free again even if a test left the server running.
     */
    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Test
    public void theFirstStartTakesTheInterfaceLanguageFromTheCountryOfThisMachine() {
        ContentServer.start();
        Activity first = Screens.launch();
        assertEquals("vi", ReferenceControl.getLanguageCode(first));
        assertEquals("Tiếng Việt", ((TextView) first.findViewById(R.id.tv_language_learning)).getText().toString());
    }

    @Test
    @Config(qualifiers = "fr")
    public void whenTheLookupFailsTheFirstStartTakesTheDevicesLanguage() {
        // With nothing listening, the lookup fails, so the language must come from the fr
        // qualifier set by Config.
        ContentServer.stop();
        Activity first = Screens.launch();
        assertEquals("fr", ReferenceControl.getLanguageCode(first));
        assertEquals("Français", ((TextView) first.findViewById(R.id.tv_language_learning)).getText().toString());
    }

    @Test
    public void eachCountryGivesItsLanguageAndAnyOtherReplyTheDevicesLanguage() throws Exception {
        // The content server uses the server.url port, which by default matches the geo.url port,
        // so it is stopped before this server binds.
        ContentServer.stop();
        // A one-slot array lets the handler lambda read a reply that the loop keeps changing,
        // since a lambda can only capture effectively final variables.
        String[] reply = new String[1];
        URI lookup = URI.create(System.getProperty("geo.url"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", lookup.getPort()), 0);
        server.createContext(lookup.getPath(), exchange -> {
            // The declared length counts chars while bytes are written, so the replies must stay
            // ASCII for the two to agree.
            exchange.sendResponseHeaders(200, reply[0].length());
            exchange.getResponseBody().write(reply[0].getBytes());
            exchange.close();
        });
        server.start();
        try {
            // The lowercase codes check that matching ignores case, and gf checks that a country
            // other than France can give fr. us, {} and non-JSON all expect en, the language of
            // the default Robolectric locale.
            String[][] cases = {
                    {"{\"code\": \"JP\"}", "ja"}, {"{\"code\": \"gf\"}", "fr"}, {"{\"code\": \"vn\"}", "vi"},
                    {"{\"code\": \"us\"}", "en"}, {"{}", "en"}, {"not json", "en"},
            };
            for (String[] c : cases) {
                reply[0] = c[0];
                // The reply is the failure message, so a wrong mapping names its case.
                assertEquals(c[0], c[1], languageFromLookup());
            }
        } finally {
            server.stop(0);
        }
    }

    private static String languageFromLookup() {
        Context context = RuntimeEnvironment.getApplication();
        // Setting th first means that an en result must come from the lookup itself, not from a
        // code left by the previous case.
        ReferenceControl.setLanguageCode(context, "th");
        WebserviceMess request = new WebserviceMess();
        request.setMessId(ServerDataController.MESS_ID_GET_IP_COUNTRY);
        // Calling doInBackground directly runs the request on the test thread, so the stored code
        // can be read as soon as it returns.
        new ServerDataController(context, null, request).doInBackground();
        return ReferenceControl.getLanguageCode(context);
    }
}
