/*
 * Checks sine after preload: 64 is a quarter turn, so sine(64, 50) is 50, and sine(-32, 100), an
 * eighth turn back, gives -70 from -70.7.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceLoaderTest {

    @Test
    public void sineTakesAnglesInQuarterTurnsOf64() {
        ResourceLoader.preload();
        assertEquals(0, ResourceLoader.sine(0, 50));
        assertEquals(50, ResourceLoader.sine(64, 50));
        assertEquals(-50, ResourceLoader.sine(-64, 50));
        assertEquals(-70, ResourceLoader.sine(-32, 100));
    }
}
