/*
 * Round-trips an RL3 settings section through QRcodeCRev4. getQRData wraps the plain text into an
 * "[RL3]" section with REV=4 and a DATA= field, and Decode on a separate instance must give back
 * the pincode, user, password and model. The second test changes one marker at a time and checks
 * that Decode returns false and leaves getPincode null.
 */
package jp.wellavio.QRRev4C;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QRcodeCRev4Test {

    /**
     * RL3PASS holds an "=" of its own, so the expected "pa=ss" checks that a value keeps
     * everything after its key's first "=".
     */
    private static final String PLAIN = "[RL3]\r\nPINCODE=0123456789ABCDEF0123456789ABCDEF\r\nRL3USER=admin\r\n"
            + "RL3PASS=pa=ss\r\nDEVNAME=NAS-1";

    @Test
    public void encodedTextDecodesBack() throws Exception {
        QRcodeCRev4 qr = new QRcodeCRev4();
        String text = qr.getQRData(PLAIN);
        assertTrue(text.startsWith("[RL3]\r\nREV=4\r\nDATA="));

        // A second instance decodes, so the values come only from the encoded text and not from
        // state left in the encoder.
        QRcodeCRev4 read = new QRcodeCRev4();
        assertTrue(read.Decode(text));
        assertEquals("0123456789ABCDEF0123456789ABCDEF", read.getPincode());
        assertEquals("admin", read.getUser());
        assertEquals("pa=ss", read.getPassword());
        assertEquals("NAS-1", read.getModel());
    }

    @Test
    public void damagedOrForeignTextIsRefused() throws Exception {
        String text = new QRcodeCRev4().getQRData(PLAIN);
        String[] bad = {
                text.replace("DATA=", "DATA=%%"),          // not Base64 any more
                text.replace("REV=4", "REV=3"),            // other revision
                text.replace("[RL3]", "[RL2]"),            // other section
                "PINCODE=0123",                            // no section at all
        };
        for (String b : bad) {
            // Each bad text gets its own instance, so a null pincode after a refusal shows that
            // the failed Decode set nothing.
            QRcodeCRev4 qr = new QRcodeCRev4();
            assertFalse(b, qr.Decode(b));
            assertEquals(null, qr.getPincode());
        }
    }
}
