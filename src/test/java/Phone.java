/*
 * Boots MicroEmulator headless once per JVM, then builds fresh QuizCanvas instances that tests
 * step with frames and key, reading the results back from an off-screen screen image by probing
 * fixed pixels. Other helpers read and write record 1 of the record store "quiz" in the game's
 * byte layout: six 4-byte big-endian scores, eight length-prefixed names, then one flag byte. The
 * pixel checks assume the game's layout at 176 × 220 and the colours below.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Test helper: MicroEmulator's headless phone with the MIDlet started and paused, and a game on it
 * that the test drives frame by frame with update, paint and onKey, as the MIDlet does.
 */
class Phone {

    /**
     * Must match the size the game is built with, since every probed pixel position is fixed.
     */
    static final int WIDTH = 176;
    static final int HEIGHT = 220;

    /** Colours of the game's placeholder pictures and of its soft keys and boxes. */
    static final int BACKGROUND = 0x336699;
    static final int HEADER = 0x000066;
    static final int WHITE = 0xFFFFFF;
    static final int BOX_EDGE = 0xC9C9C9;

    static QuizCanvas game;
    static Image screen;

    static void startPhone() throws Exception {
        // The emulator starts only once; later calls return at once.
        if(Quiz.midlet == null) {
            // Keeps record stores in memory, loads the MIDlet from the test's own class path and
            // takes its JAD properties from the test resources.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Quiz",
                "--propertiesjad", "src/test/resources/test.jad"});
            // Polls for up to ten seconds and returns even if no game appeared, so a failed start
            // shows up in the test that follows.
            long end = System.currentTimeMillis() + 10000;
            while((Quiz.midlet == null || Quiz.midlet.game == null) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
    }

    /**
     * A new game as at the program's start, with the MIDlet's own loop paused so that only the
     * test moves the game. It runs until the menu shows.
     */
    static QuizCanvas newGame() throws Exception {
        boot();
        // 45 frames carry the game through the intro and the loading bar.
        frames(45);
        return game;
    }

    /** A new game that has not painted its first frame yet. */
    static void boot() throws Exception {
        startPhone();
        // Pausing stops the MIDlet's loop from driving its own game; the 100 ms let a frame
        // already underway, and its 50 ms sleep, finish.
        Quiz.midlet.pauseApp();
        Thread.sleep(100);
        // The game keeps its screen in a static field, which a new program starts at 9.
        Field field = QuizCanvas.class.getDeclaredField("screen");
        field.setAccessible(true);
        field.setInt(null, 9);
        screen = Image.createImage(WIDTH, HEIGHT);
        // A second game, separate from the MIDlet's, that only the test steps.
        game = new QuizCanvas(WIDTH, HEIGHT);
    }

    /** A field of the game's, as the game holds it. */
    static Object field(String name) throws Exception {
        Field field = QuizCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        // Primitive fields come back boxed; arrays come back as the live array.
        return field.get(game);
    }

    static void frames(int count) {
        Graphics graphics = screen.getGraphics();
        // Update then paint, like the MIDlet's loop but with no sleep, so anything timed needs
        // Thread.sleep in the test.
        for(int i = 0; i < count; ++i) {
            game.update();
            game.paint(graphics);
        }
    }

    static void key(int key) {
        game.onKey(key);
        // Three frames let the key take effect and the new state be painted.
        frames(3);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so results compare with the RGB constants.
        return rgb[0] & 0xFFFFFF;
    }

    /** The white top edge of the soft key's box. */
    static boolean leftSoftKey() {
        // y is 220 - 13 = 207.
        return pixel(30, HEIGHT - 13) == WHITE;
    }

    static boolean rightSoftKey() {
        return pixel(WIDTH - 30, HEIGHT - 13) == WHITE;
    }

    /** The message box that asks yes or no. */
    static boolean asking() {
        // The box's edge colour at (0, 78).
        return pixel(0, 78) == BOX_EDGE;
    }

    static boolean menuShown() {
        // The header colour alone also shows while a box is open over the menu, hence the second
        // check.
        return pixel(0, 0) == HEADER && !asking();
    }

    /** A frame page: the score table, a text page or the quiz. */
    static boolean frameShown() {
        // Both points must match: the background colour alone also appears on other screens.
        return pixel(0, 0) == BACKGROUND && pixel(160, 60) == WHITE;
    }

    /** Spins the menu wheel up to the item and opens it. */
    static void openMenuItem(int item) {
        for(int i = 0; i < item; ++i) {
            // Key 1 is UP; 20 frames let each turn of the wheel finish before the next.
            key(1);
            frames(20);
        }
        key(3);
    }

    /** From the menu through name entry and question preparation to the first question. */
    static void startQuiz(int players) {
        // Item 0 starts a one-player game, item 1 a two-player game.
        openMenuItem(players - 1);
        for(int i = 0; i < players; ++i) {
            // One fire press accepts each player's name.
            key(3);
        }
        frames(25);
    }

    /** From the question's intro (the first-game hint too) past the typing to the answer list. */
    static void toAnswerList() {
        frames(15);
        key(0);
        key(0);
        key(3);
    }

    /** Picks the answer on the answer list and confirms it, which shows the feedback. */
    static void pick(int row) {
        for(int i = 0; i < row; ++i) {
            // Key 2 is DOWN, counted from the first row, where the selection is expected to start.
            key(2);
        }
        key(3);
    }

    static void answer(boolean right) {
        toAnswerList();
        // (correctChoice + 1) % 4 is never the right row.
        pick(right ? StringTable.correctChoice : (StringTable.correctChoice + 1) % 4);
    }

    static BitmapFont font() throws Exception {
        // The same font and char map files the game ships with.
        BitmapFont font = new BitmapFont("/f00.vfd");
        font.load(StringTable.readFontData("/f00.chr"));
        return font;
    }

    /**
     * Whether the screen shows the text exactly as the game's font draws it, black and bold at
     * the small size, centred on x below y.
     */
    static boolean shows(String text, int x, int y) throws Exception {
        Image expected = Image.createImage(WIDTH, HEIGHT);
        BitmapFont font = font();
        font.setGraphics(expected.getGraphics());
        // Bold black at the small size, matching how the game is expected to draw such text.
        font.setStyle(16);
        font.drawText(text, x, y, BitmapFont.smallSize, 0, Graphics.TOP | Graphics.HCENTER);
        int width = font.measureText(text, BitmapFont.smallSize);
        int[] want = new int[width * BitmapFont.smallSize];
        int[] have = new int[want.length];
        // Compares only the text's box, width × 12 pixels from its left edge; x - width / 2 equals
        // where drawText places the centred text.
        expected.getRGB(want, 0, width, x - width / 2, y, width, BitmapFont.smallSize);
        screen.getRGB(have, 0, width, x - width / 2, y, width, BitmapFont.smallSize);
        for(int i = 0; i < want.length; ++i) {
            if((want[i] & 0xFFFFFF) != (have[i] & 0xFFFFFF)) {
                return false;
            }
        }
        return true;
    }

    static void clearRecords() throws Exception {
        try {
            // Deleting a store that does not exist throws, which is ignored.
            RecordStore.deleteRecordStore("quiz");
        } catch(Exception e) { }
    }

    static byte[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("quiz", true);
        try {
            // Record 1 because writeRecord adds to a newly created store, whose first record gets
            // ID 1.
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    static void writeRecord(byte[] data) throws Exception {
        startPhone();
        // The store is deleted first, so the added record is its only one and gets ID 1.
        clearRecords();
        RecordStore store = RecordStore.openRecordStore("quiz", true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }

    /** The six scores of the saved table. */
    static int[] savedScores() throws Exception {
        byte[] data = record();
        int[] scores = new int[6];
        for(int i = 0; i < 24; ++i) {
            // i >> 2 picks the score and each byte shifts in below the others: bytes 00 00 05 46
            // give 0x546 = 1350.
            scores[i >> 2] = (scores[i >> 2] << 8) | (data[i] & 0xFF);
        }
        return scores;
    }

    /** The six names of the saved table, then the two player names. */
    static String[] savedNames() throws Exception {
        byte[] data = record();
        String[] names = new String[8];
        for(int i = 0, index = 24; i < 8; ++i) {
            // The length byte is signed, so names up to 127 bytes read correctly.
            int length = data[index++];
            names[i] = new String(data, index, length, "ISO-8859-1");
            index += length;
        }
        return names;
    }

    /** A record in the game's layout. */
    static byte[] layout(int[] scores, String[] names, boolean fresh) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for(int i = 0; i < scores.length; ++i) {
            for(int shift = 24; shift >= 0; shift -= 8) {
                // write(int) keeps only the low 8 bits, so shifts 24 down to 0 emit each score
                // big-endian.
                out.write(scores[i] >> shift);
            }
        }
        for(int i = 0; i < names.length; ++i) {
            // The length is a char count and the bytes come from the default charset; the two
            // agree only for single-byte chars, like the ASCII names the tests use.
            out.write(names[i].length());
            out.write(names[i].getBytes(), 0, names[i].length());
        }
        // The flag byte ends the record: 1 when fresh, else 0.
        out.write(fresh ? 1 : 0);
        return out.toByteArray();
    }
}
