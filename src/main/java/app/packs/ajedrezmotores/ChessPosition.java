/*
 * Holds a chess position and implements the rules the app needs. fromFen validates and builds a
 * position, and toFen writes it back. Moves are produced in two stages: pseudoMoves lists piece
 * moves without regard to check, then legalMoves plays each one on a copy through apply and drops
 * those that leave the mover's king attacked. play, toSan and sanToUci all start from legalMoves,
 * so only apply acts on a move without checking it.
 */
package app.packs.ajedrezmotores;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A chess position with FEN input/output, legal move generation and SAN conversion.
 * Row 0 of {@link #board} is rank 8, column 0 is file a; "v" marks an empty square.
 * Moves are UCI strings ("e2e4", "e1g1" for castling, "e7e8q" for promotion).
 */
final class ChessPosition {
    static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    /**
     * Offsets are {row delta, column delta}. The same tables drive both move generation and attack
     * detection.
     */
    private static final int[][] KNIGHT = {{1, 2}, {2, 1}, {-1, 2}, {-2, 1}, {1, -2}, {2, -1}, {-1, -2}, {-2, -1}};
    private static final int[][] ROOK = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private static final int[][] BISHOP = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    private static final int[][] KING = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    /**
     * Groups: 1 piece letter (empty for a pawn), 2 and 3 optional origin file and rank, 4 target
     * square, 5 promotion letter.
     */
    private static final Pattern SAN = Pattern.compile("([KQRBNP]?)([a-h]?)([1-8]?)([a-h][1-8])=?([QRBNqrbn]?)");

    final String[][] board = new String[8][8];
    String side = "w";
    String castling = "-";
    String enPassant = "-";
    int halfmove;
    int fullmove = 1;

    /** Parses a FEN; the halfmove and fullmove fields are optional. The side not to move is never in check. */
    static ChessPosition fromFen(String fen) {
        // A null FEN becomes an empty array, so it fails the field-count check rather than
        // throwing NullPointerException.
        String[] f = fen == null ? new String[0] : fen.trim().split("\\s+");
        if (f.length < 4 || f.length > 6) throw badFen(fen);
        ChessPosition p = new ChessPosition();
        // The -1 limit keeps empty trailing parts, so an empty rank stays in the array and then
        // fails the c != 8 check.
        String[] ranks = f[0].split("/", -1);
        if (ranks.length != 8) throw badFen(fen);
        int whiteKings = 0, blackKings = 0;
        for (int r = 0; r < 8; r++) {
            int c = 0;
            for (char ch : ranks[r].toCharArray()) {
                // A digit 1-8 stands for that many empty squares; any other character must be a
                // piece letter.
                int empty = ch >= '1' && ch <= '8' ? ch - '0' : 0;
                if (empty == 0 && "KQRBNPkqrbnp".indexOf(ch) < 0) throw badFen(fen);
                // Overflow past the eighth column is caught before writing, so the array index
                // never goes out of range.
                if (c + Math.max(empty, 1) > 8) throw badFen(fen);
                if ((ch == 'P' || ch == 'p') && (r == 0 || r == 7)) throw badFen(fen);
                if (ch == 'K') whiteKings++;
                if (ch == 'k') blackKings++;
                if (empty == 0) p.board[r][c++] = String.valueOf(ch);
                for (; empty > 0; empty--) p.board[r][c++] = "v";
            }
            if (c != 8) throw badFen(fen);
        }
        if (whiteKings != 1 || blackKings != 1 || !f[1].matches("[wb]")
                || !f[2].matches("-|[KQkq]{1,4}") || !f[3].matches("-|[a-h][36]")) throw badFen(fen);
        p.side = f[1];
        StringBuilder rights = new StringBuilder();
        // Rights are rebuilt in KQkq order and duplicates collapse: "qKK" becomes "Kq".
        for (char ch : "KQkq".toCharArray()) if (f[2].indexOf(ch) >= 0) rights.append(ch);
        p.castling = rights.length() == 0 ? "-" : rights.toString();
        p.enPassant = f[3];
        try {
            p.halfmove = f.length > 4 ? Integer.parseInt(f[4]) : 0;
            p.fullmove = f.length > 5 ? Integer.parseInt(f[5]) : 1;
        } catch (NumberFormatException e) {
            throw badFen(fen);
        }
        // Negative counters are rejected, and so is a position where the side that just moved has
        // left its king attacked.
        if (p.halfmove < 0 || p.fullmove < 1 || p.kingAttacked(p.side.equals("b"))) throw badFen(fen);
        return p;
    }

    private static IllegalArgumentException badFen(String fen) {
        return new IllegalArgumentException("Malformed FEN: " + fen);
    }

    String toFen() {
        StringBuilder sb = new StringBuilder();
        // Runs of "v" become digits, so a rank of eight empty squares writes "8".
        for (int r = 0; r < 8; r++) {
            int empty = 0;
            for (int c = 0; c < 8; c++) {
                if (board[r][c].equals("v")) {
                    empty++;
                    continue;
                }
                if (empty > 0) sb.append(empty);
                empty = 0;
                sb.append(board[r][c]);
            }
            if (empty > 0) sb.append(empty);
            if (r < 7) sb.append('/');
        }
        return sb + " " + side + " " + castling + " " + enPassant + " " + halfmove + " " + fullmove;
    }

    ChessPosition copy() {
        ChessPosition p = new ChessPosition();
        // Each row is copied, so later changes to the copy never touch this board.
        for (int r = 0; r < 8; r++) System.arraycopy(board[r], 0, p.board[r], 0, 8);
        p.side = side;
        p.castling = castling;
        p.enPassant = enPassant;
        p.halfmove = halfmove;
        p.fullmove = fullmove;
        return p;
    }

    static String squareName(int row, int column) {
        // Row 0, column 0 is "a8"; row 7, column 4 is "e1".
        return "" + (char) ('a' + column) + (char) ('8' - row);
    }

    List<String> legalMoves() {
        boolean white = side.equals("w");
        List<String> legal = new ArrayList<>();
        for (String m : pseudoMoves(white)) {
            ChessPosition next = copy();
            next.apply(m);
            // This filter also rejects castling onto an attacked square, which castlingMoves
            // leaves to it.
            if (!next.kingAttacked(white)) legal.add(m);
        }
        return legal;
    }

    boolean isLegal(String uci) {
        return uci != null && legalMoves().contains(uci);
    }

    /** Plays a legal move; throws IllegalArgumentException for an illegal one. */
    void play(String uci) {
        if (!isLegal(uci)) throw new IllegalArgumentException("Illegal move: " + uci);
        apply(uci);
    }

    boolean inCheck() {
        return kingAttacked(side.equals("w"));
    }

    boolean isCheckmate() {
        return inCheck() && legalMoves().isEmpty();
    }

    boolean isStalemate() {
        return !inCheck() && legalMoves().isEmpty();
    }

    /** SAN for a legal move, e.g. "Nbd7", "exd6", "e8=Q+", "O-O#". */
    String toSan(String uci) {
        List<String> legal = legalMoves();
        if (!legal.contains(uci)) throw new IllegalArgumentException("Illegal move: " + uci);
        // Squares are decoded to array indices: "g1f3" gives from row 7, column 6 and to row 5,
        // column 5.
        int fc = uci.charAt(0) - 'a', fr = '8' - uci.charAt(1), tc = uci.charAt(2) - 'a', tr = '8' - uci.charAt(3);
        char piece = Character.toUpperCase(board[fr][fc].charAt(0));
        // A pawn that changes file is a capture even onto an empty square, which covers en
        // passant.
        boolean capture = !board[tr][tc].equals("v") || (piece == 'P' && fc != tc);
        StringBuilder sb = new StringBuilder();
        // A king moving two files is castling, and tc > fc means the h-side.
        if (piece == 'K' && Math.abs(tc - fc) == 2) {
            sb.append(tc > fc ? "O-O" : "O-O-O");
        } else if (piece == 'P') {
            if (capture) sb.append(uci.charAt(0)).append('x');
            sb.append(uci, 2, 4);
            if (uci.length() > 4) sb.append('=').append(Character.toUpperCase(uci.charAt(4)));
        } else {
            sb.append(piece);
            boolean ambiguous = false, sameFile = false, sameRank = false;
            for (String m : legal) {
                // Candidates are other legal moves to the same target from a different square.
                // Promotion variants of this move share its origin, so they are skipped.
                if (m.startsWith(uci.substring(0, 2)) || !m.startsWith(uci.substring(2, 4), 2)) continue;
                if (Character.toUpperCase(board['8' - m.charAt(1)][m.charAt(0) - 'a'].charAt(0)) != piece) continue;
                ambiguous = true;
                sameFile |= m.charAt(0) == uci.charAt(0);
                sameRank |= m.charAt(1) == uci.charAt(1);
            }
            // The file is used first, then the rank, then both. Knights on b8 and f6 that both
            // reach d7 give "Nbd7"; rooks on a1 and a5 that both reach a3 give "R1a3".
            if (ambiguous && !sameFile) sb.append(uci.charAt(0));
            else if (ambiguous && !sameRank) sb.append(uci.charAt(1));
            else if (ambiguous) sb.append(uci, 0, 2);
            if (capture) sb.append('x');
            sb.append(uci, 2, 4);
        }
        // The check and mate suffixes come from playing the move on a copy and testing the reply
        // position.
        ChessPosition next = copy();
        next.apply(uci);
        if (next.inCheck()) sb.append(next.legalMoves().isEmpty() ? '#' : '+');
        return sb.toString();
    }

    /**
     * UCI for a SAN move, or null if it is not a unique legal move. Tolerates check/annotation
     * suffixes, "0-0", "e8Q", a missing "x", "e.p." and over-specified origins ("Ng1f3").
     */
    String sanToUci(String san) {
        if (san == null) return null;
        // "0-0+" becomes "O-O" and "exd6e.p." becomes "exd6". Replacing every '0' is harmless
        // because squares use only the digits 1-8.
        String s = san.replaceAll("\\s", "").replaceAll("(e\\.p\\.|[+#!?])+$", "").replace('0', 'O');
        List<String> legal = legalMoves();
        if (s.equals("O-O") || s.equals("O-O-O")) {
            for (String m : legal) {
                int fc = m.charAt(0) - 'a', tc = m.charAt(2) - 'a';
                // A three-character s is the kingside form, and the king's move direction must
                // agree with it.
                if (Character.toUpperCase(pieceAt(m, 0)) == 'K' && Math.abs(tc - fc) == 2 && (tc > fc) == (s.length() == 3)) return m;
            }
            return null;
        }
        // Capture and dash signs are dropped, so "Nxf3", "N-f3" and "Nf3" match alike.
        Matcher sm = SAN.matcher(s.replaceAll("[x:-]", ""));
        if (!sm.matches()) return null;
        // Piece letters are uppercase only, so a lowercase first letter is a file and the move
        // counts as a pawn move.
        char piece = sm.group(1).isEmpty() ? 'P' : sm.group(1).charAt(0);
        String found = null;
        for (String m : legal) {
            // m.substring(4) is empty unless the move is a promotion. So a plain SAN matches only
            // non-promotion moves, and "e8=Q" matches only the queen promotion.
            if (Character.toUpperCase(pieceAt(m, 0)) != piece || !m.startsWith(sm.group(4), 2)
                    || !m.substring(4).equals(sm.group(5).toLowerCase())
                    || (!sm.group(2).isEmpty() && m.charAt(0) != sm.group(2).charAt(0))
                    || (!sm.group(3).isEmpty() && m.charAt(1) != sm.group(3).charAt(0))) continue;
            // A second match means the SAN is ambiguous, which is reported as null.
            if (found != null) return null;
            found = m;
        }
        return found;
    }

    private char pieceAt(String uci, int index) {
        // With index 0 this reads the piece on the move's origin square.
        return board['8' - uci.charAt(index + 1)][uci.charAt(index) - 'a'].charAt(0);
    }

    /** Makes a move without checking legality. */
    private void apply(String uci) {
        int fc = uci.charAt(0) - 'a', fr = '8' - uci.charAt(1), tc = uci.charAt(2) - 'a', tr = '8' - uci.charAt(3);
        String piece = board[fr][fc];
        boolean white = Character.isUpperCase(piece.charAt(0));
        char kind = Character.toUpperCase(piece.charAt(0));
        boolean capture = !board[tr][tc].equals("v");
        // A pawn moving diagonally onto an empty square captures en passant. The captured pawn
        // stands beside the origin, on row fr.
        if (kind == 'P' && fc != tc && !capture) board[fr][tc] = "v"; // en passant
        if (kind == 'K' && Math.abs(tc - fc) == 2) {
            // The rook moves from its corner to the square the king crossed: e1g1 moves h1 to f1.
            int rookFrom = tc > fc ? 7 : 0, rookTo = tc > fc ? 5 : 3;
            board[fr][rookTo] = board[fr][rookFrom];
            board[fr][rookFrom] = "v";
        }
        String promo = uci.length() > 4 ? uci.substring(4, 5) : null;
        // The promotion letter takes the mover's case, so a white "e7e8q" puts "Q".
        board[tr][tc] = promo == null ? piece : white ? promo.toUpperCase() : promo.toLowerCase();
        board[fr][fc] = "v";
        if (kind == 'K') dropRights(white ? "KQ" : "kq");
        // A move from or to a corner clears that corner's right, so rook moves and captures of a
        // rook both remove it.
        for (String sq : new String[] {uci.substring(0, 2), uci.substring(2, 4)}) {
            if (sq.equals("h1")) dropRights("K");
            if (sq.equals("a1")) dropRights("Q");
            if (sq.equals("h8")) dropRights("k");
            if (sq.equals("a8")) dropRights("q");
        }
        // A double push records the square passed over: e2e4 gives "e3".
        enPassant = kind == 'P' && Math.abs(tr - fr) == 2 ? squareName((fr + tr) / 2, fc) : "-";
        // The counter resets on any pawn move or capture and otherwise grows by one.
        halfmove = kind == 'P' || capture ? 0 : halfmove + 1;
        // fullmove grows only after black's move.
        if (!white) fullmove++;
        side = white ? "b" : "w";
    }

    private void dropRights(String rights) {
        for (char ch : rights.toCharArray()) castling = castling.replace(String.valueOf(ch), "");
        // "-" stands for no rights left, as FEN requires.
        if (castling.isEmpty()) castling = "-";
    }

    private boolean isEmpty(int r, int c) {
        return board[r][c].equals("v");
    }

    private boolean isEnemy(int r, int c, boolean white) {
        return !isEmpty(r, c) && Character.isUpperCase(board[r][c].charAt(0)) != white;
    }

    private static boolean onBoard(int r, int c) {
        return r >= 0 && r < 8 && c >= 0 && c < 8;
    }

    /**
     * When the king is not on the board, the result is false.
     */
    private boolean kingAttacked(boolean white) {
        String king = white ? "K" : "k";
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                if (board[r][c].equals(king)) return isAttacked(r, c, !white);
        return false;
    }

    /** Whether the square is attacked by a piece of the given colour. */
    private boolean isAttacked(int r, int c, boolean byWhite) {
        // An attacking pawn sits one row behind the square in its own direction: for square row 5,
        // white pawns are looked for on row 5 + 1 = 6.
        int pr = byWhite ? r + 1 : r - 1;
        for (int dc = -1; dc <= 1; dc += 2)
            if (onBoard(pr, c + dc) && board[pr][c + dc].equals(byWhite ? "P" : "p")) return true;
        if (attackedBySteps(r, c, KNIGHT, byWhite ? "N" : "n") || attackedBySteps(r, c, KING, byWhite ? "K" : "k")) return true;
        return attackedBySlides(r, c, ROOK, byWhite ? "RQ" : "rq") || attackedBySlides(r, c, BISHOP, byWhite ? "BQ" : "bq");
    }

    private boolean attackedBySteps(int r, int c, int[][] steps, String piece) {
        for (int[] d : steps) if (onBoard(r + d[0], c + d[1]) && board[r + d[0]][c + d[1]].equals(piece)) return true;
        return false;
    }

    private boolean attackedBySlides(int r, int c, int[][] dirs, String pieces) {
        for (int[] d : dirs) {
            int rr = r + d[0], cc = c + d[1];
            // Each ray slides to the first occupied square, because only that piece can attack
            // along the line.
            while (onBoard(rr, cc) && isEmpty(rr, cc)) {
                rr += d[0];
                cc += d[1];
            }
            if (onBoard(rr, cc) && pieces.contains(board[rr][cc])) return true;
        }
        return false;
    }

    private List<String> pseudoMoves(boolean white) {
        List<String> moves = new ArrayList<>();
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                if (isEmpty(r, c) || Character.isUpperCase(board[r][c].charAt(0)) != white) continue;
                switch (Character.toUpperCase(board[r][c].charAt(0))) {
                    case 'P' -> pawnMoves(moves, r, c, white);
                    case 'N' -> stepMoves(moves, r, c, KNIGHT, white);
                    case 'B' -> slideMoves(moves, r, c, BISHOP, white);
                    case 'R' -> slideMoves(moves, r, c, ROOK, white);
                    case 'Q' -> {
                        slideMoves(moves, r, c, BISHOP, white);
                        slideMoves(moves, r, c, ROOK, white);
                    }
                    // default covers the king, the only letter left.
                    default -> {
                        stepMoves(moves, r, c, KING, white);
                        castlingMoves(moves, r, c, white);
                    }
                }
            }
        }
        return moves;
    }

    private void pawnMoves(List<String> moves, int r, int c, boolean white) {
        int d = white ? -1 : 1;
        String from = squareName(r, c);
        List<String> targets = new ArrayList<>();
        // Relies on pawns never standing on rows 0 or 7, which fromFen rejects and promotion
        // prevents.
        if (isEmpty(r + d, c)) {
            targets.add(squareName(r + d, c));
            // A double push is allowed only from the starting row and only when both squares ahead
            // are empty.
            if (r == (white ? 6 : 1) && isEmpty(r + 2 * d, c)) targets.add(squareName(r + 2 * d, c));
        }
        for (int dc = -1; dc <= 1; dc += 2) {
            int tc = c + dc;
            if (!onBoard(r, tc)) continue;
            // En passant needs the target to equal the recorded square and be empty, with an enemy
            // pawn beside the moving pawn.
            boolean enPassantCapture = squareName(r + d, tc).equals(enPassant) && isEmpty(r + d, tc)
                    && board[r][tc].equals(white ? "p" : "P");
            if (isEnemy(r + d, tc, white) || enPassantCapture) targets.add(squareName(r + d, tc));
        }
        for (String to : targets) {
            // Reaching row 0 or 7 yields four moves, one per promotion piece.
            if (r + d == 0 || r + d == 7) {
                for (String promo : new String[] {"q", "r", "b", "n"}) moves.add(from + to + promo);
            } else {
                moves.add(from + to);
            }
        }
    }

    private void stepMoves(List<String> moves, int r, int c, int[][] steps, boolean white) {
        for (int[] d : steps) {
            int rr = r + d[0], cc = c + d[1];
            if (onBoard(rr, cc) && (isEmpty(rr, cc) || isEnemy(rr, cc, white))) moves.add(squareName(r, c) + squareName(rr, cc));
        }
    }

    private void slideMoves(List<String> moves, int r, int c, int[][] dirs, boolean white) {
        for (int[] d : dirs) {
            for (int rr = r + d[0], cc = c + d[1]; onBoard(rr, cc); rr += d[0], cc += d[1]) {
                if (isEmpty(rr, cc) || isEnemy(rr, cc, white)) moves.add(squareName(r, c) + squareName(rr, cc));
                // A capture ends the ray after being added, and an own piece ends it without one.
                if (!isEmpty(rr, cc)) break;
            }
        }
    }

    /** Castling; the king may not leave, cross or (checked by the legality filter) land on an attacked square. */
    private void castlingMoves(List<String> moves, int r, int c, boolean white) {
        int home = white ? 7 : 0;
        String rook = white ? "R" : "r";
        // The king must be on its e-file home square and not in check.
        if (r != home || c != 4 || isAttacked(home, 4, !white)) return;
        if (castling.indexOf(white ? 'K' : 'k') >= 0 && board[home][7].equals(rook)
                && isEmpty(home, 5) && isEmpty(home, 6) && !isAttacked(home, 5, !white)) {
            moves.add(squareName(home, 4) + squareName(home, 6));
        }
        if (castling.indexOf(white ? 'Q' : 'q') >= 0 && board[home][0].equals(rook)
                && isEmpty(home, 3) && isEmpty(home, 2) && isEmpty(home, 1) && !isAttacked(home, 3, !white)) {
            moves.add(squareName(home, 4) + squareName(home, 2));
        }
    }
}
