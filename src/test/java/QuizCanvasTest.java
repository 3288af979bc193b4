/*
 * Plays whole games on the headless phone through Phone's helpers and checks screens by pixel,
 * scores and names in the saved record, and a few game fields by reflection. Points follow
 * pointsFor, 10 × (round + 1), so k right answers in a row score 5 × k × (k + 1): 280 for seven,
 * 1200 for fifteen. The tests expect a table of six, a new score that ties an entry stored above
 * it, and the lowest entry dropped.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * The game's jobs, driven as the MIDlet drives QuizCanvas: update and paint each frame, onKey for
 * each key.
 */
public class QuizCanvasTest extends Phone {

    /**
     * 225 times 6 down to 1; written when no usable record exists.
     */
    private static final int[] DEFAULT_SCORES = {1350, 1125, 900, 675, 450, 225};

    private static String text(int id) {
        return StringTable.get((byte) id);
    }

    @Test
    public void startShowsTheIntroThenTheLoadingBarThenTheMenu() throws Exception {
        clearRecords();
        boot();
        // The first frame is white; after six frames the loading bar's colour shows at (17, 165).
        frames(1);
        assertEquals(WHITE, pixel(0, 0));
        frames(5);
        assertEquals(HEADER, pixel(17, HEIGHT - (HEIGHT >> 2)));
        frames(40);
        assertTrue(menuShown());
        // Without a record the start writes the default table.
        assertArrayEquals(DEFAULT_SCORES, savedScores());
    }

    @Test
    public void menuOpensTheItemUnderTheCentreAndAsksBeforeLeaving() throws Exception {
        newGame();
        openMenuItem(2);
        assertTrue(frameShown());
        // Only the score table asks on key 6.
        key(6);
        assertTrue(asking());
        // On the box, key 7 declines and key 0 then leaves the table; on the menu key 7 asks to
        // quit, and declining keeps the game running.
        key(7);
        key(0);
        assertTrue(menuShown());
        key(7);
        assertTrue(asking());
        key(7);
        assertTrue(menuShown());
        assertTrue(game.running);
    }

    @Test
    public void onePlayerGameEndsOnAWrongAnswerAndSavesTheScore() throws Exception {
        clearRecords();
        newGame();
        startQuiz(1);
        // Seven right answers make 280, below 450, so it takes the last slot.
        for(int round = 0; round < 7; ++round) {
            answer(true);
            assertEquals(text(23), game.feedbackTitle);
            key(3);
        }
        answer(false);
        assertEquals(text(22), game.feedbackTitle);
        // Two fire presses move past the feedback and the results.
        key(3);
        key(3);
        assertEquals(280, savedScores()[5]);
        assertEquals("ANNA", savedNames()[5]);
        assertTrue(frameShown() && leftSoftKey());
    }

    @Test
    public void theLastQuestionAnsweredRightLeadsToTheClosingPage() throws Exception {
        clearRecords();
        newGame();
        startQuiz(1);
        for(int round = 0; round < StringTable.questionCount; ++round) {
            answer(true);
            key(3);
        }
        key(3);
        // Fifteen right answers make 1200, which fits between 1350 and 1125.
        assertEquals(1200, savedScores()[1]);
        // The closing page offers only the right soft key.
        assertTrue(frameShown() && !leftSoftKey() && rightSoftKey());
    }

    @Test
    public void twoPlayersAnswerInTurnAndTheOneLeftGoesOnAlone() throws Exception {
        clearRecords();
        newGame();
        startQuiz(2);
        // Each round: first player answers, second player answers, then one more fire press. Nine
        // rounds give each 450.
        for(int round = 0; round < 9; ++round) {
            answer(true);
            key(3);
            answer(true);
            key(3);
            key(3);
        }
        // In round 10 the first player stays at 450 and the second reaches 550.
        answer(false);
        key(3);
        answer(true);
        key(3);
        // The results ask the second player whether to go on alone: yes.
        assertTrue(leftSoftKey() && rightSoftKey());
        key(6);
        answer(false);
        key(3);
        key(3);
        // 550 takes slot 4; the first player's 450 goes above the default 450, which drops out
        // together with 225.
        assertArrayEquals(new int[] {1350, 1125, 900, 675, 550, 450}, savedScores());
        assertEquals("BEN", savedNames()[4]);
        assertEquals("ANNA", savedNames()[5]);
    }

    /** A two-player game over a low table, with the second player out on question 1. */
    private static void secondPlayerOutOnQuestionOne() throws Exception {
        // A low table so that any score enters it, flag set.
        writeRecord(layout(new int[] {60, 50, 40, 30, 20, 5},
            new String[] {"A", "B", "C", "D", "E", "F", "ANNA", "BEN"}, true));
        newGame();
        startQuiz(2);
        answer(true);
        key(3);
        answer(false);
        key(3);
    }

    @Test
    public void thePlayerWhoGoesOnAloneKeepsThePointsHeldBefore() throws Exception {
        secondPlayerOutOnQuestionOne();
        // The second player is out: the first goes on alone with the 10 points of question 1.
        key(6);
        // The first player's 10 from question 1.
        assertEquals(10, ((int[]) field("roundScores"))[0]);
        answer(true);
        key(3);
        answer(false);
        key(3);
        key(3);
        // 10 + 20 = 30 ties the old 30 and lands above it in slot 3; 5 drops out and the second
        // player's 0 is too low.
        assertArrayEquals(new int[] {60, 50, 40, 30, 30, 20}, savedScores());
        assertEquals("ANNA", savedNames()[3]);
    }

    @Test
    public void bothScoresGoIntoTheTableWhenATwoPlayerGameEnds() throws Exception {
        secondPlayerOutOnQuestionOne();
        // The first player, asked to go on alone, says no: the game ends with 10 and 0 points.
        key(7);
        // The 10 replaces the 5 in the last slot; the 0 does not enter.
        assertArrayEquals(new int[] {60, 50, 40, 30, 20, 10}, savedScores());
        assertEquals("ANNA", savedNames()[5]);
        // Both answer every question right.
        newGame();
        startQuiz(2);
        for(int round = 0; round < StringTable.questionCount; ++round) {
            answer(true);
            key(3);
            answer(true);
            key(3);
            key(3);
        }
        // Both reach 1200; the second player's entry sits above the first's.
        assertArrayEquals(new int[] {1200, 1200, 60, 50, 40, 30}, savedScores());
        assertEquals("BEN", savedNames()[0]);
        assertEquals("ANNA", savedNames()[1]);
    }

    @Test
    public void feedbackWithoutDetailMovesOnByItselfAfterFourSeconds() throws Exception {
        newGame();
        // A fixed draw of questions, so that both kinds come up before the last one.
        Field random = StringTable.class.getDeclaredField("random");
        random.setAccessible(true);
        // Seeded after newGame but before startQuiz, where the questions are drawn and the answers
        // shuffled, so the same questions come up on every run.
        random.set(null, new Random(1));
        startQuiz(1);
        int round = 0;
        for(; StringTable.getDetail(round) == null; ++round) {
            answer(true);
            key(3);
        }
        // A feedback with a detail waits for the key.
        answer(true);
        // Waits past the four seconds and lets frames run; the feedback with a detail is still on
        // screen.
        Thread.sleep(4100);
        frames(3);
        assertEquals(27, field("subScreen"));
        key(3);
        for(++round; StringTable.getDetail(round) != null; ++round) {
            answer(true);
            key(3);
        }
        // Without one, a right answer goes on to the next question's intro, a wrong one to the
        // results.
        answer(true);
        Thread.sleep(4100);
        frames(3);
        assertEquals(21, field("subScreen"));
        assertEquals(round + 1, field("roundIndex"));
        answer(false);
        Thread.sleep(4100);
        frames(3);
        assertEquals(28, field("subScreen"));
    }

    @Test
    public void thePhoneJokerMovesTheSelectionToTheFriendsPick() throws Exception {
        newGame();
        startQuiz(1);
        toAnswerList();
        assertTrue(rightSoftKey());
        key(8);
        assertFalse(rightSoftKey());
        key(5);
        key(5);
        key(3);
        key(3);
        key(3);
        // 23 is the title of a right answer, 22 of a wrong one, so the confirmed answer has to be
        // the friend's pick.
        int expected = StringTable.pickedIndex == StringTable.correctChoice ? 23 : 22;
        assertEquals(text(expected), game.feedbackTitle);
    }

    @Test
    public void aJokerServesOncePerQuestionAndOncePerPlayer() throws Exception {
        newGame();
        startQuiz(1);
        toAnswerList();
        // Star and two fire presses spend joker 0 on this question.
        key(8);
        key(3);
        key(3);
        // Joker 0 is spent on this question: the bar stays shut.
        key(8);
        assertTrue(rightSoftKey());
        pick(StringTable.correctChoice);
        key(3);
        // On the next question the bar starts at joker 1: the audience's chart.
        toAnswerList();
        key(8);
        key(3);
        // The chart is 120 pixels wide, centred, 40 per answer; the probed column is the right
        // answer's, whose share is between 40 and 79.
        int barX = ((WIDTH - 120) >> 1) + 40 * StringTable.correctChoice;
        assertEquals(0xFFFF00, pixel(barX - 7, 122));
    }

    @Test
    public void skipKeepsTheScoreAndWorksOnAllButTheLastQuestion() throws Exception {
        clearRecords();
        newGame();
        startQuiz(1);
        answer(true);
        key(3);
        toAnswerList();
        // Key 9 skips question 2, which scores nothing; the loop then answers rounds 2 to 13.
        key(9);
        for(int round = 2; round < StringTable.questionCount - 1; ++round) {
            answer(true);
            key(3);
        }
        toAnswerList();
        // On the last question key 9 leaves the answer list open, so the pick still goes through.
        key(9);
        pick(StringTable.correctChoice);
        key(3);
        key(3);
        // All but question 2: 1200 - 20.
        assertEquals(1180, savedScores()[1]);
    }

    @Test
    public void leavingAGameAsksFirst() throws Exception {
        newGame();
        startQuiz(1);
        toAnswerList();
        // Key 7 asks; a second 7 declines and returns to the answer list.
        key(7);
        assertTrue(asking());
        key(7);
        pick(StringTable.correctChoice);
        assertEquals(text(23), game.feedbackTitle);
        // From the feedback, 7 asks and 6 confirms, back to the menu.
        key(7);
        key(6);
        assertTrue(menuShown());
    }

    @Test
    public void scoreTableResetWritesANewDefaultTable() throws Exception {
        writeRecord(layout(new int[] {60, 50, 40, 30, 20, 10},
            new String[] {"A", "B", "C", "D", "E", "F", "ZORA", "MAXI"}, false));
        newGame();
        openMenuItem(2);
        // Key 6 opens the question and a second 6 confirms the reset.
        key(6);
        key(6);
        assertArrayEquals(DEFAULT_SCORES, savedScores());
        // Names are checked by membership in string 34's list, not by position.
        List names = Arrays.asList(StringTable.split(text(34), '|'));
        String[] saved = savedNames();
        for(int i = 0; i < 6; ++i) {
            assertTrue(saved[i], names.contains(saved[i]));
        }
        assertTrue(menuShown());
    }

    @Test
    public void creditsBannerRunsThePairsOfString30() throws Exception {
        newGame();
        openMenuItem(3);
        String[] pairs = StringTable.split(text(30), '|');
        assertArrayEquals(pairs, game.pageTexts);
        int x = game.rowScrollX[0];
        frames(1);
        // The banner row moves left every frame.
        assertTrue(game.rowScrollX[0] < x);
        // Runs at most 400 frames, until row 0 shows its next text.
        for(int i = 0; i < 400 && game.rowTextIndex[0] == 0; ++i) {
            frames(1);
        }
        // The next text index is 2 × rowCount modulo the number of parts.
        assertEquals(2 * game.rowCount % pairs.length, game.rowTextIndex[0]);
    }

    @Test
    public void helpPageScrollsItsText() throws Exception {
        newGame();
        openMenuItem(4);
        assertEquals(0, game.lastScrollY);
        key(2);
        // Each key scrolls by 8 pixels.
        assertEquals(8, game.lastScrollY);
        key(1);
        assertEquals(0, game.lastScrollY);
        key(0);
        assertTrue(menuShown());
    }

    @Test
    public void infoPageShowsTheVersionOfTheJad() throws Exception {
        newGame();
        openMenuItem(5);
        // Lines of string 29 below the title, centred: the token became "Version" and 2.3.4.
        assertTrue(shows("Version", 86, 60));
        assertTrue(shows("2.3.4", 86, 72));
    }

    @Test
    public void savedRecordsComeBackOnTheNextStart() throws Exception {
        writeRecord(layout(new int[] {50, 40, 30, 20, 10, 5},
            new String[] {"A", "B", "C", "D", "E", "F", "ZORA", "MAXI"}, false));
        newGame();
        startQuiz(1);
        frames(15);
        // Not a first game: the first key starts the question at once, with no hint left.
        key(0);
        // No hint box edge at (0, 88).
        assertFalse(pixel(0, 88) == BOX_EDGE);
        key(3);
        pick(StringTable.correctChoice);
        key(3);
        answer(false);
        key(3);
        // The whole record is compared, so the player names in slots 6 and 7 and the cleared flag
        // must be kept.
        key(3);
        // 10 lands above the 10 it equals.
        assertArrayEquals(layout(new int[] {50, 40, 30, 20, 10, 10},
            new String[] {"A", "B", "C", "D", "ZORA", "E", "ZORA", "MAXI"}, false), record());
    }

    @Test
    public void aMissingOrShortRecordGivesTheDefaultTable() throws Exception {
        clearRecords();
        newGame();
        assertArrayEquals(DEFAULT_SCORES, savedScores());
        // Three bytes, too short for the 24 score bytes, so the default table replaces them.
        writeRecord(new byte[] {0, 0, 1});
        newGame();
        assertArrayEquals(DEFAULT_SCORES, savedScores());
        // Slot 6, the first player's name, holds the default name the other tests use.
        assertEquals("ANNA", savedNames()[6]);
    }

    @Test
    public void textWrapsAtASpaceOrInsideAWordLongerThanTheLine() throws Exception {
        newGame();
        BitmapFont font = font();
        font.setStyle(16);
        Method wrap = QuizCanvas.class.getDeclaredMethod("wrapText", String.class, int.class, int.class);
        wrap.setAccessible(true);
        int width = font.measureText("Hallo Welt", BitmapFont.smallSize);
        // One pixel short of the whole text, so the line breaks at the space, which is dropped.
        assertEquals("Hallo\nWelt", wrap.invoke(game, "Hallo Welt", width - 1, BitmapFont.smallSize));
        width = font.measureText("Donau", BitmapFont.smallSize);
        // One pixel wider than "Donau", so the word breaks inside after those five letters.
        String wrapped = (String) wrap.invoke(game, "Donaudampfschiff", width + 1, BitmapFont.smallSize);
        assertTrue(wrapped, wrapped.startsWith("Donau\nd"));
    }

    @Test
    public void loadingPlaysTheSampleOnceAndLoopsTheTrack() throws Exception {
        newGame();
        // A second loading first stops what the first one played.
        newGame();
        int once = 0;
        int looped = 0;
        for(int i = 0; i < SilentSound.clips.size(); ++i) {
            SilentSound.Device clip = (SilentSound.Device) SilentSound.clips.elementAt(i);
            // Loop count 0 means a clip played once, -1 a looped track.
            if(clip.running && clip.loops == 0) {
                ++once;
            } else if(clip.running && clip.loops == -1) {
                ++looped;
            } else {
                // Every clip neither running once nor looped must be closed, which covers those of
                // the first loading.
                assertFalse(clip.open);
            }
        }
        // Exactly one sample and one track are left from the second loading.
        assertEquals(1, once);
        assertEquals(1, looped);
    }
}
