/*
 * Checks that stringToBytes pads with zero bytes or cuts to the given length, that bytesToString
 * drops the padding, and that an empty array reads back as null.
 */
package cn.quabevio.ble.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringsTest {
    @Test
    public void fixedLengthPadsAndCutsAndReadsBack() {
        assertArrayEquals(new byte[] {'a', 'b', 0, 0}, Strings.stringToBytes("ab", 4));
        assertArrayEquals(new byte[] {'a', 'b'}, Strings.stringToBytes("abc", 2));
        assertEquals("ab", Strings.bytesToString(Strings.stringToBytes("ab", 8)));
        assertNull(Strings.bytesToString(new byte[0]));
    }
}
