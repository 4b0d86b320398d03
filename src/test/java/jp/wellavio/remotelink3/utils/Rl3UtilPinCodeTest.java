/*
 * Checks how Rl3UtilPinCode classifies and normalizes PIN text. A 32-digit hex PIN is NORMAL and
 * upper-cased. An extension PIN with a dotted prefix is read as a base-26 number and becomes 32
 * hex digits, with the letters after it kept as the key. Malformed input is INVALID, with an empty
 * pin code.
 */
package jp.wellavio.remotelink3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Rl3UtilPinCodeTest {

    @Test
    public void normalPinIsUpperCasedHex() {
        Rl3UtilPinCode pin = new Rl3UtilPinCode("0123456789abcdef0123456789ABCDEF");
        assertEquals(Rl3UtilPinCode.PINTYPE.NORMAL, pin.orgPinType);
        assertEquals("0123456789ABCDEF0123456789ABCDEF", pin.strPinCode);
        // The static check accepts mixed case just as the constructor does.
        assertTrue(Rl3UtilPinCode.isNormalPinCode("0123456789abcdef0123456789ABCDEF"));
    }

    @Test
    public void extensionPinIsBase26TurnedIntoHexWithKeyAndPrefix() {
        // 27 A's then B is 1; the letters after the 28th are the key
        Rl3UtilPinCode pin = new Rl3UtilPinCode("RLFT.aaaaaaaaaaaaaaaaaaaaaaaaaaabXYZ");
        // Lower-case letters count the same as capitals, and the value 1 is zero-padded to 32 hex
        // digits, as strPinCode shows.
        assertEquals(Rl3UtilPinCode.PINTYPE.EXTENSION, pin.orgPinType);
        assertEquals("RLFT", pin.strPrefix);
        assertEquals("00000000000000000000000000000001", pin.strPinCode);
        assertEquals("XYZ", pin.strKey);
        // The limit checks go by prefix: RLFT passes the time check, RLFD passes the device check,
        // and the time check rejects RLFD.
        assertTrue(Rl3UtilPinCode.isLimitTimePinCode("RLFT.AAAAAAAAAAAAAAAAAAAAAAAAAAAB"));
        assertTrue(Rl3UtilPinCode.isLimitDevicePinCode("RLFD.AAAAAAAAAAAAAAAAAAAAAAAAAAAB"));
        assertFalse(Rl3UtilPinCode.isLimitTimePinCode("RLFD.AAAAAAAAAAAAAAAAAAAAAAAAAAAB"));
    }

    @Test
    public void invalidPinsAreRefused() {
        // a normal PIN with a prefix, too short, not hex, and a base-26 value past 128 bits
        for (String p : new String[] {"X.0123456789ABCDEF0123456789ABCDEF", "0123", "0123456789ABCDEF0123456789ABCDEG",
                "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZ"}) {
            // Each refused text must come out as INVALID with an empty pin code, whichever rule it
            // breaks, and the text itself labels the failing case.
            Rl3UtilPinCode pin = new Rl3UtilPinCode(p);
            assertEquals(p, Rl3UtilPinCode.PINTYPE.INVALID, pin.orgPinType);
            assertEquals(p, "", pin.strPinCode);
        }
    }
}
