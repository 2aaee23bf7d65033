/*
 * Drives the topic test screen end to end. It covers opening a topic from the vocabulary test
 * grid, the learn step that walks through the topic's phrases, the question rounds once the topic
 * is passed, spoken answers scored in stars, and the release of media players between questions.
 * The helpers share state through the app's databases: passedTopic stores the first topic as
 * passed with a given score, and saved reads the first category bookmark back. ask calls
 * TestActivity.nextQuestion until a question of the wanted type, and phrase if given, is shown
 * under the tag "fragment". Speech goes through the recognizer shadow, or through the system
 * recognition screen once the recognizer is marked as failing.
 */
package com.mivavo.learningkorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.database.VocabularyDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.test.TestKoreanNativeFragment;
import com.mivavo.learningkorean.fragment.test.TestKoreanPronounceFragment;
import com.mivavo.learningkorean.fragment.test.TestListeningKoreanFragment;
import com.mivavo.learningkorean.fragment.test.TestListeningNativeFragment;
import com.mivavo.learningkorean.fragment.test.TestListeningPronounceFragment;
import com.mivavo.learningkorean.fragment.test.TestNativeKoreanFragment;
import com.mivavo.learningkorean.fragment.test.TestSpeakingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * Robolectric's application for the running test, used for the databases and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newTopicIsLearnedThenPassedThenScoredAndListed() {
        // Marks the start as done, so the launch goes straight home instead of to the language
        // screen.
        ReferenceControl.setGetStarted(app, true);
        Activity home = Screens.launch();
        GridView topics = testTopics(home);
        // A new topic has no score yet, so its bar shows 0.
        assertEquals(0, progress(topics));
        // Tapping the second topic (id 2) before the first is complete must only show a toast and
        // start nothing.
        topics.performItemClick(topics.getChildAt(1), 1, 2);
        assertEquals(app.getString(R.string.not_complete_topic), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        GeneralEntry topic = (GeneralEntry) topics.getItemAtPosition(0);
        topics.performItemClick(topics.getChildAt(0), 0, topic.getId());
        TestActivity test = (TestActivity) Screens.next(home);
        Screens.waitFor(() -> question(test) != null);

        // The learn step teaches the phrases in order: "not yet" makes a favourite, "remembered" scores.
        List<String> learned = new ArrayList<>();
        // The loop runs while the card shows the learn layout. The first phrase gets "not
        // remember" and each later one "remembered", and 600 ms of looper time lets the next card
        // replace the current one.
        for (View card; (card = question(test).getView()).findViewById(R.id.fr_learn_phrase).isShown(); ) {
            learned.add(((TextView) card.findViewById(R.id.tvenglish)).getText().toString());
            card.findViewById(learned.size() == 1 ? R.id.ln_btn_not_remember : R.id.ln_btn_remembered).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        List<String> phrases = new ArrayList<>();
        // The order in which the phrases were learned must equal the database order of the topic's
        // phrases.
        for (GeneralEntry phrase : new VocabularyDB(app).getListPharse(topic.getId())) {
            phrases.add(phrase.getKorean());
        }
        assertEquals(phrases, learned);
        // The one phrase marked as not remembered becomes the first remind entry.
        assertEquals(learned.get(0), new BookMarkDB(app).getAllRemindEntry().get(0).getKorean());
        // Only the remembered phrases score; for example, 5 phrases give 4 times
        // NUM_SCORE_CORRECT.
        int score = (learned.size() - 1) * Def.NUM_SCORE_CORRECT;
        assertEquals(score + "", score(test));
        // positionPassed counts the remembered phrases, and the topic is not yet marked passed
        // before the start button is pressed.
        assertEquals(learned.size() - 1, saved().getPositionPassed());
        assertFalse(saved().isPassed());

        // The start button marks the topic passed at once, before the next TestActivity has
        // opened.
        question(test).getView().findViewById(R.id.cb_start_test).performClick();
        assertTrue(saved().isPassed());
        TestActivity passed = (TestActivity) Screens.next(test);
        // Four choice types, two pronunciation ones (the words have pinyin) and speaking.
        Set<Class<?>> types = new HashSet<>();
        // Question types are random, so up to 1000 questions are asked until seven distinct
        // fragment classes have been seen.
        for (int i = 0; i < 1000 && types.size() < 7; i++) {
            types.add(ask(passed, Fragment.class, null).getClass());
        }
        assertEquals(7, types.size());
        View card = ask(passed, Fragment.class, null).getView();
        // Skips questions that have no four text answers, such as speaking ones, to reach a
        // multiple-choice card.
        while (card.findViewById(R.id.tv_answer1) == null) {
            card = ask(passed, Fragment.class, null).getView();
        }
        GeneralEntry asked = entry(question(passed));
        // The right answer may take any of these three forms, depending on the question; an answer
        // whose text matches one goes into slot 1, and the last one that matches none goes into
        // slot 0.
        List<String> right = Arrays.asList(asked.getKorean(), asked.getTranslate(), asked.getPinyin());
        View[] choice = new View[2];
        for (int id : new int[] {R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3, R.id.tv_answer4}) {
            TextView answer = card.findViewById(id);
            choice[right.contains(answer.getText().toString()) ? 1 : 0] = answer;
        }
        // The wrong answer is tapped first and the right one second, so the question must still
        // take the second tap; the score gains NUM_SCORE_INCORRECT, then NUM_SCORE_CORRECT.
        choice[0].performClick();
        choice[1].performClick();
        final int total = score + Def.NUM_SCORE_INCORRECT + Def.NUM_SCORE_CORRECT;
        assertEquals(total + "", score(passed));
        // The bar shows the score as a percentage of NUMBER_SCORE_MAX, rounded down by integer
        // division.
        assertEquals(total * 100 / Def.NUMBER_SCORE_MAX, ((NumberProgressBar) passed.findViewById(R.id.numberbar)).getProgress());
        // The saved score may lag behind the shown one, so the test waits for it before checking
        // the bar in the topic grid.
        Screens.waitFor(() -> saved().getScore() == total);
        assertEquals(total * 100 / Def.NUMBER_SCORE_MAX, progress(testTopics(home)));
    }

    @Test
    public void speechIsScoredErrorsListenAgainAndAFailingRecognizerGivesWayToTheSystemScreen() {
        // The same intent is reused to reopen the test for the second part.
        Intent opening = passedTopic(0);
        TestActivity test = (TestActivity) Screens.open(opening);
        Fragment question = ask(test, TestSpeakingFragment.class, null);
        // Speaking questions show the microphone button.
        assertTrue(test.findViewById(R.id.fr_speaker).isShown());
        String phrase = entry(question).getKorean();
        SpeechRecognizer recognizer = listen(test, null);
        // The recognizer must be asked for the "tr" language tag.
        assertEquals("tr", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        shadowOf(recognizer).triggerOnRmsChanged(8f);
        Bundle heard = new Bundle();
        // The closer of the two texts counts: half the phrase's letters are right, two stars.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("zzz", phrase + phrase.replaceAll(".", "x"))));
        // The second text is the phrase plus one x per character, so it is twice as long; "zzz"
        // shares nothing with the phrase, so the second text decides. Two stars at 3 points each
        // give a score of 6 and a bookmark saved with 2 stars.
        shadowOf(recognizer).triggerOnResults(heard);
        assertEquals(2, stars(question.getView()));
        assertEquals("6", score(test));
        assertEquals(2, new BookMarkDB(app).getAllBookMarkEntry().get(0).getStar());

        // A recognizer that hears nothing: errors listen again four times, then it is marked failing.
        test = (TestActivity) Screens.open(opening);
        question = ask(test, TestSpeakingFragment.class, null);
        // Passing the previous recognizer makes listen wait for a new one, created for the
        // reopened screen.
        recognizer = listen(test, recognizer);
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        // An identity set counts distinct intent objects, so each new listen is counted even when
        // its intent is equal to an earlier one.
        Set<Intent> listens = Collections.newSetFromMap(new IdentityHashMap<>());
        // Each round records the current listen intent and then raises an error; the first listen
        // plus four retries make five distinct intents, so the fifth and sixth errors start no new
        // listen.
        for (int error = 0; error < 6; error++) {
            listens.add(shadowOf(recognizer).getLastRecognizerIntent());
            shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        }
        assertEquals(5, listens.size());
        assertEquals("No match. TRY AGAIN", ShadowToast.getTextOfLatestToast());
        // The failing mark is not set right after the errors; it becomes true only after 5 seconds
        // of looper time.
        assertFalse(ReferenceControl.isSpeakerError(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ReferenceControl.isSpeakerError(app));
        int before = Integer.parseInt(score(test));
        // With the mark set, the microphone opens the system screen instead; hearing the phrase
        // exactly gives five stars, which is 15 points.
        assertEquals(5, speakToSystemScreen(test, question, entry(question).getKorean()));
        assertEquals(before + 15 + "", score(test));
    }

    @Test
    public void starsFollowSimilarityPointsFollowStarsAndAFullScoreOpensTheNextTopic() {
        ReferenceControl.setGetStarted(app, true);
        // With the speaker error set from the start, every spoken answer in this test goes through
        // the system screen.
        ReferenceControl.setSpeakerError(app, true);
        Activity home = Screens.launch();
        // Starting from 490, the seven answers add 18 stars, 3 points each, making 54 points, and
        // the bar must reach 100; the home screen launched before is kept to check the grid
        // afterwards.
        TestActivity test = (TestActivity) Screens.open(passedTopic(490));
        Fragment question = ask(test, TestSpeakingFragment.class, "Portakal");
        // Similarity 1, 0.89, 0.8, 0.6, best of 0 and 0.5, 0.4, nothing heard.
        String[] heard = {"PORTAKAL ", "portakall", "portakalxx", "pxrxakalxx", "zzz,portakalxxxxxxxx", "portakalxxxxxxxxxxxx", ""};
        // A comma splits an entry into two heard texts. The empty entry becomes an empty results
        // list in speakToSystemScreen, and it still gives one star.
        int[] stars = {5, 4, 3, 2, 2, 1, 1};
        int score = 490;
        for (int i = 0; i < heard.length; i++) {
            assertEquals(heard[i], stars[i], speakToSystemScreen(test, question, heard[i].split(",")));
            // The bookmark stores the stars of the latest answer; since the stars only go down
            // here, that is the newest result, not the best one.
            assertEquals(stars[i], new BookMarkDB(app).getAllBookMarkEntry().get(0).getStar());
            score += 3 * stars[i];
            assertEquals(score + "", score(test));
        }
        assertEquals(100, ((NumberProgressBar) test.findViewById(R.id.numberbar)).getProgress());
        final int total = score;
        Screens.waitFor(() -> saved().getScore() == total);
        GridView topics = testTopics(home);
        // With a full score, tapping the second topic (id 2) now starts TestActivity instead of
        // showing the toast.
        topics.performItemClick(topics.getChildAt(1), 1, 2);
        assertEquals(TestActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void givenPhrasesAreLearnedThenTestedAfterTheRestart() {
        Screens.launch();
        ArrayList<GeneralEntry> phrases = new VocabularyDB(app).getListPharse(new VocabularyDB(app).getListCategory().get(0).getId());
        // A category entry with id -1 and type 1; its phrases come from the list extra instead of
        // from a topic lookup.
        GeneralEntry none = new GeneralEntry();
        none.setId(-1);
        none.setType(1);
        TestActivity test = (TestActivity) Screens.open(new Intent(app, TestActivity.class)
                .putExtra("EXTRA_CATEFORY_ENTRY", none).putExtra("EXTRA_PHRASE_LIST_DATA", phrases));
        Screens.waitFor(() -> question(test) != null);
        // Remembering every phrase leads to the start button, and the next test screen must then
        // show a question built from the given list.
        while (question(test).getView().findViewById(R.id.fr_learn_phrase).isShown()) {
            question(test).getView().findViewById(R.id.ln_btn_remembered).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        question(test).getView().findViewById(R.id.cb_start_test).performClick();
        TestActivity passed = (TestActivity) Screens.next(test);
        Screens.waitFor(() -> question(passed) != null);
    }

    @Test
    public void eachQuestionFreesItsPlayerWhenTheNextComes() {
        // Every created player reports a 300 ms duration and no preparation delay, so a sound that
        // plays can finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each player created, so every player a question makes can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TestActivity test = (TestActivity) Screens.open(passedTopic(0));
        for (Class<?> type : new Class<?>[] {TestListeningKoreanFragment.class, TestListeningNativeFragment.class,
                TestKoreanNativeFragment.class, TestNativeKoreanFragment.class, TestListeningPronounceFragment.class,
                TestKoreanPronounceFragment.class}) {
            Fragment question = ask(test, type, null);
            // Cleared after the question has appeared, so only the players made by the answer tap
            // are checked.
            players.clear();
            question.getView().findViewById(R.id.tv_answer1).performClick();
            assertFalse(type.getSimpleName(), players.isEmpty());
            // Moving on to any next question must have released them all, leaving each in the END
            // state.
            ask(test, Fragment.class, null);
            for (MediaPlayer player : players) {
                assertEquals(type.getSimpleName(), ShadowMediaPlayer.State.END, shadowOf(player).getState());
            }
        }
    }

    /** A saved passed first vocabulary topic with the score, and the intent that opens its test. */
    private Intent passedTopic(int score) {
        // The passed flag and the score are set on the entry in memory, and addCategoryBookmark
        // stores them.
        Screens.launch();
        GeneralEntry topic = new VocabularyDB(app).getListCategory().get(0);
        topic.setPassed(true);
        topic.setScore(score);
        new BookMarkDB(app).addCategoryBookmark(topic);
        // The topic entry itself goes in the intent, so the test screen gets its score and passed
        // flag as well.
        return new Intent(app, TestActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", topic);
    }

    private GeneralEntry saved() {
        // Reads the first category bookmark, which these tests use as the topic under test.
        return new BookMarkDB(app).getAllCategoryBookMark().get(0);
    }

    private static GeneralEntry entry(Fragment question) {
        // The phrase that the question fragment is about, taken from its arguments under this key.
        return (GeneralEntry) question.getArguments().getSerializable("EXTRA_PHRASE_ENTRY");
    }

    private static String score(Activity test) {
        return ((TextView) test.findViewById(R.id.tv_score)).getText().toString();
    }

    private static Fragment question(Activity test) {
        // TestActivity and home both show their current fragment under the tag "fragment", which
        // is why testTopics reuses this helper on home.
        return test.getFragmentManager().findFragmentByTag("fragment");
    }

    /** Moves on to the next question of the type (and phrase) given. */
    private static Fragment ask(TestActivity test, Class<?> type, String phrase) {
        Screens.waitFor(() -> question(test) != null);
        Fragment last = question(test);
        // The current question is always skipped, even if it fits, so at least one new question is
        // asked; an idle after each nextQuestion lets the fragment swap finish before the next
        // check.
        while (question(test) == last || !type.isInstance(question(test)) || (phrase != null
                && !phrase.equals(entry(question(test)).getKorean()))) {
            test.nextQuestion();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return question(test);
    }

    /** Taps the microphone; the recognizer starts listening half a second later. */
    private static SpeechRecognizer listen(TestActivity test, SpeechRecognizer before) {
        test.findViewById(R.id.fr_speaker).performClick();
        // Waits for a recognizer other than before that has received a listen intent, which covers
        // the start delay.
        Screens.waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != before
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    /** Taps the microphone, answers the system recognition screen and returns the stars shown. */
    private static int speakToSystemScreen(TestActivity test, Fragment question, String... heard) {
        test.findViewById(R.id.fr_speaker).performClick();
        // The tap must start an activity for a result; its intent is then answered directly with
        // the heard texts.
        Intent asked = shadowOf(test).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        ArrayList<String> texts = new ArrayList<>(Arrays.asList(heard));
        // Removes one empty string, so a single empty answer becomes an empty results list.
        texts.remove("");
        shadowOf(test).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, texts));
        return stars(question.getView());
    }

    private static int stars(View card) {
        int on = 0;
        // Counts the star images made from ic_star_on; any other drawable counts as off.
        for (int id : new int[] {R.id.img_star1, R.id.img_star2, R.id.img_star3, R.id.img_star4, R.id.img_star5}) {
            on += shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_star_on ? 1 : 0;
        }
        return on;
    }

    /** Opens the vocabulary test topics from the home menu. */
    private static GridView testTopics(Activity home) {
        Fragment shown = question(home);
        home.findViewById(R.id.menu_test_vocabulary).performClick();
        // Waits until the fragment differs from the one shown before and its grid has more than
        // one topic laid out, so callers can use child 1.
        Screens.waitFor(() -> question(home) != shown && ((GridView) question(home).getView().findViewById(R.id.gridview_category)).getChildCount() > 1);
        return question(home).getView().findViewById(R.id.gridview_category);
    }

    private static int progress(GridView topics) {
        // The progress bar of the first topic in the grid.
        return ((NumberProgressBar) topics.getChildAt(0).findViewById(R.id.numberbar)).getProgress();
    }
}
