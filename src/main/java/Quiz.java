/*
 * Creates the game and its full-screen canvas on the first startApp, then a background thread
 * calls update and a blocking repaint every 50 ms while the game is active, until the game clears
 * its running flag, after which it releases images and ends the MIDlet. pauseApp and later
 * startApp calls only toggle game.active, so the thread keeps looping, idle, while paused. Key
 * presses are reduced to small codes and handed to the game's onKey.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game on a full-screen canvas and runs its loop about twenty times a
 * second while the phone lets it.
 */
public class Quiz extends MIDlet implements Runnable {

    /**
     * Set on the first startApp; the tests reach the game through it.
     */
    static Quiz midlet;

    QuizCanvas game;
    GameCanvas canvas;

    protected void startApp() {
        // Only the first call builds the canvas and thread; a resume after pauseApp skips this and
        // just sets active.
        if(game == null) {
            midlet = this;
            canvas = new GameCanvas();
            game = new QuizCanvas(canvas.getWidth(), canvas.getHeight());
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(this).start();
        }
        game.active = true;
    }

    protected void pauseApp() {
        game.active = false;
    }

    protected void destroyApp(boolean unconditional) {
        game.releaseImages();
    }

    public void run() {
        while(game.running) {
            if(game.active) {
                game.update();
                canvas.repaint();
                // Blocks until paint has run, so the next update never starts while a frame is
                // still being painted.
                canvas.serviceRepaints();
            }
            try {
                // The sleep follows the frame's work, so one loop takes 50 ms plus update and
                // paint time.
                Thread.sleep(50);
            } catch(InterruptedException e) { }
        }
        // Reached when game.running turns false; the MIDlet then ends itself through
        // notifyDestroyed.
        destroyApp(true);
        notifyDestroyed();
    }

    class GameCanvas extends Canvas {

        GameCanvas() {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g) {
            game.paint(g);
        }

        /**
         * Hands on the key codes that QuizCanvas.onKey reads.
         */
        protected void keyPressed(int keyCode) {
            int key = 0;
            // Codes -6 and -7 are passed on negated, as 6 and 7.
            if(keyCode == -6 || keyCode == -7) {
                key = -keyCode;
            } else if(keyCode == KEY_STAR) {
                key = 8;
            } else if(keyCode == KEY_POUND) {
                key = 9;
            } else {
                // Other keys go by game action; a key with none of these actions reaches onKey as
                // 0.
                switch(getGameAction(keyCode)) {
                    case UP:
                        key = 1;
                        break;
                    case DOWN:
                        key = 2;
                        break;
                    case FIRE:
                        key = 3;
                        break;
                    case LEFT:
                        key = 4;
                        break;
                    case RIGHT:
                        key = 5;
                        break;
                }
            }
            game.onKey(key);
        }
    }
}
