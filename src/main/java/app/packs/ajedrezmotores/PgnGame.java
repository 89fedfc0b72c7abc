/*
 * Reads PGN text into games. splitGames cuts a whole file into one text per game, listGames turns
 * each text into a one-line summary built from its tags alone, and parse replays one game's move
 * text on a ChessPosition to collect the main line as SAN and UCI moves. Comments and variations
 * are filed under the number of main-line moves already played, so key 0 holds text that comes
 * before the first move. Tag reading, line-end search and text normalisation are shared helpers
 * used by all three entry points.
 */
package app.packs.ajedrezmotores;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One game read from PGN text: tags, main line (SAN and UCI), comments and raw variations,
 * both keyed by the ply they follow (0 = before the first move).
 */
final class PgnGame {
    /**
     * Matches one tag pair with optional spaces around its parts; the value allows
     * backslash-escaped characters, so an escaped quote inside a value does not end it.
     */
    private static final Pattern TAG = Pattern.compile("\\s*\\[\\s*(\\w+)\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*\\]");
    /**
     * The four game-termination markers; parse folds "1/2" and the half-symbol form into "1/2-1/2"
     * before testing a token against this set.
     */
    private static final Set<String> RESULTS = Set.of("1-0", "0-1", "1/2-1/2", "*");

    /**
     * Insertion-ordered, so tags come back in the order the file gave them; a repeated tag name
     * keeps its last value.
     */
    final LinkedHashMap<String, String> tags = new LinkedHashMap<>();
    final List<String> sanMoves = new ArrayList<>();
    final List<String> uciMoves = new ArrayList<>();
    /**
     * Keyed by uciMoves.size() at the moment the comment was read, the same key the main screen
     * uses for its ply numbers.
     */
    final Map<Integer, String> comments = new HashMap<>();
    final Map<Integer, String> variations = new HashMap<>();
    /**
     * Stays START_FEN unless a FEN tag, or the tagless start position passed to parse, replaces
     * it.
     */
    String startFen = ChessPosition.START_FEN;
    String result = "*";

    /** Splits a PGN file into the raw text of each game (tag section plus move text). */
    static List<String> splitGames(String fileText) {
        // Cuts at the first tag line that follows move text, so a game's text is its tag lines
        // plus everything up to the next game's first tag.
        List<String> games = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inComment = false, sawMoves = false;
        for (String line : normalise(fileText).split("\n", -1)) {
            String trimmed = line.trim();
            // A line starting with "[" counts as a tag line only outside a brace comment, so a
            // comment spanning several lines that holds a "[" does not start a new game.
            boolean tagLine = !inComment && trimmed.startsWith("[");
            // Example: "[Event ...]", "1. e4 e5 *", "[Event ...]" gives the first game when the
            // second tag line is reached, because sawMoves was set by the move line.
            if (tagLine && sawMoves) {
                addGame(games, current);
                sawMoves = false;
            }
            // The line is added after the cut, so the new game's text begins with the tag line
            // that started it.
            current.append(line).append('\n');
            // Tag lines and "%" escape lines never count as move text and are not scanned for
            // comment marks.
            if (tagLine || (trimmed.startsWith("%") && !inComment)) continue;
            for (int i = 0; i < line.length(); i++) {
                char ch = line.charAt(i);
                // Any non-space character counts, including text inside comments, so a comment
                // alone after the tags is enough to close the game at the next tag line.
                if (!Character.isWhitespace(ch)) sawMoves = true;
                if (inComment) {
                    // Only the closing brace ends a comment; nested braces are not counted.
                    inComment = ch != '}';
                } else if (ch == '{') {
                    inComment = true;
                } else if (ch == ';') {
                    // A ";" comment runs to the end of the line, so a "{" after it must not open a
                    // brace comment.
                    break;
                }
            }
        }
        // The last game has no following tag line to close it, so it is flushed here.
        addGame(games, current);
        return games;
    }

    /**
     * Blank text, such as empty lines before the first tag line, is dropped; the builder is
     * emptied in every case so the next game starts fresh.
     */
    private static void addGame(List<String> games, StringBuilder text) {
        if (!text.toString().isBlank()) games.add(text.toString());
        text.setLength(0);
    }

    /** One line per game, "n White - Black Result Date", read from the tag sections only. */
    static List<String> listGames(String fileText) {
        // The number is the line's 1-based position among splitGames's games, which
        // PartidasActivity subtracts one from to get the game index back.
        List<String> lines = new ArrayList<>();
        for (String game : splitGames(fileText)) {
            Map<String, String> t = new HashMap<>();
            readTags(game, t);
            // A game with no tags at all still gets a line, for example "4 ? - ? ? ?".
            lines.add((lines.size() + 1) + " " + tag(t, "White") + " - " + tag(t, "Black") + " "
                    + tag(t, "Result") + " " + tag(t, "Date"));
        }
        return lines;
    }

    private static String tag(Map<String, String> t, String name) {
        String value = t.get(name);
        // Missing and blank tags both become "?", so every line keeps its four fields separated by
        // spaces.
        return value == null || value.isBlank() ? "?" : value.trim();
    }

    /** Parses one game; throws IllegalArgumentException naming the first bad main-line move. */
    static PgnGame parse(String gameText) {
        return parse(gameText, ChessPosition.START_FEN);
    }

    /** Parses one game; a text without tags is read from the given start position. */
    static PgnGame parse(String gameText, String taglessStart) {
        // Steps: read tags, pick the start position, then walk the move text once, replaying each
        // main-line move on a ChessPosition so the next SAN token can be resolved.
        PgnGame game = new PgnGame();
        String text = normalise(gameText);
        int pos = readTags(text, game.tags);
        // pos is 0 only when no tag matched at the start; then the caller's start position is
        // used. A text with tags but no FEN tag keeps START_FEN, whatever the caller passed.
        String fen = pos == 0 ? taglessStart : game.tags.get("FEN");
        if (fen != null && !fen.isBlank()) game.startFen = fen.trim();
        ChessPosition position = ChessPosition.fromFen(game.startFen);
        String movetextResult = null;
        int n = text.length();
        // The walk ends at the end of text or at the first result token, so anything after the
        // result is ignored.
        while (pos < n && movetextResult == null) {
            char ch = text.charAt(pos);
            int end;
            // Closing parentheses and braces reached here belong to nothing open and are skipped
            // one character at a time.
            if (Character.isWhitespace(ch) || ch == ')' || ch == '}') {
                pos++;
                continue;
            } else if (ch == '%' && (pos == 0 || text.charAt(pos - 1) == '\n')) {
                pos = lineEnd(text, pos);
                continue;
            } else if (ch == '{') {
                end = text.indexOf('}', pos);
                // An unclosed brace comment runs to the end of the text, which also ends the walk.
                end = end < 0 ? n : end;
                // Line breaks inside a comment, with the spaces around them, become one space so
                // the comment fits the one-line notation.
                game.join(game.comments, text.substring(pos + 1, end).trim().replaceAll("\\s*\n\\s*", " "));
                pos = Math.min(n, end + 1);
                continue;
            } else if (ch == ';') {
                end = lineEnd(text, pos);
                game.join(game.comments, text.substring(pos + 1, end).trim());
                pos = end;
                continue;
            } else if (ch == '(') {
                // A variation is kept as raw text with its parentheses and is never replayed, so
                // moves inside it are not checked.
                end = variationEnd(text, pos);
                game.join(game.variations, text.substring(pos, end));
                pos = end;
                continue;
            }
            end = pos + 1;
            while (end < n && !Character.isWhitespace(text.charAt(end)) && "{}();$".indexOf(text.charAt(end)) < 0) end++;
            String token = text.substring(pos, end);
            pos = end;
            if (token.equals("1/2") || token.equals("\u00bd-\u00bd")) token = "1/2-1/2";
            if (RESULTS.contains(token)) {
                movetextResult = token;
                continue;
            }
            // Strips a leading move number: "12.Nf3" becomes "Nf3", "12...Nf3" becomes "Nf3", and
            // a bare "12." becomes empty and is skipped below.
            token = token.replaceFirst("^\\d+\\.+", "");
            // Skips NAGs, bare numbers, stray dots, standalone annotation marks such as "!?" and
            // the "e.p." suffix.
            if (token.isEmpty() || token.startsWith("$") || token.matches("\\d+|\\.+|[!?]+|e\\.p\\.")) continue;
            // A token sanToUci cannot resolve stops the whole parse; the ply in the message counts
            // the moves already accepted plus one.
            String uci = position.sanToUci(token);
            if (uci == null) {
                throw new IllegalArgumentException("Illegal or unreadable move \"" + token + "\" at ply "
                        + (game.uciMoves.size() + 1));
            }
            // The SAN stored is the position's own rendering of the move, not the token as
            // written.
            game.sanMoves.add(position.toSan(uci));
            game.uciMoves.add(uci);
            // The move is played after toSan, which needs the position before the move.
            position.play(uci);
        }
        String tagResult = game.tags.get("Result");
        // A result in the move text wins; otherwise a Result tag that is one of the four markers;
        // otherwise "*".
        game.result = movetextResult != null ? movetextResult
                : tagResult != null && RESULTS.contains(tagResult.trim()) ? tagResult.trim() : "*";
        return game;
    }

    /** Appends text to the entry for the current ply, joining several with a space. */
    private void join(Map<Integer, String> map, String text) {
        // Empty comments leave no entry, so a "{}" does not create a key.
        if (text.isEmpty()) return;
        // Several texts at one ply are joined with a space: "{a} {b}" before the first move gives
        // entry 0 = "a b".
        map.merge(uciMoves.size(), text, (a, b) -> a + " " + b);
    }

    /** Reads the tag section at the start of text into the map; returns where the move text begins. */
    private static int readTags(String text, Map<String, String> into) {
        // region plus lookingAt anchors each match at pos, so only tags that follow one another
        // from the start are read; the first text that is no tag ends the section.
        Matcher m = TAG.matcher(text);
        int pos = 0;
        while (m.region(pos, text.length()).lookingAt()) {
            // Removes the escaping backslash, so an escaped quote in a value becomes a plain
            // quote.
            into.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
            pos = m.end();
        }
        return pos;
    }

    /** End (exclusive) of the variation opening at pos, skipping comments inside it. */
    private static int variationEnd(String text, int pos) {
        // Counts parentheses so nested variations stay inside the outer one: "(1... e5 (1... c5))
        // 2. Nf3" ends just after the second ")".
        int depth = 0;
        for (int i = pos; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '{') {
                // Parentheses inside a brace comment are skipped; an unclosed brace ends the
                // search with the rest of the text as the variation.
                i = text.indexOf('}', i);
                if (i < 0) break;
            } else if (ch == ';') {
                // Jumps to the newline; the loop's increment then steps past it, so parentheses
                // after ";" on that line are not counted.
                i = lineEnd(text, i);
            } else if (ch == '(') {
                depth++;
            } else if (ch == ')' && --depth == 0) {
                return i + 1;
            }
        }
        // An unclosed variation takes the rest of the text.
        return text.length();
    }

    private static int lineEnd(String text, int pos) {
        int end = text.indexOf('\n', pos);
        // Returns the text length when there is no newline, so callers can always use the result
        // as an exclusive end.
        return end < 0 ? text.length() : end;
    }

    private static String normalise(String text) {
        // null reads as an empty text; a leading byte-order mark is removed so the first tag still
        // matches at position 0, and CRLF and lone CR both become LF so splitting on "\n" sees
        // every line.
        if (text == null) return "";
        if (text.startsWith("\uFEFF")) text = text.substring(1);
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }
}
