/*
 * Checks that pausing stops the MIDlet's game loop: while paused for 2.5 s no records load. After
 * startApp they load, and the MIDlet still holds the same QuizCanvas.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class QuizPauseTest {

    @Test
    public void pauseStopsTheGameLoopAndStartGoesOn() throws Exception {
        Phone.startPhone();
        Quiz quiz = Quiz.midlet;
        QuizCanvas game = quiz.game;
        quiz.pauseApp();
        // Loading takes more than 31 frames of 50 ms; paused, it never ends.
        Thread.sleep(2500);
        // A null list means no record store exists yet.
        assertNull(RecordStore.listRecordStores());
        quiz.startApp();
        QuizTest.waitForRecords();
        assertNotNull(RecordStore.listRecordStores());
        assertSame(game, quiz.game);
    }
}
