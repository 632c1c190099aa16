/*
 * Checks Page's static conversions between a comma-separated port list and arrays: empty or null
 * input gives null when parsing, and null gives an empty string when joining.
 */
package dorladex.dorladex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PageTest {
    @Test
    public void listConversions() {
        assertArrayEquals(new int[] {1, 3, 4}, Page.convertIntListStringToArray("1,3,4"));
        assertNull(Page.convertIntListStringToArray(""));
        assertNull(Page.convertIntListStringToArray(null));
        assertEquals("1,3", Page.convertStringArrayToIntListString(new String[] {"1", "3"}));
        assertEquals("", Page.convertStringArrayToIntListString(null));
    }
}
