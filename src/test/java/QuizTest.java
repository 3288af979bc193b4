/*
 * Drives the started Quiz MIDlet through its canvas keys. waitForRecords checks every 20 ms, for
 * at most 10 s, until a record store exists, and the pause test uses it too. The exit test moves
 * down, fires, sends key code -6 and then waits until MIDletBridge reports another MIDlet.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The MIDlet on the phone, with its own game loop and keys.
 */
public class QuizTest {

    static void waitForRecords() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while(RecordStore.listRecordStores() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void exitFromTheMenuEndsTheMidlet() throws Exception {
        Phone.startPhone();
        Quiz quiz = Quiz.midlet;
        // The records load when the menu first shows.
        waitForRecords();
        Thread.sleep(200);
        quiz.canvas.keyPressed(quiz.canvas.getKeyCode(Canvas.DOWN));
        Thread.sleep(1000);
        quiz.canvas.keyPressed(quiz.canvas.getKeyCode(Canvas.FIRE));
        Thread.sleep(200);
        quiz.canvas.keyPressed(-6);
        long end = System.currentTimeMillis() + 5000;
        // The wait ends after 5 s at most, so a MIDlet that never ends fails the asserts instead
        // of hanging the test.
        while(MIDletBridge.getCurrentMIDlet() == quiz && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(quiz.game.running);
        assertNotSame(quiz, MIDletBridge.getCurrentMIDlet());
    }
}
