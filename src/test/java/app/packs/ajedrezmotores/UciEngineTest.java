/*
 * Tests UciEngine.connect against three engines: a path that does not exist, a shell script that
 * answers uciok but never readyok, and a Stockfish binary. For the search, the test sends the
 * position and depth, sets running, then starts the reader. Bestmove reaches the test through the
 * listener passed to the constructor, and a latch wakes the waiting test. The Stockfish test needs
 * /usr/games/stockfish to exist and fails without it.
 */
package app.packs.ajedrezmotores;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UciEngineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void connectFailsForMissingExecutable() {
        assertFalse(new UciEngine("x", "/no/such/engine", null).connect(16, 1, "", 1000));
    }

    /** An engine that answers uciok but never readyok must fail within the timeout. */
    @Test public void connectTimesOutWithoutReadyok() throws Exception {
        File script = tmp.newFile("mute.sh");
        try (FileWriter w = new FileWriter(script)) {
            // The script answers only the line "uci", so connect waits for readyok until its
            // timeout runs out.
            w.write("#!/bin/sh\nwhile read l; do [ \"$l\" = uci ] && echo uciok; done\n");
        }
        // If the file cannot be made executable, the engine cannot start at all, and the test
        // would no longer check the timeout.
        assertTrue(script.setExecutable(true));
        UciEngine mute = new UciEngine("mute", script.getPath(), null);
        long t0 = System.currentTimeMillis();
        assertFalse(mute.connect(16, 1, "", 1000));
        // With a 1000 ms timeout, three seconds allows for process start-up and thread scheduling.
        assertTrue(System.currentTimeMillis() - t0 < 3000);
        assertFalse(mute.isConnected());
    }

    /** A real engine answers a shallow search with a legal-looking bestmove via the listener. */
    @Test public void stockfishReturnsBestmove() throws Exception {
        String sf = "/usr/games/stockfish";
        // A one-element array lets the listener lambda hand the line back, since a local captured
        // by a lambda must be effectively final.
        String[] best = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        UciEngine e = new UciEngine("sf", sf, (eng, line) -> {
            if (line.startsWith("bestmove")) {
                best[0] = line;
                done.countDown();
            }
        });
        try {
            assertTrue(e.connect(16, 1, "", 10000));
            e.searchDepth("", "e2e4 e7e5", 4);
            e.running = true;
            // Reading starts after the search command and after running is set.
            e.startReading();
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertTrue(best[0], best[0].matches("bestmove [a-h][1-8][a-h][1-8][qrbn]?( .*)?"));
            // The test expects running to be false once bestmove has been handled.
            assertFalse(e.running);
        } finally {
            // Disconnecting in finally ends the engine even when an assertion fails or the latch
            // times out.
            e.disconnect();
        }
        assertFalse(e.isConnected());
    }
}
