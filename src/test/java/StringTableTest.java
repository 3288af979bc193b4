/*
 * Tests StringTable. split must keep empty fields at both ends and between doubled separators.
 * Every round built by prepareStep must ask a new question and put the catalogue's right answer at
 * correctChoice. It must also strike two other, distinct rows and give percents that sum to 100.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class StringTableTest {

    @Test
    public void splitKeepsEmptyParts() {
        assertArrayEquals(new String[] {"", "a", "", "b", ""}, StringTable.split("|a||b|", '|'));
    }

    @Test
    public void roundsAskDifferentQuestionsWithTheRightAnswerMarked() throws Exception {
        // The right answer of each question, from the catalogue itself.
        String catalogue = new String(ResourceLoader.readBytes("/q00__de.txt"), "UTF-8");
        Hashtable rightAnswers = new Hashtable();
        // Trimming drops a final newline, which would otherwise give an empty last line with no
        // answer field.
        String[] lines = StringTable.split(catalogue.trim(), '\n');
        for(int i = 0; i < lines.length; ++i) {
            String[] parts = StringTable.split(lines[i], '|');
            // Each line maps its first field, the question, to its second, the right answer.
            rightAnswers.put(parts[0], parts[1]);
        }
        // Steps run from 0 through questionCount + 1, so every round is prepared before the checks
        // below read it.
        for(int page = 0; page <= StringTable.questionCount + 1; ++page) {
            StringTable.prepareStep(page);
        }
        Hashtable asked = new Hashtable();
        for(int round = 0; round < StringTable.questionCount; ++round) {
            String question = StringTable.questionText(round);
            // The question is the failure message, so a repeated question names itself.
            assertFalse(question, asked.containsKey(question));
            asked.put(question, question);

            String[] answers = StringTable.answerTexts(round);
            assertEquals(rightAnswers.get(question), answers[StringTable.correctChoice]);
            assertNotEquals(StringTable.struckRowA, StringTable.struckRowB);
            assertNotEquals(StringTable.correctChoice, StringTable.struckRowA);
            assertNotEquals(StringTable.correctChoice, StringTable.struckRowB);
            assertTrue(StringTable.struckRowA >= 0 && StringTable.struckRowB < 4);
            int sum = 0;
            for(int i = 0; i < 4; ++i) {
                sum += StringTable.percents[i];
            }
            assertEquals(100, sum);
        }
    }
}
