/*
 * Checks the checksum-backed MessageDigest adapters against java.util.zip checksums. It also
 * checks the Unix permission helpers: parsing and printing text, octal and numeric modes, symbolic
 * mode strings, umask arithmetic and the single-bit mode predicates. Cases arrive as data-provider
 * rows. The test that changes a system property puts it back in a finally block.
 */
package com.torrotix.commons.tests.format;

import static org.testng.Assert.*;

import com.torrotix.commons.util.digest.Adler32Digest;
import com.torrotix.commons.util.digest.CRC32Digest;
import com.torrotix.commons.util.digest.ChecksumDigest;
import com.torrotix.commons.util.unix.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class DigestModeTest {

    @DataProvider
    public Object[][] digests() {
        // The empty string is included; its digest must equal the checksum's initial value.
        String[] inputs = { "", "a", "hello world", "The quick brown fox jumps over the lazy dog" };
        // Each input gets two rows, one per algorithm. Each row gets fresh digest and checksum
        // objects, so no state carries between rows.
        Object[][] rows = new Object[inputs.length * 2][];
        for (int i = 0; i < inputs.length; i++) {
            rows[2 * i] = new Object[] { new Adler32Digest(), new Adler32(), "Adler32", inputs[i] };
            rows[2 * i + 1] = new Object[] { new CRC32Digest(), new CRC32(), "CRC32", inputs[i] };
        }
        return rows;
    }

    @Test(dataProvider = "digests")
    public void digestMatchesZipChecksum(ChecksumDigest d, Checksum c, String alg, String in) {
        byte[] b = in.getBytes(StandardCharsets.UTF_8);
        c.update(b, 0, b.length);
        // The expected digest is the checksum's low 32 bits as four big-endian bytes. For the
        // empty input, Adler32's value 1 gives 00 00 00 01.
        byte[] expected = ByteBuffer.allocate(4).putInt((int) c.getValue()).array();
        MessageDigest md = d;
        assertEquals(md.getAlgorithm(), alg);
        md.update(b);
        assertEquals(d.digestLong(), c.getValue());
        assertEquals(md.digest(), expected);
        // digest() must leave the object reset, so digest(b) on the same object must repeat the
        // single-update result.
        assertEquals(md.digest(b), expected, "digest() must reset");
        // Feeding one byte and then the rest must give the same digest as one call. This is
        // skipped for inputs too short to split.
        if (b.length > 1) {
            md.update(b[0]);
            md.update(b, 1, b.length - 1);
            assertEquals(md.digest(), expected);
        }
        // After the last digest() the adapter is reset, so its value must equal a reset checksum's
        // start value: 1 for Adler32, 0 for CRC32.
        c.reset();
        assertEquals(d.digestLong(), c.getValue());
    }

    @DataProvider
    public Object[][] textModes() {
        // The leading type character is accepted but always printed as '-'. Surrounding blanks are
        // trimmed. Lowercase s and t mean the special bit plus execute; uppercase S and T mean the
        // special bit alone. For example, "drwsr-x--T" gives 0700|04000 + 050 + 01000 = 05750.
        return new Object[][] { { "-rwxr-xr-x", 0755, "0755", "-rwxr-xr-x" },
            { "drwsr-x--T", 05750, "5750", "-rwsr-x--T" },
            { " -rwSr-Sr-t ", 07645, "7645", "-rwSr-Sr-t" },
            { "lrw-rwsrwx", 02677, "2677", "-rw-rwsrwx" },
            { "----------", 0, "0000", "----------" } };
    }

    @Test(dataProvider = "textModes")
    public void unixPermissionsFromText(String text, int mode, String octal, String out)
            throws ModeParseException {
        UnixPermissions p = UnixPermissions.createFromText(text, " root ", "wheel");
        assertEquals(p.getMode(), mode);
        assertEquals(p.getOctalMode(), octal);
        assertEquals(p.getTextMode(), out);
        // toString trims the owner too, so " root " prints as "root".
        assertEquals(p.toString(), out + " root:wheel");
        assertEquals(UnixPermissions.createFromOctal(octal, "u", "g").getTextMode(), out);
        assertEquals(UnixPermissions.createFromNumeric(mode, "u", "g").getOctalMode(), octal);
    }

    @DataProvider
    public Object[][] badText() {
        // Each string must be refused: it lacks the type character, has one character too many,
        // has an unknown letter, has t in the owner slot, s in the other slot or t in the group
        // slot, or has w before r.
        return new Object[][] { { "rwxr-xr-x" }, { "-rwxr-xr-xx" }, { "-rwxr-xr-q" },
            { "-rwtr-xr-x" }, { "-rwxr-xr-s" }, { "-rwxr-tr-x" }, { "-wrxr-xr-x" } };
    }

    @Test(dataProvider = "badText", expectedExceptions = ModeParseException.class)
    public void unixPermissionsRefusesBadText(String text) throws ModeParseException {
        UnixPermissions.createFromText(text, "u", "g");
    }

    @Test
    public void unixPermissionsRefusesBadOctalAndNumeric() {
        ModeParseException e = expectThrows(ModeParseException.class,
            () -> UnixPermissions.createFromOctal("75x", "u", "g"));
        // A non-digit gives a ModeParseException wrapping the NumberFormatException, and "0789"
        // holds non-octal digits. "10000" parses but exceeds 07777, so it fails with
        // IllegalArgumentException instead, as does a negative number.
        assertTrue(e.getCause() instanceof NumberFormatException);
        assertThrows(ModeParseException.class, () -> UnixPermissions.createFromOctal("0789", "u", "g"));
        assertThrows(IllegalArgumentException.class,
            () -> UnixPermissions.createFromOctal("10000", "u", "g"));
        assertThrows(IllegalArgumentException.class,
            () -> UnixPermissions.createFromNumeric(-1, "u", "g"));
    }

    @DataProvider
    public Object[][] symbolic() {
        // Only bits present in the mask are printed, as + when set in mode and - when clear.
        // Special bits come first as u+s, g+s and +t, then r, w and x for u, g and o. Mode 0 with
        // mask 05001 gives "u-s,-t,o-x", and mask 0 gives "".
        return new Object[][] { { 0750, 0777, "u+r,u+w,u+x,g+r,g-w,g+x,o-r,o-w,o-x" },
            { 07000, 07000, "u+s,g+s,+t" }, { 0, 05001, "u-s,-t,o-x" },
            { 0777, 0, "" }, { 0222, 0222, "u+w,g+w,o+w" } };
    }

    @Test(dataProvider = "symbolic")
    public void symbolicModeToString(int mode, int mask, String expected) {
        assertEquals(SymbolicMode.createFromNumeric(mode, mask).toString(), expected);
    }

    @Test
    public void symbolicModeRefusesOutOfRange() {
        // The mode must fit within 07777 and the mask must not be negative.
        assertThrows(IllegalArgumentException.class, () -> SymbolicMode.createFromNumeric(010000, 0));
        assertThrows(IllegalArgumentException.class, () -> SymbolicMode.createFromNumeric(0, -1));
    }

    @Test
    public void umaskClearsBits() {
        // The file-type bits are dropped from the umask, and getMode drops them from its argument
        // as well: 0170777 with umask 022 gives 0755.
        UMask u = UMask.create(0100022);
        assertEquals(u.get(), 022);
        assertEquals(u.getMode(0666), 0644);
        assertEquals(u.getMode(0170777), 0755);
        // copy() is independent, so changing the copy leaves the original at 022.
        UMask copy = u.copy();
        copy.set(077);
        assertEquals(copy.getMode(0777), 0700);
        assertEquals(u.get(), 022);
        // createFromGlobalInstance returns a separate object, so setting it must not turn the
        // global umask into 0777.
        UMask.createFromGlobalInstance().set(0777);
        assertNotEquals(UMask.getGlobalInstance().get(), 0777);
    }

    @Test
    public void umaskFromSystemProperty() {
        String key = "com.torrotix.process.unix.umask";
        String old = System.getProperty(key);
        try {
            // The property is read as octal. An unparsable or missing value falls back to 022.
            System.setProperty(key, "0027");
            assertEquals(UMask.createFromSystem().get(), 027);
            System.setProperty(key, "9x");
            assertEquals(UMask.createFromSystem().get(), 022);
            System.clearProperty(key);
            assertEquals(UMask.createFromSystem().get(), 022);
        }
        finally {
            // Puts the property back as it was, clearing it if it was unset, so other tests see
            // the same environment.
            if (old == null) {
                System.clearProperty(key);
            }
            else {
                System.setProperty(key, old);
            }
        }
    }

    @Test
    public void modeBitsEachTestsItsOwnBit() {
        int[] bits = { ModeBits.SETUID, ModeBits.SETGID, ModeBits.STICKY, ModeBits.USER_R,
            ModeBits.USER_W, ModeBits.USER_X, ModeBits.GROUP_R, ModeBits.GROUP_W, ModeBits.GROUP_X,
            ModeBits.OTHER_R, ModeBits.OTHER_W, ModeBits.OTHER_X };
        for (int i = 0; i < 12; i++) {
            // Shifting 04000 right walks the twelve bits from setuid down to other-execute,
            // matching the order of both bits and got.
            int m = 04000 >> i;
            assertEquals(bits[i], m);
            boolean[] got = { ModeBits.isSetUid(m), ModeBits.isSetGid(m), ModeBits.isSticky(m),
                ModeBits.isUserReadable(m), ModeBits.isUserWritable(m), ModeBits.isUserExecutable(m),
                ModeBits.isGroupReadable(m), ModeBits.isGroupWritable(m),
                ModeBits.isGroupExecutable(m), ModeBits.isOtherReadable(m),
                ModeBits.isOtherWritable(m), ModeBits.isOtherExecutable(m) };
            for (int j = 0; j < 12; j++) {
                // Each predicate must be true for its own bit only.
                assertEquals(got[j], i == j, "bit " + Integer.toOctalString(m) + " test " + j);
            }
        }
    }
}
