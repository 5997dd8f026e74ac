/*
 * Checks that QRCode works as a LinkedHashSet element. A fresh code with the same raw, root and
 * parcel is found, and a stored code whose raw and parcel are changed in place can still be
 * removed, leaving the set empty.
 */
package hr.talravo.xsparkqr;

import static org.junit.Assert.assertTrue;

import java.util.LinkedHashSet;

import org.junit.Test;

public class QRCodeTest {

    private static QRCode code(String raw) {
        QRCode code = new QRCode();
        code.raw = raw;
        code.root = "editions";
        code.parcel = "p1";
        return code;
    }

    @Test
    public void rescanIsFoundAndRedirectedCodeCanStillBeRemoved() {
        LinkedHashSet<QRCode> codes = new LinkedHashSet<>();
        QRCode stored = code("https://eeds.co/briju001");
        codes.add(stored);
        assertTrue(codes.contains(code("https://eeds.co/briju001")));

        // a redirect rewrites the stored code in place
        stored.raw = "https://deeplinks.example/editions?parcel=p2";
        stored.parcel = "p2";
        assertTrue(codes.remove(stored));
        assertTrue(codes.isEmpty());
    }
}
