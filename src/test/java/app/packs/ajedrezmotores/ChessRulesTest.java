/*
 * Checks ChessPosition's move generation, FEN output and SAN conversion, and PgnGame's splitting
 * and parsing, against fixed positions. Positions come from fromFen. Moves are UCI strings played
 * in place with play. toSan and sanToUci convert between the two notations for the side to move.
 * Each assert pins one rule or edge case: castling rights, en passant, promotion, disambiguation
 * or malformed input.
 */
package app.packs.ajedrezmotores;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

public class ChessRulesTest {
    private static ChessPosition pos(String fen) {
        return ChessPosition.fromFen(fen);
    }

    /**
     * Counts leaf positions by depth-first recursion. Each move is played on a copy, so the parent
     * is unchanged for its next sibling. Depth 0 counts 1; depth 1 counts the legal moves.
     */
    private static long perft(ChessPosition p, int depth) {
        if (depth == 0) return 1;
        long n = 0;
        for (String m : p.legalMoves()) {
            ChessPosition c = p.copy();
            c.play(m);
            n += perft(c, depth - 1);
        }
        return n;
    }

    @Test
    public void perftKiwipete() {
        // Kiwipete is a standard perft position. Its depth-2 count of 2039 covers castling, en
        // passant, captures and pins together.
        assertEquals(2039, perft(pos("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq -"), 2));
    }

    @Test
    public void castlingRulesAndRights() {
        ChessPosition p = pos("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
        p.play("a1a8"); // rook captures rook: both queen-side rights go
        assertEquals("Kk", p.castling);
        p.play("e8e7");
        p.play("e1g1");
        // The capture reset the half-move clock to 0, and the king move and castling raise it to
        // 2. The full-move number reaches 2 once Black has moved. Both kings have moved, so no
        // rights remain, and castling puts the h1 rook on f1.
        assertEquals("R6r/4k3/8/8/8/8/8/5RK1 b - - 2 2", p.toFen());
        assertFalse(pos("4kr2/8/8/8/8/8/8/R3K2R w KQ - 0 1").isLegal("e1g1")); // through check
        // The f8 rook covers only the king side, so queen-side castling stays legal.
        assertTrue(pos("4kr2/8/8/8/8/8/8/R3K2R w KQ - 0 1").isLegal("e1c1"));
        assertFalse(pos("4k1r1/8/8/8/8/8/8/R3K2R w KQ - 0 1").isLegal("e1g1")); // into check
        assertFalse(pos("4r1k1/8/8/8/8/8/8/R3K2R w KQ - 0 1").isLegal("e1c1")); // out of check
        assertEquals("O-O-O", pos("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1").toSan("e1c1"));
    }

    @Test
    public void enPassant() {
        ChessPosition p = pos(ChessPosition.START_FEN);
        p.play("e2e4");
        // The en-passant square e3 is written although no black pawn can capture, so FEN after any
        // double push carries it.
        assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1", p.toFen());
        p = pos("4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 2");
        assertEquals("exd6", p.toSan("e5d6"));
        // A trailing "e.p." glued to the move is accepted.
        assertEquals("e5d6", p.sanToUci("exd6e.p."));
        p.play("e5d6");
        assertEquals("4k3/8/3P4/8/8/8/8/4K3 b - - 0 2", p.toFen());
        assertFalse(pos("8/8/8/K2pP2r/8/8/8/7k w - d6 0 1").isLegal("e5d6")); // discovered check
    }

    @Test
    public void promotion() {
        ChessPosition p = pos("7k/P7/8/8/8/8/8/K7 w - - 0 1");
        assertTrue(p.legalMoves().containsAll(List.of("a7a8q", "a7a8r", "a7a8b", "a7a8n")));
        // The new queen checks the h8 king along the empty eighth rank, hence the "+".
        assertEquals("a8=Q+", p.toSan("a7a8q"));
        assertEquals("a7a8n", p.sanToUci("a8N"));
        // A pawn move to the last rank with no promotion piece is refused with null rather than
        // made a queen.
        assertNull(p.sanToUci("a8"));
        p.play("a7a8r");
        assertEquals("R6k/8/8/8/8/8/8/K7 b - - 0 1", p.toFen());
    }

    @Test
    public void mateAndStalemate() {
        ChessPosition p = pos(ChessPosition.START_FEN);
        for (String m : new String[] {"f2f3", "e7e5", "g2g4"}) p.play(m);
        // In fool's mate the SAN gets "#" because the reply leaves Black in check with no legal
        // move.
        assertEquals("Qh4#", p.toSan("d8h4"));
        p.play("d8h4");
        assertTrue(p.isCheckmate() && p.inCheck() && !p.isStalemate());
        ChessPosition s = pos("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1");
        // The h8 king has no move and is not in check, so this is stalemate only.
        assertTrue(s.isStalemate() && !s.isCheckmate());
        assertTrue(pos("4k3/8/8/8/8/8/4r3/4K3 w - - 0 1").inCheck());
        assertThrows(IllegalArgumentException.class, () -> pos("4k3/8/8/4R3/8/8/8/4K3 w - - 0 1")); // side not to move in check
    }

    @Test
    public void sanDisambiguationAndParsing() {
        ChessPosition p = pos("4k3/8/8/8/8/5N2/8/1N2K3 w - - 0 1");
        // Two knights reach d2, so the file tells them apart. For the rooks on a5 and a1, which
        // share a file, the rank is used.
        assertEquals("Nbd2", p.toSan("b1d2"));
        assertEquals("R5a3", pos("4k3/8/8/R7/8/8/8/R3K3 w - - 0 1").toSan("a5a3"));
        ChessPosition q = pos("4k3/8/8/8/8/Q7/8/Q1Q1K3 w - - 0 1");
        // The a3 queen shares a1's file and the c1 queen shares its rank, so both file and rank
        // are needed.
        assertEquals("Qa1b2", q.toSan("a1b2"));
        assertNull(p.sanToUci("Nd2")); // ambiguous
        // Annotation marks such as "!?" are dropped, and the file letter resolves the ambiguity
        // that made "Nd2" null.
        assertEquals("f3d2", p.sanToUci("Nfd2!?"));
        // Castling written with zeros and a check sign parses, and a pawn capture without "x" is
        // accepted; a king move with a trailing "x" is refused.
        assertEquals("e1g1", pos("4k3/8/8/8/8/8/8/4K2R w K - 0 1").sanToUci("0-0+"));
        assertEquals("d4e5", pos("4k3/8/8/4p3/3P4/8/8/4K3 w - - 0 1").sanToUci("de5"));
        assertNull(p.sanToUci("Ke3x"));
    }

    @Test
    public void pgnGame() {
        // One input holds a byte-order mark, escaped quotes in a tag, CRLF line ends, a multi-line
        // brace comment containing "1-0", a semicolon comment, a NAG, nested variations with ")"
        // inside a brace comment, and a second game.
        String pgn = "\uFEFF[Event \"Say \\\"hi\\\"\"]\r\n[White \"A\"]\r\n[Result \"1-0\"]\r\n\r\n"
                + "{start} 1. e4 $1 e5 {a (b) 1-0\r\n c} ; eol\r\n2.Nf3 (2. f4 (2. d4 {)} ) exf4) 2... Nc6!? 1-0\r\n\r\n"
                + "[White \"B\"]\r\n[Black \"C\"]\r\n\r\n1. e4 *\r\n";
        List<String> games = PgnGame.splitGames(pgn);
        assertEquals(2, games.size());
        // Missing tags are listed as "?".
        assertEquals(List.of("1 A - ? 1-0 ?", "2 B - C ? ?"), PgnGame.listGames(pgn));
        PgnGame g = PgnGame.parse(games.get(0));
        assertEquals("Say \"hi\"", g.tags.get("Event"));
        assertEquals(List.of("e4", "e5", "Nf3", "Nc6"), g.sanMoves);
        assertEquals("g1f3", g.uciMoves.get(2));
        assertEquals("start", g.comments.get(0));
        // Comments are keyed by ply: 0 before the first move, 2 after e5. The brace and semicolon
        // comments after one move are joined with single spaces, the line break becomes a space,
        // and the "1-0" inside is not taken as the result.
        assertEquals("a (b) 1-0 c eol", g.comments.get(2));
        // The variation after Nf3 is kept as raw text at ply 3, brackets and inner braces
        // included.
        assertEquals("(2. f4 (2. d4 {)} ) exf4)", g.variations.get(3));
        assertEquals("1-0", g.result);
        assertEquals("*", PgnGame.parse(games.get(1)).result);
        // Numbering follows the FEN, so "2." and the "e.p." suffix are accepted.
        PgnGame fen = PgnGame.parse("[SetUp \"1\"]\n[FEN \"4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 2\"]\n\n2. exd6 e.p.");
        assertEquals(List.of("e5d6"), fen.uciMoves);
        assertTrue(PgnGame.splitGames(" \r\n").isEmpty());
        try {
            // An illegal move makes parse throw IllegalArgumentException with the move in its
            // message.
            PgnGame.parse("1. e4 e5 2. Ke3");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("Ke3"));
        }
    }
}
