/*
 * Checks PolyglotBook in two ways: against fixed 64-bit position keys, and by reading a small book
 * file the test writes itself. The file is a run of 16-byte entries: an 8-byte key, a 2-byte move,
 * a 2-byte weight and 4 zero bytes. Entries are written in unsigned key order. The expected
 * results show moves returned by descending weight, castling rewritten from king-takes-rook
 * squares, and an empty list for an unknown position or a missing file.
 */
package app.packs.ajedrezmotores;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Test;

public class PolyglotBookTest {
    private static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    private static final String CASTLE = "r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1";

    @Test
    public void documentedKeys() {
        // The positions follow 1. e4 d5 2. e5 f5. Some have an en passant square with no pawn that
        // can capture there (e3, d6), and one has a square with a capturing pawn beside it (f6).
        assertEquals(0x463b96181691fc9cL, PolyglotBook.key(START));
        assertEquals(0x823c9b50fd114196L, PolyglotBook.key("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1"));
        assertEquals(0x0756b94461c50fb0L, PolyglotBook.key("rnbqkbnr/ppp1pppp/8/3p4/4P3/8/PPPP1PPP/RNBQKBNR w KQkq d6 0 2"));
        assertEquals(0x662fafb965db29d4L, PolyglotBook.key("rnbqkbnr/ppp1pppp/8/3pP3/8/8/PPPP1PPP/RNBQKBNR b KQkq - 0 2"));
        assertEquals(0x22a48b5a8e47ff78L, PolyglotBook.key("rnbqkbnr/ppp1p1pp/8/3pPp2/8/8/PPPP1PPP/RNBQKBNR w KQkq f6 0 3"));
    }

    private static void put(DataOutputStream out, long key, String from, String to, int promo, int weight) throws Exception {
        // The square index is rank times eight plus file, with a1 = 0 and h8 = 63. For example, e2
        // is (2-1)*8+4 = 12, and e4 is 28.
        int f = (from.charAt(1) - '1') * 8 + from.charAt(0) - 'a', t = (to.charAt(1) - '1') * 8 + to.charAt(0) - 'a';
        out.writeLong(key);
        // The move packs promotion, origin and target into 16 bits. e2e4 gives 12<<6 | 28 = 796.
        out.writeShort(promo << 12 | f << 6 | t);
        out.writeShort(weight);
        out.writeInt(0);
    }

    @Test
    public void readsWrittenBook() throws Exception {
        long a = PolyglotBook.key(START), b = PolyglotBook.key(CASTLE);
        File file = File.createTempFile("book", ".bin");
        file.deleteOnExit();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // Entries must be written in unsigned key order. Key 1 comes first, then the smaller
            // of a and b, then the larger, and -1L comes last as the largest unsigned value.
            long lo = Long.compareUnsigned(a, b) < 0 ? a : b;
            boolean startFirst = lo == a;
            put(out, 1L, "a2", "a3", 0, 9);
            for (int i = 0; i < 2; i++) {
                if (startFirst == (i == 0)) {
                    put(out, a, "d2", "d4", 0, 5);
                    put(out, a, "e2", "e4", 0, 20);
                    put(out, a, "g1", "f3", 0, 1);
                } else {
                    put(out, b, "e1", "a1", 0, 2);
                    put(out, b, "e1", "h1", 0, 7);
                    put(out, b, "a1", "a7", 4, 1);
                }
            }
            put(out, -1L, "h2", "h3", 0, 9);
        }
        PolyglotBook book = new PolyglotBook(file);
        // Moves come out by weight, 20, 5 and 1, not in the order they were written.
        assertEquals(Arrays.asList("e2e4", "d2d4", "g1f3"), book.moves(START));
        assertEquals(Arrays.asList(20, 5, 1), book.weights(START));
        // e1h1 (weight 7) and e1a1 (weight 2) are read back as the castling moves e1g1 and e1c1.
        // The promotion value 4 comes back as the suffix q.
        assertEquals(Arrays.asList("e1g1", "e1c1", "a1a7q"), book.moves(CASTLE));
        assertEquals(0, book.moves("8/8/8/8/8/8/8/K6k w - - 0 1").size());
        // A book file that does not exist gives an empty list rather than an exception.
        assertEquals(0, new PolyglotBook(new File(file + ".missing")).moves(START).size());
    }
}
