/*
 * Static helpers: preload fills a fixed-point sine table that sine reads, so preload must run
 * before the first sine call or sine throws a NullPointerException. loadImage and readBytes read
 * resources from the jar root, readBytes buffering the whole stream into one array.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's files from the jar and keeps the sine table of the menu wheel.
 */
public class ResourceLoader {

    /**
     * Sine of each angle in 256ths of a full turn, scaled by 65536. Filled by preload.
     */
    private static int[] sineTable;

    /**
     * Fills the sine table once, so that sine needs no floating point.
     */
    public static void preload() {
        // Later calls do nothing, so calling it twice costs nothing.
        if(sineTable == null) {
            sineTable = new int[256];
            for(int i = 0; i < 256; ++i) {
                // Example: i = 64 gives sin(π/2) × 65536 = 65536; i = 32 gives 46340, the cast
                // truncating toward zero.
                sineTable[i] = (int) (Math.sin(i * Math.PI / 128) * 65536);
            }
        }
    }

    /**
     * radius times the sine of angle, the angle in 256ths of a full turn: 64 is a quarter turn and
     * negative angles wrap around.
     */
    public static int sine(int angle, int radius) {
        // Example: sine(64, 100) is 100 × 65536 / 65536 = 100, and sine(-64, 100) reads entry 192
        // and gives -100. radius must stay within ±32767 for the product to fit in an int.
        return radius * sineTable[angle & 0xFF] / 65536;
    }

    /**
     * The PNG at the jar's root; name has no leading slash.
     */
    public static Image loadImage(String name) throws IOException {
        return Image.createImage("/" + name);
    }

    /**
     * The whole resource; a missing one throws.
     */
    public static byte[] readBytes(String path) throws IOException {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if(in == null) {
            throw new IOException(path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at the end of the stream; the loop also stops if it returns 0.
            while((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // Closed whether reading finishes or throws.
            in.close();
        }
    }
}
