/*
 * Static, shared state for the quiz: the string table is read on the first get, the catalogue is
 * read and drawn round by round through prepareStep, and answerTexts both shuffles a round's
 * answers and sets the public joker fields that the game then reads. Those fields therefore always
 * describe the round most recently passed to answerTexts. Sounds play through MMAPI players kept
 * in one list, which stopAll stops, closes and empties.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The game's texts, its questions with what the jokers tell about them, and its sounds.
 *
 * The string table holds one string per line, the line number being its id. The catalogue holds
 * one question per line: the question, the right answer, three wrong ones and an optional detail,
 * separated by '|'. Both are UTF-8.
 */
public class StringTable {

    private static final String language = "de";

    /**
     * The rounds of one game.
     */
    public static int questionCount = 15;

    /**
     * Set by answerTexts for the round just shuffled: the index of the right answer, the two wrong
     * answers that joker 0 strikes out, the phone friend's pick and words, and the audience's
     * shares.
     */
    public static int correctChoice;
    public static int struckRowA;
    public static int struckRowB;
    public static int pickedIndex;
    public static int[] percents = new int[4];
    public static String feedbackTemplate;

    private static Random random = new Random();

    private static String[] strings;

    private static String[] catalogue;

    /**
     * Catalogue lines in the order of the rounds; prepareStep draws the first questionCount.
     */
    private static int[] order;

    private static Vector players = new Vector();

    public static String get(byte id) {
        if(strings == null) {
            // Read once and split on '\n' only, so a line ending in "\r\n" keeps its '\r' and a
            // trailing newline adds an empty last string.
            strings = split(readText("/s00__" + language + ".txt"), '\n');
        }
        // id is a signed byte, so only ids 0 to 127 can be reached; a cast of 128 arrives as -128
        // and throws.
        return strings[id];
    }

    /**
     * The parts between separators, empty ones kept.
     */
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Each separator closes a part: "a||b" gives "a", "" and "b", text without a separator
        // gives itself, and "" gives one empty part.
        for(int i = text.indexOf(separator); i != -1; i = text.indexOf(separator, start)) {
            parts.addElement(text.substring(start, i));
            start = i + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static byte[] readFontData(String path) throws IOException {
        return ResourceLoader.readBytes(path);
    }

    public static String imageSuffix() {
        return language;
    }

    private static String readText(String path) {
        try {
            return new String(ResourceLoader.readBytes(path), "UTF-8");
        } catch(IOException e) {
            throw new IllegalStateException(path);
        }
    }

    /**
     * Page 0 reads the catalogue; pages 1 to questionCount each draw the question of one round
     * from those not drawn yet.
     */
    public static void prepareStep(int page) {
        if(page == 0) {
            // trim removes a trailing newline, so the last line is not an empty question.
            catalogue = split(readText("/q00__" + language + ".txt").trim(), '\n');
            order = new int[catalogue.length];
            for(int i = 0; i < order.length; ++i) {
                order[i] = i;
            }
        } else if(page <= questionCount) {
            // A partial Fisher–Yates shuffle: page p swaps a random line from slots p-1 to the end
            // into slot p-1, so slots 0 to p-1 hold distinct lines. It needs page 0 first and at
            // least questionCount catalogue lines, since nextInt(0) throws.
            int j = page - 1 + random.nextInt(order.length - page + 1);
            int line = order[j];
            order[j] = order[page - 1];
            order[page - 1] = line;
        }
    }

    private static String[] question(int round) {
        // Round r is valid only once prepareStep(r + 1) has run. Parts: 0 the question, 1 the
        // right answer, 2 to 4 the wrong ones, 5 the detail.
        return split(catalogue[order[round]], '|');
    }

    public static String questionText(int round) {
        return question(round)[0];
    }

    public static String getDetail(int round) {
        String[] parts = question(round);
        // A line with five or fewer parts has no detail.
        return (parts.length > 5) ? parts[5] : null;
    }

    public static int pointsFor(int round) {
        // Round 0 gives 10, round 14 gives 150; all fifteen rounds add up to 1200.
        return 10 * (round + 1);
    }

    /**
     * The round's four answers in a random order.
     */
    public static String[] answerTexts(int round) {
        String[] parts = question(round);
        int[] slots = {0, 1, 2, 3};
        // Shuffles the part offsets; the answer whose offset is 0 is parts[1], so its position
        // becomes correctChoice.
        for(int i = 3; i > 0; --i) {
            int j = random.nextInt(i + 1);
            int slot = slots[j];
            slots[j] = slots[i];
            slots[i] = slot;
        }
        String[] answers = new String[4];
        for(int i = 0; i < 4; ++i) {
            answers[i] = parts[1 + slots[i]];
            if(slots[i] == 0) {
                correctChoice = i;
            }
        }

        // One wrong answer stays; joker 0 strikes out the other two.
        int kept = (correctChoice + 1 + random.nextInt(3)) % 4;
        // kept is one of the three other rows: with correctChoice 2 and nextInt giving 1, kept is
        // (2 + 1 + 1) % 4 = 0, so rows 1 and 3 are struck, struckRowA always the lower of the two.
        struckRowA = -1;
        for(int i = 0; i < 4; ++i) {
            if(i != correctChoice && i != kept) {
                if(struckRowA == -1) {
                    struckRowA = i;
                } else {
                    struckRowB = i;
                }
            }
        }

        // The friend is right three times in four.
        pickedIndex = correctChoice;
        // One chance in four; the offset 1 to 3 added to correctChoice guarantees the wrong pick
        // is never the right row.
        if(random.nextInt(4) == 0) {
            pickedIndex = (correctChoice + 1 + random.nextInt(3)) % 4;
        }
        // One of strings 51, 52 and 53, chosen at random.
        feedbackTemplate = get((byte) (51 + random.nextInt(3)));

        // The audience gives the right answer 40 to 79 percent and shares the rest out.
        percents[correctChoice] = 40 + random.nextInt(40);
        // Example: a right share of 55 leaves 45; the next row draws 30 of it, the one after draws
        // 4 of the remaining 15, and the last takes the 11 left.
        int rest = 100 - percents[correctChoice];
        for(int i = 1; i < 4; ++i) {
            int slot = (correctChoice + i) % 4;
            // The first two wrong rows draw from what is left and the last takes the remainder, so
            // the four shares always sum to 100.
            percents[slot] = (i < 3) ? random.nextInt(rest + 1) : rest;
            rest -= percents[slot];
        }
        return answers;
    }

    public static void stopAll() {
        // A MediaException from stop is ignored so close still runs for every player before the
        // list is emptied.
        for(int i = 0; i < players.size(); ++i) {
            Player player = (Player) players.elementAt(i);
            try {
                player.stop();
            } catch(MediaException e) { }
            player.close();
        }
        players.removeAllElements();
    }

    /**
     * Plays the clip once.
     */
    public static void playSample(String path) throws IOException, MediaException {
        // The player stays in the list, and open, until stopAll.
        createPlayer(path).start();
    }

    /**
     * Plays the clip over and over.
     */
    public static void playTrack(String path) throws IOException, MediaException {
        Player player = createPlayer(path);
        // A loop count of -1 repeats the clip until the player is stopped.
        player.setLoopCount(-1);
        player.start();
    }

    private static Player createPlayer(String path) throws IOException, MediaException {
        // The whole clip is read into memory first, and the content type is always WAV.
        Player player = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.readBytes(path)), "audio/x-wav");
        players.addElement(player);
        return player;
    }
}
