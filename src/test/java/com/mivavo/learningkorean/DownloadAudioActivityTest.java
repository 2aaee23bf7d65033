/*
 * Drives the audio download screen three ways: from a real topic's listening quiz against the
 * content server, through the cancel and error paths with the background executor held, and
 * against a local HTTP server that stalls halfway through the archive. Each case opens the screen
 * with a topic entry in the intent. It then checks the result code, the progress bar, any error
 * dialog and whether the topic's mp3 files sit in the cache folder that audio() resolves. The
 * first two tests start the content server, and it is stopped once after the whole class.
 */
package com.mivavo.learningkorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.entry.GeneralEntry;

import contentserver.ContentServer;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.controler.ServerDataController;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** A topic's audio comes as a zip from the content server and is unpacked where its sounds play from. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAudioActivityTest {

    /**
     * Shuts the content server down only once, after every test in the class has run.
     */
    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Test
    public void aTopicsAudioDownloadsFromItsQuizThenItsSoundsPlay() {
        ContentServer.start();
        List<DataSource> played = new ArrayList<>();
        // Records every data source handed to a media player and reports a 500 ms sound with no
        // preparation delay, so plays can be counted later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // A first run gets past the language screen to home, then taps the first topic's listening
        // button; the quiz in turn opens the download screen.
        Activity first = Screens.launch();
        first.findViewById(R.id.btn_get_start).performClick();
        Activity home = Screens.next(first);
        ((GridView) home.findViewById(R.id.gridview_category)).getChildAt(0)
                .findViewById(R.id.cb_listening).performClick();
        ListeningTestActivity quiz = (ListeningTestActivity) Screens.next(home);
        DownloadAudioActivity download = (DownloadAudioActivity) Screens.next(quiz);

        // Finishing with the bar at 100 and the OK code means the zip was fetched and unpacked.
        Screens.waitFor(download::isFinishing);
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar)).getProgress());
        assertEquals(Def.RST_CODE_OK, shadowOf(download).getResultCode());
        // The quiz fills its word list only after the download returns, so wait for it before
        // looking for files.
        Screens.waitFor(() -> quiz.data != null && !quiz.data.isEmpty());
        assertNotNull(audio(quiz, quiz.categoryEntry));
        // Every word of the topic, not only the topic's own sound, must have its mp3 in the cache;
        // the message names the word that lacks one.
        for (GeneralEntry word : quiz.data) {
            assertNotNull(word.getMp3(), audio(quiz, word));
        }

        // Sounds recorded while the quiz loaded are dropped, so only the tap below is counted.
        played.clear();
        quiz.findViewById(R.id.ic_speak).performClick();
        assertEquals(1, played.size()); // from the file: with none, the word is spoken instead
    }

    @Test
    public void notNowCancelsAndAFailedDownloadShowsTheError() {
        ContentServer.start();
        // With async tasks held in a paused executor, the download does not start until runAll, so
        // the "not now" tap lands first.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The folder of Turkish topic zips on the content server; each case below points the topic
        // at a file in it.
        String zips = ServerDataController.URL_SERVER + "/data/app/learnlanguages/vocabulary/mp3/tr/";
        GeneralEntry topic = new GeneralEntry();
        topic.setType(1);
        topic.setMp3("fruits");
        topic.setUrlAudio(zips + "fruits_tr.zip");
        Activity download = Screens.open(intent(topic));
        download.findViewById(R.id.tv_not_now).performClick();
        background.runAll();
        Screens.waitFor(() -> true);
        // Cancelling gives RESULT_CANCELED, shows no dialog and leaves no sound unpacked.
        assertTrue(download.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(download).getResultCode());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(audio(download, topic));

        // A file name the server does not have makes the download fail.
        topic.setUrlAudio(zips + "missing.zip");
        download = Screens.open(intent(topic));
        background.runAll();
        // The failure shows an alert whose message is the downloading-error string; confirming it
        // finishes the screen with the fail code.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(download.getString(R.string.error_downloading), shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(download::isFinishing);
        assertEquals(Def.RST_CODE_FAIL, shadowOf(download).getResultCode());
        assertNull(audio(download, topic));

        // A topic without an audio address has nothing to fetch.
        topic.setUrlAudio(null);
        // No wait is needed: the screen is already finishing as soon as it opens.
        download = Screens.open(intent(topic));
        assertTrue(download.isFinishing());
        assertEquals(Def.RST_CODE_FAIL, shadowOf(download).getResultCode());
    }

    @Test
    public void notNowDuringTheDownloadUnpacksNothing() throws Exception {
        // The archive the content server serves is read from disk so the local server can send it
        // in two halves.
        byte[] zip = Files.readAllBytes(Paths.get("stubs/contentserver/files/data/app/learnlanguages/vocabulary/mp3/tr/fruits_tr.zip"));
        // The handler blocks on this before sending the second half; the test releases it after
        // tapping "not now".
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back from the address when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool runs the handler, so its long wait does not block the server's own
        // dispatch thread.
        server.setExecutor(Executors.newCachedThreadPool());
        // The first half of the archive comes at once, the rest once "not now" has been tapped.
        server.createContext("/", exchange -> {
            // The full length is announced while only half is sent, so the client sees an
            // unfinished body rather than a short complete one.
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip, 0, zip.length / 2);
                body.flush();
                // If the latch is never released, the wait gives up after ten seconds and the rest
                // is sent anyway.
                rest.await(10, TimeUnit.SECONDS);
                body.write(zip, zip.length / 2, zip.length - zip.length / 2);
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interruption is wrapped in
                // one.
                throw new IOException(e);
            }
        });
        server.start();
        try {
            GeneralEntry topic = new GeneralEntry();
            topic.setType(1);
            topic.setMp3("fruits");
            topic.setUrlAudio("http://127.0.0.1:" + server.getAddress().getPort() + "/fruits_tr.zip");
            DownloadAudioActivity download = (DownloadAudioActivity) Screens.open(intent(topic));
            ProgressBar progress = download.findViewById(R.id.progressBar);
            // Progress above zero proves the first half arrived before the cancel.
            Screens.waitFor(() -> progress.getProgress() > 0);
            download.findViewById(R.id.tv_not_now).performClick();
            // The server finishes only after the cancel, so the download completes while already
            // cancelled.
            rest.countDown();
            // Waits until the file at the screen's download destination is gone from disk.
            Screens.waitFor(() -> !new File(download.des).exists());
            // An apple entry of the same type has no sound in the cache, so the partly fetched
            // archive was not unpacked.
            GeneralEntry apple = new GeneralEntry();
            apple.setType(1);
            apple.setMp3("apple");
            assertNull(audio(download, apple));
        } finally {
            // A zero delay stops the server at once, whether the test passed or not.
            server.stop(0);
        }
    }

    /**
     * Opens the download screen for the given topic, passed under the extra key the screen reads.
     */
    private static Intent intent(GeneralEntry topic) {
        return new Intent(RuntimeEnvironment.getApplication(), DownloadAudioActivity.class)
                .putExtra("EXTRA_CATEFORY_ENTRY", topic);
    }

    /**
     * Gives where a downloaded sound sits: the entry's audio folder under the app's hidden folder
     * in the cache, named after its mp3 plus ".mp3". The tests treat null as no file.
     */
    private static File audio(Context context, GeneralEntry entry) {
        return UtilStorage.getCacheFile(context, ".awabe.learnlanguages" + File.separator
                + entry.getSdcardAudioFolder(context), entry.getMp3() + ".mp3");
    }
}
