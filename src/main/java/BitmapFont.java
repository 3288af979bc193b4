/*
 * Parses a glyph file into per-glyph advance widths and 16-bit row masks, then draws strings by
 * scaling each glyph row to a band of the requested pixel height and each run of set bits to one
 * filled rectangle. The constructor fills the tables, and load may then supply the char map that
 * glyphIndex searches. setGraphics must come before any drawText. style and the colours are shared
 * state, so setStyle and setColors change every later measurement and drawing, including the
 * widths measureText reports.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Draws text from the game's own bitmap font, scaled to any pixel height.
 *
 * Glyph file layout: one byte for the row count, then per glyph one byte for its width (its
 * advance, spacing included) and one 2-byte big-endian row of bits per row, the highest bit the
 * leftmost column. The char map, one byte per glyph in ISO-8859-1, tells which char each glyph is.
 */
public class BitmapFont {

    /**
     * Pixel heights passed as size to measureChar, measureText and drawText; any other height
     * works too.
     */
    public static final byte smallSize = 12;
    public static final byte mediumSize = 16;
    public static final byte largeSize = 28;

    /**
     * Rows per glyph, the first byte of the file; every scaled coordinate divides by it.
     */
    private int rows;
    /**
     * Whole glyphs that fit after the row byte, each taking 1 + 2 × rows bytes; bytes left over at
     * the end are ignored.
     */
    private int glyphCount;
    /**
     * Advance of each glyph in unscaled columns; measureChar scales it by size / rows.
     */
    private int[] widths;
    /**
     * Row masks of all glyphs, glyph i's row r at i × rows + r; bit 15 is column 0.
     */
    private int[] bits;

    /**
     * The chars in glyph order, or null before load: glyphs then follow the chars from the space
     * on.
     */
    private String chars;

    /**
     * Target of all drawing; null until setGraphics, and drawGlyphs uses it unchecked.
     */
    private Graphics graphics;

    /**
     * Bit flags: 1 outlined, 2 colour gradient, 4 drop shadow, 16 bold.
     */
    private int style = 0;

    /**
     * Colours read only by drawText, for the shadow pass, the eight outline passes and the
     * gradient.
     */
    private int shadowColor;
    private int outlineColor;
    private int gradientTop;
    private int gradientBottom;

    /**
     * A missing resource becomes an IllegalArgumentException carrying the path, so a bad font
     * fails at construction.
     */
    public BitmapFont(String path) {
        byte[] data;
        try {
            data = ResourceLoader.readBytes(path);
        } catch(IOException e) {
            throw new IllegalArgumentException(path);
        }
        rows = data[0];
        // Example: with 14 rows a glyph takes 1 + 28 = 29 bytes, so a 2901-byte file holds (2900)
        // / 29 = 100 glyphs.
        glyphCount = (data.length - 1) / (1 + rows * 2);
        widths = new int[glyphCount];
        bits = new int[glyphCount * rows];
        int index = 1;
        for(int i = 0; i < glyphCount; ++i) {
            widths[i] = data[index++];
            for(int r = 0; r < rows; ++r) {
                // Two bytes, each masked to 0..255 before combining, form one 16-bit row; without
                // the mask a byte of 0x80 or more would sign-extend into the high bits.
                bits[i * rows + r] = ((data[index++] & 0xFF) << 8) | (data[index++] & 0xFF);
            }
        }
    }

    /**
     * Each byte is masked to 0..255, so byte 0xE4 becomes char U+00E4; the resulting string's
     * indexes are glyph indexes.
     */
    public void load(byte[] charMap) {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < charMap.length; ++i) {
            buffer.append((char) (charMap[i] & 0xFF));
        }
        chars = buffer.toString();
    }

    public void setGraphics(Graphics g) {
        graphics = g;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setColors(int shadow, int outline, int gradientTop, int gradientBottom) {
        shadowColor = shadow;
        outlineColor = outline;
        this.gradientTop = gradientTop;
        this.gradientBottom = gradientBottom;
    }

    /**
     * A char that the font lacks is drawn as a space.
     */
    private int glyphIndex(char c) {
        // Without a char map the glyph index is the char's offset from the space: '!' is 1. With
        // one, it is the char's position in the map.
        int index = (chars == null) ? c - ' ' : chars.indexOf(c);
        // Covers chars below the space, chars past the last glyph and chars absent from the map;
        // if the map has no space, indexOf returns -1 and later array access throws.
        if(index < 0 || index >= glyphCount) {
            index = (chars == null) ? 0 : chars.indexOf(' ');
        }
        return index;
    }

    public int measureChar(char c, int size) {
        // Scaled advance, truncated: a glyph 7 columns wide at 14 rows and size 28 measures 7 × 28
        // / 14 = 14, plus 1 when bold.
        return widths[glyphIndex(c)] * size / rows + ((style & 16) != 0 ? 1 : 0);
    }

    /**
     * Sums measureChar, so bold adds one pixel per char and the total matches where drawGlyphs
     * advances x.
     */
    public int measureText(String text, int size) {
        int width = 0;
        for(int i = 0; i < text.length(); ++i) {
            width += measureChar(text.charAt(i), size);
        }
        return width;
    }

    /**
     * One line, size pixels high, placed by the anchor bits of Graphics. Shadow and outline are
     * drawn first, then the text in color or, with the gradient flag, in the gradient.
     */
    public void drawText(String text, int x, int y, int size, int color, int anchor) {
        // RIGHT and HCENTER shift x by the measured width (whole or half); LEFT or no horizontal
        // bit leaves it.
        if((anchor & Graphics.RIGHT) != 0) {
            x -= measureText(text, size);
        } else if((anchor & Graphics.HCENTER) != 0) {
            x -= measureText(text, size) >> 1;
        }
        // BOTTOM and VCENTER shift y by the full or half size; TOP leaves it. BASELINE is treated
        // like TOP.
        if((anchor & Graphics.BOTTOM) != 0) {
            y -= size;
        } else if((anchor & Graphics.VCENTER) != 0) {
            y -= size >> 1;
        }
        if((style & 4) != 0) {
            // The shadow offset grows with size: 1 px below 16, 2 px from 16 to 31, so at size 28
            // it lies 2 px right and down.
            int offset = 1 + (size >> 4);
            drawGlyphs(text, x + offset, y + offset, size, null, shadowColor);
        }
        if((style & 1) != 0) {
            // Eight copies offset by one pixel in each direction form the outline; later passes
            // paint over earlier ones, so the text stays on top.
            for(int dy = -1; dy <= 1; ++dy) {
                for(int dx = -1; dx <= 1; ++dx) {
                    // The text itself covers the middle.
                    if(dx != 0 || dy != 0) {
                        drawGlyphs(text, x + dx, y + dy, size, null, outlineColor);
                    }
                }
            }
        }
        // rowColors stays null without the gradient flag, and drawGlyphs then uses color for every
        // row.
        int[] rowColors = null;
        if((style & 2) != 0) {
            // One colour per glyph row, not per pixel, so each scaled band is a single colour.
            rowColors = gradient(rows, gradientTop, gradientBottom);
        }
        drawGlyphs(text, x, y, size, rowColors, color & 0xFFFFFF);
    }

    /**
     * Each run of set bits in a glyph row becomes one rectangle, one pixel wider when bold.
     */
    private void drawGlyphs(String text, int x, int y, int size, int[] rowColors, int color) {
        // Bold widens every run by one pixel, matching the extra pixel measureChar adds to the
        // advance.
        int bold = (style & 16) != 0 ? 1 : 0;
        // Set once per pass; with rowColors each non-empty row sets its own colour instead.
        graphics.setColor(color);
        for(int i = 0; i < text.length(); ++i) {
            int glyph = glyphIndex(text.charAt(i));
            for(int r = 0; r < rows; ++r) {
                // Row edges are computed from r and r + 1 separately so bands meet without gaps:
                // 14 rows at size 20 give bands of 1 or 2 px that add up to exactly 20.
                int top = y + r * size / rows;
                int height = y + (r + 1) * size / rows - top;
                int row = bits[glyph * rows + r];
                // Empty rows and bands that scale to zero height are skipped, which at small sizes
                // drops some rows altogether.
                if(row == 0 || height == 0) {
                    continue;
                }
                if(rowColors != null) {
                    graphics.setColor(rowColors[r]);
                }
                // The outer loop finds the start of a run; the inner loop moves c past its end, so
                // each run becomes one fillRect and the outer ++c then skips the cleared bit after
                // it.
                for(int c = 0; c < 16; ++c) {
                    if((row << c & 0x8000) != 0) {
                        int start = c;
                        while(c < 16 && (row << c & 0x8000) != 0) {
                            ++c;
                        }
                        int left = x + start * size / rows;
                        // The width comes from the scaled end minus the scaled start, so
                        // neighbouring runs line up with the same rounding as the glyph's columns.
                        graphics.fillRect(left, top, x + c * size / rows - left + bold, height);
                    }
                }
            }
            // Advances by measureChar of the original char, which for a missing char is the
            // space's width because glyphIndex falls back the same way.
            x += measureChar(text.charAt(i), size);
        }
    }

    /**
     * n colours going from from to to, channel by channel.
     */
    public static int[] gradient(int n, int from, int to) {
        // Example: n = 3 from 0x000000 to 0xFF0000 gives 0x000000, 0x7F0000 and 0xFF0000; red at i
        // = 1 is 255 × 1 / 2 = 127.
        int[] colors = new int[n];
        // With n = 1 steps is 1 to avoid dividing by zero, and the single colour is from.
        int steps = (n > 1) ? n - 1 : 1;
        for(int i = 0; i < n; ++i) {
            // Works on the blue, green and red bytes only; any alpha byte in from or to is
            // dropped.
            for(int shift = 0; shift < 24; shift += 8) {
                int a = (from >> shift) & 0xFF;
                int b = (to >> shift) & 0xFF;
                colors[i] |= (a + (b - a) * i / steps) << shift;
            }
        }
        return colors;
    }
}
