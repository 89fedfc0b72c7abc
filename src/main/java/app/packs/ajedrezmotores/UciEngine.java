package app.packs.ajedrezmotores;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A chess engine run as an external process that speaks UCI.
 *
 * <p>{@link #connect} starts the executable (stderr merged into stdout), performs the
 * {@code uci}/{@code uciok} and {@code isready}/{@code readyok} handshake within a deadline and
 * sets Hash, Threads and SyzygyPath when the engine advertises them. Searches are then sent with
 * the {@code search...}/{@link #startAnalysis} methods, and one reader thread
 * ({@link #startReading}) hands every output line to the {@link Listener} while {@link #running}
 * is true; the {@code bestmove} line is handed on too and then clears {@code running}.
 *
 * <p>Output still pending from a search abandoned by {@link #release} (its late info lines and its
 * {@code bestmove}) is dropped, so it can never be taken for the answer to a later search.
 * Writes are synchronized; the listener is called on the reader thread.
 */
final class UciEngine {

    /** Receives engine output on the reader thread. */
    interface Listener {
        void onEngineLine(UciEngine engine, String line);
    }

    /** True while a search's output should be handed to the listener. */
    volatile boolean running;
    /** The name the app shows for this engine. */
    final String name;
    /** Path of the engine executable. */
    final String path;
    /** The engine's "id name" value, or "" until {@link #connect} has read it. */
    volatile String idName = "";

    private final Listener listener;
    private final Object writeLock = new Object();
    private final Object stateLock = new Object();
    private Process process;
    private Writer writer;
    private BufferedReader reader;
    private Thread readerThread;
    private int pendingSearches; // "go" sent, bestmove not read yet
    private int staleSearches;   // oldest pending searches abandoned by release()

    UciEngine(String name, String path, Listener listener) {
        this.name = name;
        this.path = path;
        this.listener = listener;
    }

    /**
     * Starts the engine and completes the UCI handshake. Returns false, leaving the engine
     * disconnected, if the executable is missing or not executable, the process dies, or uciok and
     * readyok do not both arrive within timeoutMs.
     */
    boolean connect(int hashMb, int threads, String syzygyPath, long timeoutMs) {
        disconnect();
        File exe = new File(path);
        if (!exe.isFile() || !exe.canExecute()) return false;
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        try {
            Process p = new ProcessBuilder(path).redirectErrorStream(true).start();
            synchronized (writeLock) {
                process = p;
                writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream(), "UTF-8"));
                reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            }
            // Handshake reader: stops right after readyok so that later output stays for startReading.
            BufferedReader r = reader;
            Thread hs = new Thread(() -> {
                try {
                    String line;
                    while ((line = r.readLine()) != null) {
                        lines.add(line);
                        if (line.trim().equals("readyok")) return;
                    }
                } catch (IOException ignored) {
                }
                lines.add("\u0000EOF");
            }, "uci-handshake-" + name);
            hs.setDaemon(true);
            hs.start();
            long deadline = System.currentTimeMillis() + timeoutMs;
            Set<String> options = new HashSet<>();
            send("uci");
            String line;
            while (!(line = next(lines, deadline)).equals("uciok")) {
                if (line.startsWith("id name ")) idName = line.substring(8).trim();
                int t = line.indexOf(" type ");
                if (line.startsWith("option name ") && t > 12) options.add(line.substring(12, t).trim().toLowerCase());
            }
            if (options.contains("hash")) send("setoption name Hash value " + hashMb);
            if (options.contains("threads")) send("setoption name Threads value " + threads);
            if (syzygyPath != null && !syzygyPath.isEmpty() && options.contains("syzygypath")) {
                send("setoption name SyzygyPath value " + syzygyPath);
            }
            send("isready");
            while (!next(lines, deadline).equals("readyok")) { /* skip */ }
            return true;
        } catch (IOException | InterruptedException e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            disconnect();
            return false;
        }
    }

    /** Next handshake line (trimmed); throws IOException on EOF, death or deadline. */
    private static String next(BlockingQueue<String> lines, long deadline) throws IOException, InterruptedException {
        String line = lines.poll(Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        if (line == null) throw new IOException("UCI handshake timed out");
        if (line.equals("\u0000EOF")) throw new IOException("engine output ended");
        return line.trim();
    }

    boolean isConnected() {
        Process p = process;
        return p != null && p.isAlive();
    }

    /** Writes one command line; ignored when not connected. */
    void send(String command) {
        synchronized (writeLock) {
            if (writer == null || !isConnected()) return;
            try {
                writer.write(command + "\n");
                writer.flush();
            } catch (IOException ignored) {
                // The engine died; the reader sees EOF.
            }
        }
    }

    private void go(String position, String go) {
        synchronized (stateLock) {
            pendingSearches++;
            running = true;
        }
        send(position);
        send(go);
    }

    private static String position(String startFen, String moves) {
        String s = startFen == null || startFen.isEmpty() ? "position startpos" : "position fen " + startFen;
        return moves == null || moves.trim().isEmpty() ? s : s + " moves " + moves.trim();
    }

    void searchDepth(String startFen, String moves, int depth) {
        go(position(startFen, moves), "go depth " + depth);
    }

    void searchMoveTime(String startFen, String moves, int millis) {
        go(position(startFen, moves), "go movetime " + millis);
    }

    void searchWithClock(String startFen, String moves, long wtime, long btime, long winc, long binc) {
        go(position(startFen, moves), "go wtime " + wtime + " btime " + btime + " winc " + winc + " binc " + binc);
    }

    void searchFen(String fen) {
        go("position fen " + fen, "go depth 10");
    }

    void startAnalysis(String fen) {
        go("position fen " + fen, "go infinite");
    }

    /** Abandons any search: its remaining output, bestmove included, will be dropped. */
    void release() {
        boolean stop;
        synchronized (stateLock) {
            stop = running || pendingSearches > 0;
            staleSearches = pendingSearches;
            running = false;
        }
        if (stop) send("stop");
    }

    /** Starts the single output-reader thread unless it is already alive. */
    synchronized void startReading() {
        BufferedReader r = reader;
        if (r == null || (readerThread != null && readerThread.isAlive())) return;
        readerThread = new Thread(() -> readLoop(r), "uci-reader-" + name);
        readerThread.setDaemon(true);
        readerThread.start();
    }

    private void readLoop(BufferedReader r) {
        try {
            String line;
            while ((line = r.readLine()) != null) {
                boolean best = line.startsWith("bestmove");
                boolean hand;
                synchronized (stateLock) {
                    hand = running && staleSearches == 0;
                    if (best && pendingSearches > 0) pendingSearches--;
                    if (best && staleSearches > 0) staleSearches--;
                    if (hand && best) running = false; // before the callback, which may start a search
                }
                if (hand && listener != null) listener.onEngineLine(this, line);
            }
        } catch (IOException ignored) {
            // Stream closed by disconnect().
        }
        running = false;
    }

    /** Sends quit, closes the streams and ends the process and reader; safe to call twice. */
    void disconnect() {
        Process p;
        Thread t;
        synchronized (this) {
            t = readerThread;
            readerThread = null;
        }
        running = false;
        send("quit");
        synchronized (writeLock) {
            p = process;
            process = null;
            try {
                if (writer != null) writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
        synchronized (stateLock) {
            pendingSearches = 0;
            staleSearches = 0;
        }
        if (p == null) return;
        try {
            if (!p.waitFor(300, TimeUnit.MILLISECONDS)) p.destroy();
            if (!p.waitFor(300, TimeUnit.MILLISECONDS)) p.destroyForcibly().waitFor(300, TimeUnit.MILLISECONDS);
            if (t != null) t.join(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            p.getInputStream().close();
        } catch (IOException ignored) {
        }
        reader = null;
    }
}
