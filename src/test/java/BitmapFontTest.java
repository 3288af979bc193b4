/*
 * Checks BitmapFont against the font files the game ships, drawing onto off-screen images on the
 * headless phone: that widths add up, that anchors shift the drawing exactly, and that missing
 * chars fall back to the space. The font and its style are shared by all tests, so each test sets
 * the style it needs first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest {

    private static BitmapFont font;

    @BeforeClass
    public static void phone() throws Exception {
        // The MIDlet is started and then paused, so its own loop stops updating and painting while
        // the tests run.
        Phone.startPhone();
        Quiz.midlet.pauseApp();
        font = Phone.font();
    }

    private static int[] draw(String text, int x, int y, int anchor) {
        // A fresh image per call, so earlier drawings never show up in a later comparison; text is
        // black at size 28.
        Image image = Image.createImage(100, 60);
        font.setGraphics(image.getGraphics());
        font.drawText(text, x, y, 28, 0, anchor);
        int[] rgb = new int[100 * 60];
        image.getRGB(rgb, 0, 100, 0, 0, 100, 60);
        return rgb;
    }

    @Test
    public void measureTextIsTheSumOfMeasureChar() {
        // Bold is on so the extra pixel per char has to add up too; the umlaut tests a char
        // outside ASCII.
        font.setStyle(16);
        String text = "Wählen 12!";
        int sum = 0;
        for(int i = 0; i < text.length(); ++i) {
            sum += font.measureChar(text.charAt(i), 28);
        }
        assertEquals(sum, font.measureText(text, 28));
    }

    @Test
    public void anchorsPlaceTheTextAroundThePoint() {
        // With the outline the drawing reaches one pixel beyond the glyphs, and that border must
        // move with the anchor too.
        font.setStyle(1);
        int width = font.measureText("Quiz", 28);
        int[] topLeft = draw("Quiz", 10, 10, Graphics.TOP | Graphics.LEFT);
        // Bottom-right subtracts width and 28, landing exactly on (10, 10).
        assertArrayEquals(topLeft, draw("Quiz", 10 + width, 10 + 28, Graphics.BOTTOM | Graphics.RIGHT));
        // width / 2 equals drawText's width >> 1 for a non-negative width, so the centred text
        // also starts at (10, 10).
        assertArrayEquals(topLeft, draw("Quiz", 10 + width / 2, 10 + 14, Graphics.VCENTER | Graphics.HCENTER));
    }

    @Test
    public void aCharNotInTheFontIsABlankSpace() {
        font.setStyle(0);
        // U+20AC lies outside ISO-8859-1, so it cannot be in the char map and glyphIndex falls
        // back to the space.
        assertEquals(font.measureChar(' ', 28), font.measureChar('\u20ac', 28));
        assertArrayEquals(draw(" ", 10, 10, Graphics.TOP | Graphics.LEFT), draw("\u20ac", 10, 10, Graphics.TOP | Graphics.LEFT));
    }
}
