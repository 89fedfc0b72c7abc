/*
 * Runs the main screen of a chess app: it holds the current game as lists of positions, moves,
 * comments and variations indexed by ply, draws it on a BoardView and a notation TextView, and
 * drives UCI engines, a clock, an opening book and an engine-against-engine match. Moves enter
 * through commitMove, whether from touches (touchSquare), from parsed PGN (loadGame) or from
 * engine output (engineLine to engineMoveFound), and goToPly then refreshes the board, the
 * notation and the PGN text built by buildGameText. Many helpers are static and take the activity
 * as a parameter so that the listener, task and runnable classes of the package can call them;
 * they share state through the activity's fields rather than arguments. Settings are read from
 * SharedPreferences in readSettings, where 1-based list choices index arrays of values.
 */
package app.packs.ajedrezmotores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.packs.ajedrezmotores.billing.IabHelper;
import app.packs.ajedrezmotores.billing.Purchase;
import app.packs.ajedrezmotores.billing.QueryInventoryListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The main screen: the board, the notation, the clocks and the menus; it keeps the game, runs the
 * engines and hands work to the listeners, tasks and runnables of this package.
 */
public class PrincipalActivity extends Activity {
    /** Minutes per game of the clock levels 17 to 22. */
    static final int[] CLOCK_MINUTES = {1, 3, 5, 10, 15, 30};
    /**
     * Stored per engine name as "time|hash|cpu"; startEngine passes fields 1 and 2 to connect,
     * applySettings sends them as Hash and Threads, and showEngineSettings matches all three
     * against its spinner options.
     */
    static final String ENGINE_SETTINGS_DEFAULT = "1000|16|1";

    // The game
    final String standardStartFen = ChessPosition.START_FEN;
    /**
     * Only loadBoardState reads it, to fill initialBoard.
     */
    final String initialFen = ChessPosition.START_FEN;
    final String emptyFen = "8/8/8/8/8/8/8/8 w - - 0 1";
    /**
     * The position the current game starts from; buildGameText writes SetUp and FEN tags whenever
     * it differs from standardStartFen.
     */
    String startFen = ChessPosition.START_FEN;
    String currentFen = ChessPosition.START_FEN;
    /**
     * The board editor's working FEN: placePiece rewrites its board field, showPositionOptions
     * reads its other fields, and finishEditing starts a game from it.
     */
    String fen = ChessPosition.START_FEN;
    String sideToMove = "w";
    String castling = "KQkq";
    /**
     * Board squares hold "v" when empty, as touchSquare and placePiece use it.
     */
    String emptyCell = "v";
    String[][] board = new String[8][8];
    String[][] initialBoard = new String[8][8];
    /**
     * One entry per ply as "SAN|FEN", entry 0 being "|" plus the start FEN; goToPly reads the FEN
     * after the bar and moveText the SAN before it.
     */
    final ArrayList<String> positionHistory = new ArrayList<>();
    /**
     * UCI moves in step with positionHistory, with "" at index 0 so that get(ply) is the move that
     * led to that ply; during a promotion choice it holds one move more than positionHistory.
     */
    final ArrayList<String> moveList = new ArrayList<>();
    /**
     * Keyed by ply like PgnGame's maps: the text that follows that ply's move, 0 being before the
     * first move.
     */
    final SparseArray<String> moveComments = new SparseArray<>();
    final SparseArray<String> moveVariations = new SparseArray<>();
    /**
     * Character offset of each ply's SAN in the text last built by moveText; index 0 holds -1 so
     * that index and ply agree.
     */
    final ArrayList<Integer> moveOffsets = new ArrayList<>();
    int currentPly;
    GameTags gameTags = new GameTags();
    String gameResult = "*";
    String movesText = "";
    String gameText = "";
    String commentsText = "";
    String currentComment = "";
    String pendingGameText = "";
    String savedGameText = "";
    /**
     * Maps the offset of each comment's "{" in gameText to its "}"; buildGameText blanks both in
     * gameText and pgnText puts them back.
     */
    final SparseIntArray commentBraces = new SparseIntArray();
    boolean gameModified;
    boolean gameFinished;
    boolean hasSymbols;
    boolean includeComments = true;
    boolean showComments = true;
    boolean showVariations = true;
    /**
     * PGN texts of games replaced during this session, without duplicates; showGameHistory lists
     * them.
     */
    final ArrayList<String> gameHistory = new ArrayList<>();

    // The board and the notation on screen
    BoardView boardView;
    /**
     * gestureHandler and refreshTarget are set to the same BoardView as boardView in onCreate.
     */
    BoardView gestureHandler;
    BoardView refreshTarget;
    /**
     * The board handed to DeferredRefresh while a promotion piece is being chosen.
     */
    String[][] refreshArgument;
    TextView notationView;
    TextView infoView;
    TextView analysisIndicator;
    TextView positionLabel;
    TextView clockView;
    TextView tournamentView;
    TextView inputField;
    View navigationPanel;
    View tournamentPanel;
    View enginePanel;
    View menuPanel;
    View engineSelectPanel;
    View analysisPanel;
    View infoPanel;
    ListView gameListView;
    boolean boardEditing;
    boolean editingNotation;
    boolean tapToMove;
    boolean awaitingPromotion;
    IndexPair promotionSquare = new IndexPair();
    /**
     * One letter of "KQRBNPkqrbnp", picked from the glyph row of positionLabel in
     * editLabelTouched.
     */
    String selectedPiece = "Q";
    boolean highlightCurrentMove = true;
    /**
     * Squares of the last move for highlighting: X is the file index from 'a', Y the row index
     * from rank 8, both 0 to 7, and -1 when there is no move.
     */
    int highlightFromX = -1;
    int highlightFromY = -1;
    int highlightToX = -1;
    int highlightToY = -1;
    int savedHighlightFromX = -1;
    int savedHighlightFromY = -1;
    int savedHighlightToX = -1;
    int savedHighlightToY = -1;
    /**
     * SAN text to ply as text; a SAN that occurs twice keeps its later ply because moveText
     * overwrites it.
     */
    final Map<String, String> wordCodes = new HashMap<>();
    /**
     * wordAliases maps a printed move number such as "12." or "12..." to "12", and aliasCodes maps
     * "12" to the first ply printed with that number.
     */
    final Map<String, String> wordAliases = new HashMap<>();
    final Map<String, String> aliasCodes = new HashMap<>();
    /**
     * A ply as decimal text; showTouchedMove parses it when no move offset lies in the touched
     * word.
     */
    String touchedWordCode = "";
    Dialog moveListDialog;
    /**
     * Rows of the move list as "number SAN==ply"; the first row ends in -1, the value showPly
     * takes as the next move.
     */
    final List<String> moveListEntries = new ArrayList<>();
    final ArrayList<Integer> markedFromSquares = new ArrayList<>();
    final ArrayList<Integer> markedToSquares = new ArrayList<>();
    int textColor = Color.BLACK;
    int notationTextColor = Color.BLACK;
    int notationBackgroundColor = Color.WHITE;
    int currentMoveColor = Color.RED;
    /**
     * Screen width in density-independent pixels: 1080 pixels at density 3.0 gives 360.
     */
    double displaySize;
    int displayMode;
    boolean largeScreen;
    boolean panelVisible = true;
    String infoText = "";

    // Files and game lists
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences.Editor choiceEditor;
    String dataDirectory = "";
    File pgnFolder;
    File fenFolder;
    File bookFolder;
    File engineFolder;
    File currentFolder;
    String explorerPath = "";
    String fileType = "pgn";
    String gameFile = "";
    String encoding = "UTF-8";
    String favoriteVariations = "";
    GameListAdapter gameList = new GameListAdapter();
    /**
     * 1 on large screens, where showGameList shows the side list instead of starting
     * PartidasActivity.
     */
    int gameListPanelMode;
    boolean gameListShown;
    /**
     * 1 when the list is the whole file, 2 when it holds search results; onActivityResult stores a
     * picked game in selectedGame or selectedSearchGame accordingly.
     */
    int gameListSource = 1;
    /**
     * selectedGame is a game index in the file, selectedListPosition a row in the list; -1 means
     * none chosen yet.
     */
    int selectedGame = -1;
    int selectedListPosition = -1;
    int selectedSearchGame = -1;
    boolean searchActive;
    String firstSearchTerm = "";
    String secondSearchTerm = "";
    String thirdSearchTerm = "";
    String fourthSearchTerm = "";
    String fifthSearchTerm = "";
    String sixthSearchTerm = "";
    String seventhSearchTerm = "";
    String eighthSearchTerm = "";
    ClipboardHelper clipboardHelper;
    boolean saveEco;
    boolean saveOpening;
    boolean saveVariation;
    boolean saveWhiteElo;
    boolean saveBlackElo;
    boolean savePlyCount;
    boolean saveEventDate;
    boolean saveTimeControl;
    boolean saveTermination;
    boolean saveTerminationDetails;
    boolean saveAnnotator;
    boolean saveDevice;
    boolean saveWhiteType;
    boolean saveBlackType;
    boolean saveOtherTags;

    // Autoplay
    boolean autoPlay;
    boolean autoPlayActive;
    boolean pendingAutoPlay;
    int autoPlayDelay = 2;
    /**
     * Runs on the main looper, so autoplay steps touch views on the main thread.
     */
    Handler autoPlayHandler = new Handler(Looper.getMainLooper());
    Runnable autoPlayRunnable;

    // Engines
    UciEngine firstEngine;
    UciEngine secondEngine;
    UciEngine thirdEngine;
    boolean firstEngineActive;
    boolean secondEngineActive;
    boolean thirdEngineActive;
    String firstEngineName = "";
    String secondEngineName = "";
    String thirdEngineName = "";
    final EngineConfig thirdEngineConfig = new EngineConfig();
    /**
     * Indices of the slot engines in allEngines(), where 0 is "sin usar".
     */
    int whiteEngineIndex;
    int blackEngineIndex;
    int thirdEngineIndex;
    /**
     * -1 while no engine slot is waiting to be filled; cleared when a start fails or an activation
     * completes.
     */
    int pendingEngineSlot = -1;
    String defaultFirstEngine = "?";
    String defaultSecondEngine = "?";
    final ArrayList<String> appEngines = new ArrayList<>();
    final ArrayList<String> oexEngines = new ArrayList<>();
    final ArrayList<String> libraryEngines = new ArrayList<>();
    final ArrayList<String> userEngines = new ArrayList<>();
    /**
     * Names of started engines in start order; hasMemoryFor allows a new name only while fewer
     * than three are kept.
     */
    final ArrayList<String> cachedEngines = new ArrayList<>();
    final Map<String, UciEngine> runningEngines = new HashMap<>();
    /**
     * Engine name to executable path, filled by scanEngines.
     */
    final Map<String, String> enginePaths = new HashMap<>();
    UciEngine.Listener engineListener;
    EngineThinkTask engineTask;
    /**
     * The engine asked for the current move; engineLine plays a bestmove only from this engine,
     * and it is null when the easy engine (slot 0) moves.
     */
    UciEngine movingEngine;
    /**
     * 1, 2 or 3 for the engine that analyses, -1 when none was found.
     */
    int analysisSlot = -1;
    /**
     * A 1-based level; levels 17 to 22 are clock levels, mapped by resetClock to CLOCK_MINUTES.
     */
    int engineLevel = 11;
    boolean fixedMoveTime;
    boolean engineOpponent;
    boolean easyEngineActive;
    boolean engineThinking;
    boolean thinking;
    boolean searching;
    boolean engineSearching;
    boolean engineMoving;
    boolean engineMovePending;
    boolean engineBusy;
    boolean engineLocked;
    boolean playFromPosition;
    boolean analysisActive;
    boolean analysisRequested;
    boolean stopRequested;
    int engineAction = -1;
    /**
     * 1 or 2 for the engine slot playing that colour, -1 when the user plays it.
     */
    int whiteSlot = -1;
    int blackSlot = -1;
    int selectedChoice;
    /**
     * The moves of each principal variation, indexed by multipv minus one; showEngineInfo draws
     * one arrow per entry.
     */
    final List<String> engineInfoLines = new ArrayList<>();
    String engineInfoText = "";
    final List<String> analysisLines = new ArrayList<>();
    final List<String> firstEngineLines = new ArrayList<>();
    final List<String> secondEngineLines = new ArrayList<>();
    /**
     * Analysis arrows and MultiPV lines, from 0 (no arrows) upwards; toggleAnalysis asks for at
     * least one line.
     */
    int analysisArrows = 1;
    int analysisArrowColor = 0xC01E88E5;
    String syzygyPath = "";

    // Engine match
    boolean tournamentActive;
    boolean matchGameScored;
    double firstEngineScore;
    double secondEngineScore;
    /**
     * From readSettings: [0] first move number for score rules, [1] move number that ends the game
     * drawn (0 off), [2] draw score margin (-1 off), [3] moves for a draw, [4] win score margin
     * (-1 off), [5] moves for a win.
     */
    int[] matchRules = new int[6];
    /**
     * Consecutive plies inside the draw margin; winCount counts consecutive plies beyond the win
     * margin with the sign of the winning side.
     */
    int drawCount;
    int winCount;
    /**
     * The last score parsed from an info line, in centipawns from the engine's side to move, or
     * plus or minus 100000 for a mate.
     */
    int lastScore;

    // Clock
    Handler clockHandler = new Handler(Looper.getMainLooper());
    Runnable clockTicker;
    boolean clockEnabled;
    boolean clockRunning;
    boolean clockStarted;
    boolean clockPaused;
    boolean whiteClockActive;
    boolean blackClockActive;
    boolean timeExpired;
    /**
     * Remaining time in milliseconds; clock formats it as minutes and seconds.
     */
    long whiteTime;
    long blackTime;
    long whiteIncrement;
    long blackIncrement;
    /**
     * Milliseconds added per move, from the cla_IncrementoTiempo choice.
     */
    int clockIncrement;
    boolean firstEngineMoved;
    boolean secondEngineMoved;

    // Opening book
    PolyglotBook book;
    int bookMode = 1;
    /**
     * 1 no book arrows, 2 only the first book move, 3 all book moves, as showBookMoveMarks reads
     * it.
     */
    int bookArrows = 2;
    final List<String> bookMoves = new ArrayList<>();
    /**
     * The book's moves as UCI text; bookMoves holds the legal ones converted to SAN.
     */
    final List<String> bookMoveMarks = new ArrayList<>();
    boolean storeBookComments;

    // Hints
    boolean showAnalysisHint = true;
    boolean showEngineHint = true;
    boolean showBookHint = true;
    boolean swipeHintDismissed;

    // Licence
    IabHelper iabHelper;
    QueryInventoryListener inventoryListener;
    /**
     * Set by inventoryListener from whether the inventory query succeeded.
     */
    boolean trialMode;
    boolean purchased;

    /** The engine settings of the analysis slot; only its name is kept. */
    static final class EngineConfig {
        String engineName = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.principal);
        // Defaults are written before the first read, so each key below has a value on a fresh
        // install.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = preferences.edit();
        // A second editor on the same preferences, used only to store the analysis engine choice.
        choiceEditor = preferences.edit();
        boardView = findViewById(R.id.boardView);
        gestureHandler = boardView;
        refreshTarget = boardView;
        notationView = findViewById(R.id.notationView);
        infoView = findViewById(R.id.infoView);
        analysisIndicator = findViewById(R.id.analysisIndicator);
        positionLabel = findViewById(R.id.positionLabel);
        clockView = findViewById(R.id.clockView);
        tournamentView = findViewById(R.id.tournamentView);
        navigationPanel = findViewById(R.id.navigationPanel);
        tournamentPanel = findViewById(R.id.tournamentPanel);
        enginePanel = findViewById(R.id.enginePanel);
        menuPanel = findViewById(R.id.menuPanel);
        engineSelectPanel = findViewById(R.id.engineSelectPanel);
        analysisPanel = findViewById(R.id.analysisPanel);
        infoPanel = findViewById(R.id.infoPanel);
        gameListView = findViewById(R.id.gameListView);
        inputField = new TextView(this);
        clipboardHelper = new ClipboardHelper(this);
        clockTicker = new ClockTicker(this);
        autoPlayRunnable = new TimerRestartRunnable(this);
        // Each engine line is wrapped in runOnUiThread, so engineLine always runs on the main
        // thread whichever thread calls the listener.
        engineListener = (engine, line) -> runOnUiThread(() -> engineLine(engine, line));
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        displaySize = metrics.widthPixels / metrics.density;
        // Large screens keep the game list visible beside the board.
        largeScreen = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        gameListPanelMode = largeScreen ? 1 : 0;
        // The external app folder is used when present, the internal files folder otherwise; pgn,
        // fen and books live under it.
        File data = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        dataDirectory = data.getPath();
        pgnFolder = new File(data, "pgn");
        fenFolder = new File(data, "fen");
        bookFolder = new File(data, "books");
        // Engines always go under the internal files folder, even when the data folder is
        // external.
        engineFolder = new File(getFilesDir(), "engines");
        for (File folder : new File[] {pgnFolder, fenFolder, bookFolder, engineFolder}) {
            folder.mkdirs();
        }
        explorerPath = dataDirectory;
        currentFolder = pgnFolder;
        favoriteVariations = preferences.getString("cla_VarFavoritas", "");

        boardView.setOnTouchListener(new BoardTouchListener(this));
        notationView.setOnTouchListener(new NotationTouchListener(this));
        // The result of editLabelTouched is returned, so touches on the label are consumed only
        // while the board editor is on.
        positionLabel.setOnTouchListener((view, event) -> editLabelTouched(event));
        View back = findViewById(R.id.backButton);
        back.setOnClickListener(new BackClickListener(this));
        back.setOnLongClickListener(new BackLongClickListener(this));
        findViewById(R.id.forwardButton).setOnClickListener(view -> moveForward(this));
        clockView.setOnClickListener(new ToggleClickListener(this));
        findViewById(R.id.mainMenuButton).setOnClickListener(
                view -> showList(R.array.menu_principal, new MainMenuClickListener(this)));
        findViewById(R.id.fileMenuButton).setOnClickListener(
                view -> showList(R.array.menu_archivo, (dialog, which) -> fileMenu(which)));
        findViewById(R.id.enginesMenuButton).setOnClickListener(
                view -> showList(R.array.menu_motores, new EnginesMenuClickListener(this)));
        findViewById(R.id.saveMenuButton).setOnClickListener(
                view -> showList(R.array.menu_guardar, new SaveShareClickListener(this)));
        gameListView.setAdapter(gameList);
        // A tap on the side list keeps the row and reloads the tags of the chosen game through
        // LoadTagsTask.
        gameListView.setOnItemClickListener((parent, view, position, id) -> {
            selectedListPosition = position;
            new LoadTagsTask(this).execute();
        });
        gameListView.setVisibility(largeScreen ? View.VISIBLE : View.GONE);

        // Order matters: settings first, since startGameFrom resets the clock from engineLevel and
        // goToPly draws with the notation colours; newGameTags then fills the tags and
        // refreshNotation shows them.
        readSettings();
        loadBoardState();
        startGameFrom(standardStartFen);
        newGameTags();
        refreshNotation();
        // trialMode follows the query's success; purchased is OR-ed over every purchase, so one
        // purchase with SKU "itmscupr" is enough and nothing sets it back to false here.
        inventoryListener = (result, purchases) -> {
            trialMode = result.isSuccess();
            for (Purchase purchase : purchases) {
                purchased |= purchase.sku.equals("itmscupr");
            }
        };
        iabHelper = new IabHelper(this);
        iabHelper.startSetup(new SetupFinishedInventoryListener(this));
        // Posted so it runs after onCreate has returned and the views are set up.
        new Handler(Looper.getMainLooper()).post(new AdminPgnLaunchTask(this));
    }

    /** Reads the settings and the engine lists, and brings back the engines of the last session. */
    void initialize() {
        readSettings();
        scanEngines();
        // The preference keys of slots 1, 2 and 3 in order; keys[slot - 1] is the slot's key.
        String[] keys = {"cla_MotorElegido1", "cla_MotorElegido2", "cla_MotorElegido"};
        Handler handler = new Handler(Looper.getMainLooper());
        for (int slot = 1; slot <= 3; slot++) {
            String name = preferences.getString(keys[slot - 1], "");
            // Names that are empty or that scanEngines did not find are skipped.
            if (name.isEmpty() || !enginePaths.containsKey(name)) {
                continue;
            }
            int index = allEngines().indexOf(name);
            // The engine is started only for the first slot that names it: if keys 1 and 3 hold
            // the same name, slot 3 only activates the engine slot 1 already started.
            if (!Arrays.asList(keys).subList(0, slot - 1).stream().anyMatch(key -> preferences.getString(key, "").equals(name))) {
                // Starts run at 20 ms and activations at 40 ms on the same handler, so each engine
                // is started before a slot takes it.
                handler.postDelayed(new DelayedStringsIntCallRunnable(this, name, activationMethod(name), 0), 20L);
            }
            // Slot 3 is the analysis slot and takes no slot number; slots 1 and 2 carry theirs.
            handler.postDelayed(slot == 3 ? new DelayedStringTwoIntsCall(this, name, index, libraryIndex())
                    : new DelayedStringThreeIntsCall(this, name, slot, index, libraryIndex()), 40L);
        }
    }

    int intPref(String key, int defaultValue) {
        try {
            // List preferences are kept as strings; a value that is not a number gives the
            // default, so "x" for cla_NivelJugadas gives 11.
            return Integer.parseInt(preferences.getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Reads the settings that feed the main screen. */
    void readSettings() {
        engineLevel = intPref("cla_NivelJugadas", 11);
        // A 1-based choice indexes the array: choice 3 gives a 3-second autoplay delay.
        autoPlayDelay = new int[] {1, 2, 3, 5, 10}[intPref("cla_TiempoAutoPlay", 2) - 1];
        // This choice is 0-based: choice 2 gives 2 seconds, stored as 2000 ms.
        clockIncrement = new int[] {0, 1, 2, 3, 5, 10}[intPref("cla_IncrementoTiempo", 0)] * 1000;
        // One 0-based scheme index picks the text, background and current-move colours from the
        // three arrays below.
        int scheme = intPref("cla_ColoresBloqueJugadas", 1) - 1;
        notationTextColor = new int[] {Color.BLACK, Color.WHITE, Color.BLACK, 0xFFDDDDDD}[scheme];
        notationBackgroundColor = new int[] {Color.WHITE, Color.BLACK, 0xFFF5F5DC, 0xFF1A237E}[scheme];
        currentMoveColor = new int[] {0xFFD32F2F, 0xFFFFD54F, 0xFFD32F2F, 0xFFFFD54F}[scheme];
        textColor = notationTextColor;
        notationView.setTextSize(new int[] {12, 15, 18, 22}[intPref("cla_TamannoJugadas", 2) - 1]);
        notationView.setBackgroundColor(notationBackgroundColor);
        notationView.setTextColor(notationTextColor);
        // Index 0 uses the custom colours of cla_ColorClaro and cla_ColorOscuro; row 0 of colours
        // is overwritten in that case.
        int squares = intPref("cla_ColorCasillas", 1);
        int[][] colours = {{0xFFF0D9B5, 0xFFB58863}, {0xFFF0D9B5, 0xFFB58863}, {0xFFEEEED2, 0xFF769656},
            {0xFFDEE3E6, 0xFF8CA2AD}, {0xFFE0E0E0, 0xFF9E9E9E}, {0xFFE8C99B, 0xFFA0703C}};
        boardView.lightColor = colours[squares][0];
        boardView.darkColor = colours[squares][1];
        if (squares == 0) {
            boardView.lightColor = Color.parseColor(preferences.getString("cla_ColorClaro", "#F0D9B5"));
            boardView.darkColor = Color.parseColor(preferences.getString("cla_ColorOscuro", "#B58863"));
        }
        defaultFirstEngine = tagDefault("cla_WhiteDef", "?");
        defaultSecondEngine = tagDefault("cla_BlackDef", "?");
        // The charset used by readText and appendGame for PGN files.
        encoding = new String[] {"UTF-8", "ISO-8859-1", "windows-1252"}[intPref("cla_Codificacion", 1) - 1];
        // Choice 1 gives 0 arrows, choice 2 one arrow, and so on.
        analysisArrows = intPref("cla_FlechasAnalisis", 2) - 1;
        analysisArrowColor = new int[] {0xC01E88E5, 0xC043A047, 0xC0E53935, 0xC0FB8C00, 0xC08E24AA}[intPref("cla_ColorFlechasAnalisis", 1) - 1];
        // The book is rebuilt on every read, so turning the setting off drops it.
        book = null;
        File[] books = bookFolder.listFiles((folder, name) -> name.toLowerCase(Locale.UK).endsWith(".bin"));
        if (preferences.getBoolean("cla_UsarLibroAperturas", false) && books != null && books.length > 0) {
            // With several .bin files, the first by name is opened.
            Arrays.sort(books);
            book = new PolyglotBook(books[0]);
        }
        bookMode = intPref("cla_ModoLibroAperturas", 1);
        bookArrows = intPref("cla_FlechasLibroAperturas", 2);
        // Choice 1 stores nothing; any higher choice turns it on.
        storeBookComments = intPref("cla_GrabarAnalisisCalculos", 1) > 1;
        // Each 1-based choice picks one rule value; for example the default draw-moves choice 2
        // gives 10 moves, which adjudicate counts as 20 plies.
        matchRules = new int[] {new int[] {1, 20, 30, 40, 60}[intPref("cla_ReglaJugadasPartida", 4) - 1],
            new int[] {0, 100, 150, 200, 300}[intPref("cla_ReglaMaxJugadasPartida", 1) - 1],
            new int[] {-1, 5, 10, 20, 30}[intPref("cla_ReglaPuntuacionTablas", 1) - 1],
            new int[] {5, 10, 15, 20}[intPref("cla_ReglaMovimientosTablas", 2) - 1],
            new int[] {-1, 300, 500, 700, 1000}[intPref("cla_ReglaPuntuacionGanar", 1) - 1],
            new int[] {3, 5, 8, 10}[intPref("cla_ReglaMovimientosGanar", 2) - 1]};
        // The path is sent to running engines only when it changed; "<empty>" is sent when
        // tablebases are turned off.
        String oldSyzygy = syzygyPath;
        syzygyPath = "";
        if (preferences.getBoolean("cla_UsarTablasFinales", false)) {
            syzygyPath = preferences.getString("cla_DirAlternoSyzygy", "");
            if (syzygyPath.isEmpty()) {
                syzygyPath = dataDirectory + "/syzygy";
            }
        }
        if (!syzygyPath.equals(oldSyzygy)) {
            for (UciEngine engine : runningEngines.values()) {
                engine.send("setoption name SyzygyPath value " + (syzygyPath.isEmpty() ? "<empty>" : syzygyPath));
            }
        }
        // Redraws the board with the square colours just read.
        boardView.invalidate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The game is kept for the next session only when it has at least one move.
        if (positionHistory.size() > 1) {
            prefsEditor.putString("cla_PartidaSesionAnterior", pgnText());
        }
        // An inactive slot stores "", which initialize skips.
        prefsEditor.putString("cla_MotorElegido1", firstEngineActive ? firstEngineName : "");
        prefsEditor.putString("cla_MotorElegido2", secondEngineActive ? secondEngineName : "");
        // commit writes at once, before the activity may be stopped for good.
        prefsEditor.commit();
    }

    @Override
    public void onBackPressed() {
        if (boardEditing) {
            finishEditing();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is handled whatever its result code: the settings are read again every
        // time.
        if (requestCode == 1000) {
            boolean hadBook = book != null;
            int level = engineLevel;
            int increment = clockIncrement;
            readSettings();
            // The clock is reset only when level or increment changed, so a running game keeps its
            // times otherwise.
            if (engineLevel != level || clockIncrement != increment) {
                resetClock();
            }
            // The book display is refreshed when a book was open before or is open now, so a
            // removed book also clears its marks.
            if (hadBook || book != null) {
                new BookDisplayUpdaterRunnable(this, currentFen).run();
            }
            if (!hadBook && book != null && showBookHint) {
                showHint(R.string.rec_aviso_libro, 5);
            }
            refreshNotation();
            return;
        }
        // The remaining requests need a confirmed result with data.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 100:
                // Request 100 comes from openPgnFile; the folder is kept so the next browse opens
                // there.
                File file = new File(data.getStringExtra("cla_sPath"), data.getStringExtra("cla_sNomFichero"));
                currentFolder = file.getParentFile();
                if (fileType.equals("fen")) {
                    loadFenFile(file);
                    break;
                }
                // A new PGN file resets search and selection before its game list is read.
                gameFile = file.getPath();
                gameListSource = 1;
                searchActive = false;
                selectedGame = -1;
                selectedListPosition = -1;
                new LoadTagsTask(this).execute();
                break;
            case 1100:
                installEngine(new File(data.getStringExtra("cla_sPath"), data.getStringExtra("cla_sNomFichero")));
                break;
            case 2000:
                // Only tags sent back replace values; gameResult follows the Result tag so
                // notation and PGN agree.
                for (String name : EtiquetasActivity.TAG_NAMES) {
                    String value = data.getStringExtra("cla_" + name);
                    if (value != null) {
                        gameTags.set(name, value);
                    }
                }
                gameResult = gameTags.result;
                gameModified = true;
                refreshNotation();
                break;
            case 2200:
                // With moves attached, a new game starts from the standard position and loadGame
                // plays them with showLast, continuing from startFen as just set.
                favoriteVariations = data.getStringExtra("cla_sVarFavoritas");
                prefsEditor.putString("cla_VarFavoritas", favoriteVariations);
                prefsEditor.commit();
                if (data.hasExtra("cla_Jugadas")) {
                    newGameTags();
                    gameTags.opening = data.getStringExtra("cla_Apertura");
                    saveOpening = true;
                    startFen = standardStartFen;
                    loadGame(this, data.getStringExtra("cla_Jugadas"), true);
                }
                break;
            case 2300:
                // Request 2300 comes from showGameList; the chosen index goes to the selection of
                // the current list source.
                selectedListPosition = data.getIntExtra("cla_PartidaSelLista", 0);
                int index = data.getIntExtra("cla_PartidaSel", -1);
                if (gameListSource == 2) {
                    selectedSearchGame = index;
                } else {
                    selectedGame = index;
                }
                // LoadGameTask gets the file path and the game index, both as strings.
                new LoadGameTask(this).execute(new String[] {gameFile, String.valueOf(index)});
                break;
            default:
                break;
        }
    }

    /** Shows a list dialog of a menu's rows. */
    void showList(int rows, android.content.DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setItems(getResources().getStringArray(rows), listener).show();
    }

    void showMessage(String text, boolean shortly) {
        Toast.makeText(this, text, shortly ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    void showError(String text) {
        new AlertDialog.Builder(this).setMessage(text).setPositiveButton(R.string.rec_aceptar, new DismissOnClickListener(this)).show();
    }

    // ---- The game ----

    /** Starts an empty game from a position, keeping the tags. */
    void startGameFrom(String startPosition) {
        startFen = startPosition;
        positionHistory.clear();
        // Entry 0 has an empty SAN before the bar, so positionHistory and moveList stay aligned by
        // ply.
        positionHistory.add("|" + startPosition);
        moveList.clear();
        moveList.add("");
        moveComments.clear();
        moveVariations.clear();
        gameResult = "*";
        // The tags stay, except the result, which a new start resets.
        gameTags.result = "*";
        gameFinished = false;
        timeExpired = false;
        awaitingPromotion = false;
        firstEngineMoved = false;
        secondEngineMoved = false;
        resetClock();
        // goToPly(0) redraws board, notation and PGN for the empty game.
        goToPly(0);
    }

    /** A tag default from the settings, or the given value when it is empty. */
    String tagDefault(String key, String empty) {
        // An empty setting gives the fallback value.
        String value = preferences.getString(key, "");
        return value.isEmpty() ? empty : value;
    }

    /** The tags of a new game, from the cla_*Def settings. */
    void newGameTags() {
        // The old tags are kept only to see which side the easy engine held.
        GameTags old = gameTags;
        gameTags = new GameTags();
        gameTags.event = tagDefault("cla_EventDef", "?");
        gameTags.site = tagDefault("cla_SiteDef", "?");
        gameTags.round = tagDefault("cla_RoundDef", "?");
        gameTags.date = new java.text.SimpleDateFormat("yyyy.MM.dd", Locale.UK).format(new java.util.Date());
        defaultFirstEngine = tagDefault("cla_WhiteDef", "?");
        defaultSecondEngine = tagDefault("cla_BlackDef", "?");
        // While on, the easy engine keeps the side it plays.
        String easy = getString(R.string.rec_motorfacil);
        // A side takes its slot engine's name when that engine is active, else the easy engine's
        // name if it held that side, else the default from the settings.
        gameTags.white = firstEngineActive ? firstEngineName : easyEngineActive && old.white.equals(easy) ? easy : defaultFirstEngine;
        gameTags.black = secondEngineActive ? secondEngineName : easyEngineActive && old.black.equals(easy) ? easy : defaultSecondEngine;
        gameTags.eco = tagDefault("cla_EcoDef", "");
        gameTags.opening = tagDefault("cla_OpeningDef", "");
        gameTags.variation = tagDefault("cla_VariationDef", "");
        gameTags.whiteElo = tagDefault("cla_WhiteEloDef", "");
        gameTags.blackElo = tagDefault("cla_BlackEloDef", "");
        gameTags.eventDate = tagDefault("cla_EventDateDef", "");
        gameTags.timeControl = tagDefault("cla_TimeControlDef", "");
        gameTags.annotator = tagDefault("cla_AnnotatorDef", "");
        gameTags.device = tagDefault("cla_DeviceDef", android.os.Build.MODEL);
        String[] types = {"", "human", "program"};
        // Choices 1 to 3 give "", "human" or "program".
        gameTags.whiteType = types[intPref("cla_WhiteTypeDef", 1) - 1];
        gameTags.blackType = types[intPref("cla_BlackTypeDef", 1) - 1];
        setSaveFlags();
    }

    /** The save flags of the optional tags: a tag with a value is saved. */
    void setSaveFlags() {
        // Called after tags are replaced, so buildGameText writes exactly the optional tags that
        // hold values.
        saveEco = !gameTags.eco.isEmpty();
        saveOpening = !gameTags.opening.isEmpty();
        saveVariation = !gameTags.variation.isEmpty();
        saveWhiteElo = !gameTags.whiteElo.isEmpty();
        saveBlackElo = !gameTags.blackElo.isEmpty();
        savePlyCount = !gameTags.plyCount.isEmpty();
        saveEventDate = !gameTags.eventDate.isEmpty();
        saveTimeControl = !gameTags.timeControl.isEmpty();
        saveTermination = !gameTags.termination.isEmpty();
        saveTerminationDetails = !gameTags.terminationDetails.isEmpty();
        saveAnnotator = !gameTags.annotator.isEmpty();
        saveDevice = !gameTags.device.isEmpty();
        saveWhiteType = !gameTags.whiteType.isEmpty();
        saveBlackType = !gameTags.blackType.isEmpty();
        saveOtherTags = !gameTags.otherTags.isEmpty();
    }

    /** The tags as the extras of EtiquetasActivity, "cla_" + tag name. */
    void putTagExtras(Intent intent) {
        // values() is in the order of EtiquetasActivity.TAG_NAMES, so index i pairs with tag name
        // i.
        String[] values = gameTags.values();
        for (int i = 0; i < values.length; i++) {
            intent.putExtra("cla_" + EtiquetasActivity.TAG_NAMES[i], values[i]);
        }
    }

    /** initialBoard: the pieces of initialFen. */
    void loadBoardState() {
        ChessPosition position = ChessPosition.fromFen(initialFen);
        for (int r = 0; r < 8; r++) {
            // Rows are cloned so later changes to initialBoard leave the parsed position's arrays
            // alone.
            initialBoard[r] = position.board[r].clone();
        }
    }

    /** Keeps the shown game in this session's list when it has moves. */
    void archiveGame() {
        // Called before the game is replaced, so the replaced game can be reopened from the
        // history.
        String text = pgnText();
        // Two games count as the same when their whole PGN texts match.
        if (positionHistory.size() > 1 && !gameHistory.contains(text)) {
            gameHistory.add(text);
        }
    }

    /** gameText with its comment braces restored. */
    String pgnText() {
        // The offsets in commentBraces belong to the gameText of the same buildGameText call, so
        // both must come from one build.
        char[] chars = gameText.toCharArray();
        for (int i = 0; i < commentBraces.size(); i++) {
            chars[commentBraces.keyAt(i)] = '{';
            chars[commentBraces.valueAt(i)] = '}';
        }
        return new String(chars);
    }

    /** Shows the position after the given ply. */
    void goToPly(int ply) {
        // The ply is clamped: -1 gives 0 and any ply past the end gives the last one.
        currentPly = Math.max(0, Math.min(ply, positionHistory.size() - 1));
        currentFen = positionHistory.get(currentPly).split("\\|")[1];
        ChessPosition position = ChessPosition.fromFen(currentFen);
        for (int r = 0; r < 8; r++) {
            board[r] = position.board[r].clone();
        }
        sideToMove = position.side;
        castling = position.castling;
        String comment = moveComments.get(currentPly);
        currentComment = comment == null ? "" : comment;
        // Running analysis follows the shown position.
        if (analysisActive) {
            restartAnalysis();
        }
        BoardView.resetSelectedSquare(boardView);
        markLastMove(this, currentPly);
        refreshBoard();
        refreshNotation();
        if (book != null) {
            // The book lookup is posted so it runs after this redraw.
            new Handler(Looper.getMainLooper()).post(new BookDisplayUpdaterRunnable(this, currentFen));
        }
    }

    /** Plays a move at the shown position; later moves of the old line are dropped, and its result with them. */
    void commitMove(String uci, boolean alreadyInMoveList) {
        // A move played inside the game drops the old continuation, and the result that belonged
        // to it.
        if (currentPly < positionHistory.size() - 1) {
            gameResult = "*";
            gameTags.result = "*";
            gameFinished = false;
        }
        // Comments and variations of dropped plies go too, so none lands on the new line.
        for (int ply = currentPly + 1; ply < positionHistory.size(); ply++) {
            moveComments.remove(ply);
            moveVariations.remove(ply);
        }
        while (positionHistory.size() > currentPly + 1) {
            positionHistory.remove(positionHistory.size() - 1);
        }
        // When alreadyInMoveList is true the caller has already cut moveList and appended the
        // move, as touchSquare does before a promotion choice.
        while (!alreadyInMoveList && moveList.size() > currentPly + 1) {
            moveList.remove(moveList.size() - 1);
        }
        ChessPosition position = ChessPosition.fromFen(currentFen);
        // SAN is taken before the move is played, since it describes the move from the old
        // position.
        String san = position.toSan(uci);
        position.play(uci);
        positionHistory.add(san + "|" + position.toFen());
        if (!alreadyInMoveList) {
            moveList.add(uci);
        }
        gameModified = true;
        tapToMove = false;
        if (position.isCheckmate() || position.isStalemate()) {
            // The side to move after the move is the side that got mated: after White mates, side
            // is "b" and the result is "1-0".
            gameResult = position.isStalemate() ? "1/2-1/2" : position.side.equals("w") ? "0-1" : "1-0";
            gameTags.result = gameResult;
            gameFinished = true;
        }
        // The clock of the side to move runs only while the clock runs at all.
        whiteClockActive = clockRunning && position.side.equals("w");
        blackClockActive = clockRunning && position.side.equals("b");
        goToPly(positionHistory.size() - 1);
    }

    /** A touch on a board square while playing: select a piece (its targets are marked), then its target square. */
    void touchSquare(int row, int column) {
        // Touches are ignored while a promotion piece is being chosen or an engine is busy.
        if (awaitingPromotion || engineThinking || searching) {
            return;
        }
        ChessPosition position = ChessPosition.fromFen(currentFen);
        String piece = position.board[row][column];
        // Upper-case pieces are White's, so a piece is the mover's own when its case matches the
        // side to move.
        boolean own = !piece.equals("v") && Character.isUpperCase(piece.charAt(0)) == position.side.equals("w");
        BoardView.clearMarks(boardView);
        // A touch on an own piece (re)selects it; with nothing selected, a touch elsewhere only
        // clears the marks.
        if (own || boardView.selectedRow < 0) {
            boardView.selectedRow = own ? row : -1;
            boardView.selectedColumn = own ? column : -1;
            for (String move : own ? position.legalMoves() : new ArrayList<String>()) {
                if (move.startsWith(ChessPosition.squareName(row, column))) {
                    // The target square of each legal move from the piece is marked: "e2e4" gives
                    // row '8'-'4' = 4 and column 'e'-'a' = 4.
                    boardView.marks.add(new int[] {'8' - move.charAt(3), move.charAt(2) - 'a'});
                }
            }
            boardView.invalidate();
            return;
        }
        int fromRow = boardView.selectedRow;
        int fromColumn = boardView.selectedColumn;
        String uci = ChessPosition.squareName(fromRow, fromColumn) + ChessPosition.squareName(row, column);
        BoardView.resetSelectedSquare(boardView);
        // A pawn move to the last rank is legal only with a piece letter, so it is tested with "q"
        // appended.
        boolean promotion = position.isLegal(uci + "q");
        if (!promotion && !position.isLegal(uci)) {
            boardView.invalidate();
            return;
        }
        // At the last ply of a finished game no move is taken; at an earlier ply the move starts a
        // new line and commitMove clears the result.
        if (gameFinished && currentPly == positionHistory.size() - 1) {
            boardView.invalidate();
            showMessage(getString(R.string.rec_partida_terminada), true);
            return;
        }
        if (promotion) {
            // For a promotion the move goes into moveList now; placePiece's non-editing branch
            // later adds the chosen piece letter and commits it with alreadyInMoveList set.
            while (moveList.size() > currentPly + 1) {
                moveList.remove(moveList.size() - 1);
            }
            moveList.add(uci);
            // The board shows the pawn on its target while the dialog is open; positionHistory
            // grows only when the move is committed.
            sideToMove = position.side.equals("w") ? "b" : "w";
            board[row][column] = board[fromRow][fromColumn];
            board[fromRow][fromColumn] = "v";
            awaitingPromotion = true;
            promotionSquare.row = row;
            promotionSquare.column = column;
            refreshArgument = board;
            new Handler(Looper.getMainLooper()).post(new DeferredRefresh(this));
            new AlertDialog.Builder(this).setItems(getResources().getStringArray(R.array.promocion),
                    new PromotionPieceClickListener(this)).setCancelable(false).show();
            return;
        }
        commitMove(uci, false);
        // An engine reply follows a user move when an engine opposes the user or autoplay runs.
        if (engineOpponent || autoPlay) {
            requestEngineMove(this);
        }
    }

    void refreshBoard() {
        BoardView.setBoard(boardView, board);
        boardView.invalidate();
    }

    /** The move text, with comments and variations or without; it fills the move list rows and the words a touch can find. */
    String moveText(boolean comments, boolean variations) {
        StringBuilder text = new StringBuilder();
        // All word maps and list rows are rebuilt on each call, so they reflect the text of the
        // last call.
        moveOffsets.clear();
        moveOffsets.add(-1);
        wordCodes.clear();
        wordAliases.clear();
        aliasCodes.clear();
        moveListEntries.clear();
        moveListEntries.add("\u00bb==-1");
        appendComment(text, 0, comments);
        for (int ply = 1; ply < positionHistory.size(); ply++) {
            String[] before = positionHistory.get(ply - 1).split("\\|")[1].split(" ");
            // The number comes from the fullmove field of the FEN before the move: "12. " before a
            // White move, "12... " before a Black one.
            String number = before[1].equals("w") ? before[5] + ". " : before[5] + "... ";
            // The number is printed before White's moves, before the first move, and after a
            // comment or variation; each of these ends in "} " or ") ", so the character before
            // the trailing space is checked.
            if (before[1].equals("w") || ply == 1 || text.charAt(text.length() - 2) == '}' || text.charAt(text.length() - 2) == ')') {
                // An alias is stored only where the number is printed, so only printed numbers can
                // be touched.
                wordAliases.put(number.trim(), before[5]);
                aliasCodes.put(before[5], String.valueOf(ply));
                text.append(number);
            }
            String san = positionHistory.get(ply).split("\\|")[0];
            // The offset is taken before the SAN is appended, so it points at the SAN's first
            // character.
            moveOffsets.add(text.length());
            text.append(san).append(' ');
            wordCodes.put(san, String.valueOf(ply));
            // List rows always carry the number, even where the notation leaves it out.
            moveListEntries.add(number + san + "==" + ply);
            appendComment(text, ply, comments);
            if (variations && moveVariations.get(ply) != null) {
                text.append(moveVariations.get(ply)).append(' ');
            }
        }
        return text.toString();
    }

    /** Writes the notation, the move list rows, the words a touch can find, and the game's PGN (with every comment and variation). */
    void refreshNotation() {
        // movesText always holds every comment and variation; it feeds the PGN built by
        // buildGameText.
        movesText = moveText(true, true);
        // The shown text follows the show toggles, and the result is added once it is set or the
        // game is over.
        String shown = moveText(showComments, showVariations) + (gameResult.equals("*") && !gameFinished ? "" : gameResult);
        SpannableString notation = new SpannableString(shown);
        // moveOffsets now belongs to the shown text, built by the second moveText call; each SAN
        // ends at the next space since moveText writes one after it.
        for (int ply = 1; ply < moveOffsets.size(); ply++) {
            int start = moveOffsets.get(ply);
            notation.setSpan(new MoveHighlightSpan(this), start, shown.indexOf(' ', start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        notationView.setText(notation);
        // buildGameText reads movesText and the tags, so it runs after both are up to date.
        buildGameText();
        updateClocks();
    }

    private void appendComment(StringBuilder text, int ply, boolean comments) {
        if (comments && moveComments.get(ply) != null) {
            text.append('{').append(moveComments.get(ply)).append("} ");
        }
    }

    /** The game's PGN, "" while it has no move; comment braces are blanked and their offsets kept in commentBraces. */
    void buildGameText() {
        StringBuilder pgn = new StringBuilder();
        String[] values = gameTags.values();
        boolean[] saved = {saveEco, saveOpening, saveVariation, saveWhiteElo, saveBlackElo, savePlyCount,
            saveEventDate, saveTimeControl, saveTermination, saveTerminationDetails, saveAnnotator, saveDevice,
            saveWhiteType, saveBlackType};
        // Index 6 of the tag values is overwritten with the game's result, so the Result tag
        // always matches gameResult.
        values[6] = gameResult;
        // The first seven tags are always written; tag i from 7 on is written only when its save
        // flag saved[i - 7] is set and it has a value, so i = 7 is ECO with saveEco; the last tag
        // name is not written here.
        for (int i = 0; i < EtiquetasActivity.TAG_NAMES.length - 1; i++) {
            if (i < 7 || saved[i - 7] && !values[i].isEmpty()) {
                pgn.append('[').append(EtiquetasActivity.TAG_NAMES[i]).append(" \"").append(values[i]).append("\"]\n");
            }
        }
        // A game from any other start position records it as SetUp and FEN tags.
        if (!startFen.equals(standardStartFen)) {
            pgn.append("[SetUp \"1\"]\n[FEN \"").append(startFen).append("\"]\n");
        }
        if (saveOtherTags) {
            pgn.append(gameTags.otherTags);
        }
        pgn.append('\n');
        // base marks where the move text starts, so braces inside tag values are left alone.
        int base = pgn.length();
        pgn.append(movesText).append(gameResult);
        // A game without moves has no PGN text; the brace search then finds nothing.
        if (positionHistory.size() == 1) {
            pgn.setLength(0);
        }
        commentBraces.clear();
        commentsText = "";
        // Each "{" is paired with the next "}" and both are blanked with spaces, keeping their
        // offsets in commentBraces.
        for (int open = pgn.indexOf("{", base); open >= 0; open = pgn.indexOf("{", open + 1)) {
            int close = pgn.indexOf("}", open);
            commentBraces.put(open, close);
            pgn.setCharAt(open, ' ');
            pgn.setCharAt(close, ' ');
        }
        gameText = pgn.toString();
    }

    static void hideVariationsAndComments(PrincipalActivity activity) {
        activity.showVariations = false;
        activity.showComments = false;
    }

    /** Loads a game's PGN (tags optional; with the boolean a text without tags goes on from startFen); the boolean shows its last move, else its start. */
    static void loadGame(PrincipalActivity activity, String pgnText, boolean showLast) {
        PgnGame game;
        try {
            // With showLast a text without tags continues from the current startFen; otherwise it
            // starts from the standard position.
            game = PgnGame.parse(pgnText, showLast ? activity.startFen : activity.standardStartFen);
        } catch (IllegalArgumentException e) {
            // A text that does not parse leaves the current game as it is and only redraws the
            // notation.
            activity.showMessage(activity.getString(R.string.rec_partida_mal_formada) + "\n" + e.getMessage(), true);
            activity.refreshNotation();
            return;
        }
        activity.stopAutoPlay();
        if (!showLast) {
            // Opening a different game keeps the old one in the session history; a continuation of
            // the same game does not.
            activity.archiveGame();
        }
        // Tags are replaced only when the text has some; FEN and SetUp are skipped because
        // buildGameText writes them from startFen.
        if (!game.tags.isEmpty()) {
            activity.gameTags = new GameTags();
            for (Map.Entry<String, String> tag : game.tags.entrySet()) {
                if (!tag.getKey().equals("FEN") && !tag.getKey().equals("SetUp")) {
                    activity.gameTags.set(tag.getKey(), tag.getValue());
                }
            }
            activity.setSaveFlags();
        }
        String result = game.result;
        // startGameFrom empties the lists and resets the clock; the moves are then replayed to
        // rebuild each ply's FEN.
        activity.startGameFrom(game.startFen);
        ChessPosition position = ChessPosition.fromFen(game.startFen);
        for (int i = 0; i < game.uciMoves.size(); i++) {
            position.play(game.uciMoves.get(i));
            activity.positionHistory.add(game.sanMoves.get(i) + "|" + position.toFen());
            activity.moveList.add(game.uciMoves.get(i));
        }
        // The parser's keys are ply numbers in the same sense, so they go in unchanged.
        for (Map.Entry<Integer, String> comment : game.comments.entrySet()) {
            activity.moveComments.put(comment.getKey(), comment.getValue());
        }
        for (Map.Entry<Integer, String> variation : game.variations.entrySet()) {
            activity.moveVariations.put(variation.getKey(), variation.getValue());
        }
        activity.gameResult = result;
        activity.gameTags.result = result;
        // A game also counts as finished when its last position is mate or stalemate, even with
        // result "*".
        activity.gameFinished = !result.equals("*") || position.isCheckmate() || position.isStalemate();
        activity.gameModified = showLast;
        // A game read from a file opens with tapToMove set, which lets moveForward show the swipe
        // hint.
        activity.tapToMove = !showLast;
        // A continuation shows its last position; a loaded game shows its start, or its end when
        // cla_PosicionCarga is 2.
        activity.goToPly(showLast || activity.intPref("cla_PosicionCarga", 1) == 2 ? activity.positionHistory.size() - 1 : 0);
        if (activity.pendingAutoPlay) {
            activity.pendingAutoPlay = false;
            activity.startAutoPlay();
        }
    }

    /** Sets the White, Result and Black tags; "" keeps a value. */
    static void setTags(PrincipalActivity activity, String white, String result, String black) {
        if (!white.isEmpty()) {
            activity.gameTags.white = white;
        }
        if (!result.isEmpty()) {
            activity.gameTags.result = result;
        }
        if (!black.isEmpty()) {
            activity.gameTags.black = black;
        }
        // Only the PGN text is rebuilt; the notation and clock line keep the old names until the
        // next refreshNotation.
        activity.buildGameText();
    }

    static void newGame(PrincipalActivity activity) {
        // Autoplay and engines stop before the old game is archived and replaced.
        activity.stopAutoPlay();
        activity.stopEngines();
        activity.archiveGame();
        activity.newGameTags();
        activity.startGameFrom(activity.standardStartFen);
        activity.tapToMove = false;
        activity.gameModified = false;
        activity.showComments = true;
        activity.showVariations = true;
        // In a match, or when an engine plays White as opponent, the engine makes the first move;
        // requestEngineMove checks again whether a slot plays the side to move.
        if (activity.tournamentActive || activity.whiteSlot > 0 && activity.sideToMove.equals("w") && activity.engineOpponent) {
            requestEngineMove(activity);
        }
    }

    // ---- Navigation ----

    static void moveForward(PrincipalActivity activity) {
        // Past the last ply there is nothing to show, and a running autoplay stops there, which is
        // how autoplay ends.
        if (activity.currentPly < activity.positionHistory.size() - 1) {
            activity.goToPly(activity.currentPly + 1);
            // The swipe hint shows at most once per session and only while the setting allows it.
            if (activity.tapToMove && !activity.swipeHintDismissed
                    && activity.preferences.getBoolean("cla_MostrarAvisoSwipeJugadas", true)) {
                activity.swipeHintDismissed = true;
                activity.showHint(R.string.rec_aviso_swipe, 1);
            }
        } else if (activity.autoPlayActive) {
            activity.stopAutoPlay();
        }
    }

    static void moveBackward(PrincipalActivity activity) {
        activity.goToPly(activity.currentPly - 1);
    }

    /** The back button: one move back; in board-editing mode it leaves the editor. */
    static void backPressed(PrincipalActivity activity) {
        if (activity.boardEditing) {
            activity.finishEditing();
            return;
        }
        moveBackward(activity);
        // The long-press hint keeps showing until its setting is turned off.
        if (activity.preferences.getBoolean("cla_MostrarAvisoClickLargo", true)) {
            activity.showHint(R.string.rec_aviso_click_largo, 0);
        }
    }

    /** The back button's long press: to the start of the game. */
    static void goToStart(PrincipalActivity activity) {
        activity.goToPly(0);
    }

    /** Shows a ply; -1 is the next move. */
    static void showPly(PrincipalActivity activity, int ply) {
        if (ply == -1) {
            moveForward(activity);
        } else {
            activity.goToPly(ply);
        }
    }

    /** Marks the move of a ply as the last move on the board and closes the move list. */
    static void markLastMove(PrincipalActivity activity, int ply) {
        // Ply 0 or a ply with no move gives "", which clears the highlight to -1.
        String move = ply > 0 && ply < activity.moveList.size() ? activity.moveList.get(ply) : "";
        boolean known = move.length() >= 4;
        // "e2e4" gives from X 4, Y 6 and to X 4, Y 4.
        activity.highlightFromX = known ? move.charAt(0) - 'a' : -1;
        activity.highlightFromY = known ? '8' - move.charAt(1) : -1;
        activity.highlightToX = known ? move.charAt(2) - 'a' : -1;
        activity.highlightToY = known ? '8' - move.charAt(3) : -1;
        // goToPly calls this with ply equal to currentPly, which leaves the list open there;
        // callers passing another ply close it.
        if (activity.moveListDialog != null && ply != activity.currentPly) {
            activity.moveListDialog.dismiss();
            activity.moveListDialog = null;
        }
    }

    /** A touched word of the notation, between start and end: its move is shown. */
    static void showTouchedMove(PrincipalActivity activity, int start, int end) {
        // The first ply whose SAN starts inside the touched range is shown.
        for (int ply = 1; ply < activity.moveOffsets.size(); ply++) {
            if (activity.moveOffsets.get(ply) >= start && activity.moveOffsets.get(ply) < end) {
                activity.goToPly(ply);
                return;
            }
        }
        // When no move starts in the range, touchedWordCode must hold a ply as digits.
        activity.goToPly(Integer.parseInt(activity.touchedWordCode));
    }

    static boolean isCurrentMoveAt(PrincipalActivity activity, int start) {
        // True when the current ply's SAN starts at the given offset; ply 0 never matches.
        return activity.currentPly > 0 && activity.currentPly < activity.moveOffsets.size()
                && activity.moveOffsets.get(activity.currentPly) == start;
    }

    /** A touch further into the notation opens the list of moves. */
    static void showMoveList(PrincipalActivity activity) {
        ListView list = new ListView(activity);
        // Rows come from moveListEntries as built by the last moveText call.
        list.setAdapter(new ColorizedListAdapter(activity, activity, activity.moveListEntries));
        list.setOnItemClickListener(new ListItemClickListener(activity));
        list.setBackgroundColor(activity.notationBackgroundColor);
        // The dialog is kept so markLastMove can close it.
        activity.moveListDialog = new AlertDialog.Builder(activity).setView(list).show();
    }

    void startAutoPlay() {
        autoPlayActive = true;
        autoPlay = true;
        // The delay setting is in seconds: 2 gives 2000 ms before the first step.
        autoPlayHandler.postDelayed(autoPlayRunnable, autoPlayDelay * 1000L);
    }

    void stopAutoPlay() {
        autoPlayActive = false;
        autoPlay = false;
        // Pending steps are removed so no autoplay step fires after stopping.
        autoPlayHandler.removeCallbacks(autoPlayRunnable);
    }

    void flipBoard() {
        boardView.flipped = !boardView.flipped;
        boardView.invalidate();
    }

    void hidePanel() {
        notationView.setVisibility(View.GONE);
        panelVisible = false;
    }

    void showPanel() {
        notationView.setVisibility(View.VISIBLE);
        panelVisible = true;
    }

    /** A hint with a "don't show again" box; index is PreferenceCheckListener's case. */
    void showHint(int text, int index) {
        CheckBox box = new CheckBox(this);
        box.setText(R.string.rec_no_mostrar_mas);
        // The box's state goes to PreferenceCheckListener with the hint's index when the dialog is
        // confirmed.
        new AlertDialog.Builder(this).setMessage(text).setView(box)
                .setPositiveButton(R.string.rec_aceptar, new PreferenceCheckListener(this, index, box)).show();
    }

    // ---- Board editor ----

    /** In the editor: the glyph rows of positionLabel pick the piece, its last line the options. */
    boolean editLabelTouched(MotionEvent event) {
        // Outside the editor the touch is not consumed; inside it every touch is.
        if (!boardEditing || event.getAction() != MotionEvent.ACTION_DOWN || positionLabel.getLayout() == null) {
            return boardEditing;
        }
        android.text.Layout layout = positionLabel.getLayout();
        int line = layout.getLineForVertical((int) event.getY());
        int offset = layout.getOffsetForHorizontal(line, event.getX());
        String text = positionLabel.getText().toString();
        if (line >= 2) {
            showPositionOptions();
            return true;
        }
        // The index of a glyph in this string is the index of its letter in "KQRBNPkqrbnp", so the
        // second glyph selects "Q".
        String glyphs = "\u2654\u2655\u2656\u2657\u2658\u2659\u265a\u265b\u265c\u265d\u265e\u265f";
        int glyph = glyphs.indexOf(text.charAt(Math.min(offset, text.length() - 1)));
        // The offset can fall just after the glyph, so the character before it is tried too.
        if (glyph < 0 && offset > 0) {
            glyph = glyphs.indexOf(text.charAt(offset - 1));
        }
        if (glyph >= 0) {
            selectedPiece = "KQRBNPkqrbnp".substring(glyph, glyph + 1);
        }
        return true;
    }

    /** The position-options dialog of the editor: side to move, castling, en passant, counters. */
    void showPositionOptions() {
        // Fields of fen: [1] side to move, [2] castling, [3] en passant, [4] halfmove clock, [5]
        // move number.
        String[] parts = fen.split(" ");
        Dialog dialog = new Dialog(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        android.widget.RadioGroup side = new android.widget.RadioGroup(this);
        RadioButton white = new RadioButton(this);
        white.setText("w");
        RadioButton black = new RadioButton(this);
        black.setText("b");
        side.addView(white);
        side.addView(black);
        (parts[1].equals("b") ? black : white).setChecked(true);
        layout.addView(side);
        CheckBox[] boxes = new CheckBox[4];
        for (int i = 0; i < 4; i++) {
            boxes[i] = new CheckBox(this);
            boxes[i].setText("KQkq".substring(i, i + 1));
            boxes[i].setChecked(parts[2].contains(boxes[i].getText()));
            layout.addView(boxes[i]);
        }
        boxes[0].setOnClickListener(new ToggleFirstCheckBoxListener(this, boxes[0]));
        boxes[1].setOnClickListener(new ToggleSecondCheckBoxListener(this, boxes[1]));
        boxes[2].setOnClickListener(new ToggleThirdCheckBoxListener(this, boxes[2]));
        boxes[3].setOnClickListener(new ToggleFourthCheckBoxListener(this, boxes[3]));
        EditText[] fields = new EditText[3];
        for (int i = 0; i < 3; i++) {
            fields[i] = new EditText(this);
            // The current values show as hints, so an empty field can be read as unchanged.
            fields[i].setHint(parts[3 + i]);
            layout.addView(fields[i]);
        }
        android.widget.Button ok = new android.widget.Button(this);
        ok.setText(R.string.rec_aceptar);
        ok.setOnClickListener(new PositionOptionsOkListener(this, white, black, boxes[0], boxes[1], boxes[2], boxes[3],
                fields[0], fields[1], fields[2], dialog));
        android.widget.Button cancel = new android.widget.Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new DismissDialogListener(this, dialog));
        layout.addView(ok);
        layout.addView(cancel);
        dialog.setContentView(layout);
        dialog.show();
    }

    /** Places a piece: in the editor on fen's board; after a promotion choice it ends the move. */
    static void placePiece(PrincipalActivity activity, String piece, int row, int column) {
        if (activity.boardEditing) {
            activity.board[row][column] = piece;
            // A position is built from the edited board only to render its board field; the other
            // FEN fields are kept from fen.
            ChessPosition placement = new ChessPosition();
            for (int r = 0; r < 8; r++) {
                placement.board[r] = activity.board[r].clone();
            }
            String boardField = placement.toFen().split(" ")[0];
            // For example "8/8/8/8/8/8/8/K6k w - - 0 1" with a piece added keeps " w - - 0 1" and
            // replaces only the part before the first space.
            activity.fen = boardField + activity.fen.substring(activity.fen.indexOf(' '));
            activity.refreshBoard();
            return;
        }
        // Outside the editor this completes a promotion: "e7e8" plus "q" becomes "e7e8q", already
        // in moveList, so commitMove must not add it again.
        String move = activity.moveList.get(activity.moveList.size() - 1) + piece.toLowerCase(Locale.UK);
        activity.commitMove(move, true);
    }

    /** Leaves the editor and starts a game from fen, or stays when fen is no legal position. */
    void finishEditing() {
        try {
            // Parsing and listing moves test the position; any RuntimeException keeps the editor
            // open with the message, and toFen stores the normalised FEN.
            ChessPosition position = ChessPosition.fromFen(fen);
            position.legalMoves();
            fen = position.toFen();
        } catch (RuntimeException e) {
            showMessage(getString(R.string.rec_posicion_ilegal) + "\n" + e.getMessage(), true);
            return;
        }
        boardEditing = false;
        boardView.setEditarTableroView(false);
        infoPanel.setVisibility(View.GONE);
        menuPanel.setVisibility(View.VISIBLE);
        engineSelectPanel.setVisibility(View.VISIBLE);
        analysisPanel.setVisibility(View.VISIBLE);
        // The editor's position replaces the game, with new tags; gameModified marks it unsaved.
        archiveGame();
        newGameTags();
        startGameFrom(fen);
        tapToMove = false;
        gameModified = true;
    }

    // ---- Main menu ----

    /** Row 0: set up a position. */
    static void setUpPosition(PrincipalActivity activity) {
        activity.showList(R.array.nueva_posicion, new NewGameDialogListener(activity));
    }

    /** Row 2: the result. */
    static void chooseResult(PrincipalActivity activity) {
        String[] results = activity.getResources().getStringArray(R.array.resultados);
        // The checked item is the current result's index, or -1, no item, when the result is not
        // among the rows.
        new AlertDialog.Builder(activity).setSingleChoiceItems(results,
                Arrays.asList(results).indexOf(activity.gameResult), new GameResultClickListener(activity)).show();
    }

    /** Row 3: the position as FEN, with Copy. */
    static void showFen(PrincipalActivity activity) {
        new AlertDialog.Builder(activity).setMessage(activity.currentFen)
                .setNeutralButton(R.string.rec_copiar, new CopyTextClickListener(activity, activity.currentFen))
                .setPositiveButton(R.string.rec_aceptar, new CloseFenDialogListener(activity)).show();
    }

    /** Row 4: search the loaded file for the games between this game's two players. */
    static void searchPlayerGames(PrincipalActivity activity) {
        // Without a loaded file there is nothing to search.
        if (activity.gameFile.isEmpty()) {
            activity.showMessage(activity.getString(R.string.rec_partidas_no_enc), true);
            return;
        }
        new AlertDialog.Builder(activity).setMessage(activity.gameTags.white + " - " + activity.gameTags.black)
                .setPositiveButton(R.string.rec_aceptar, new ConfirmPairClickListener(activity, activity.gameTags.white, activity.gameTags.black))
                .setNegativeButton(android.R.string.cancel, new NoOpClickListener(activity)).show();
    }

    /** Searches gameFile for the games whose players match both terms. */
    static void searchGames(PrincipalActivity activity, String first, String second, int position) {
        activity.firstSearchTerm = first;
        activity.secondSearchTerm = second;
        activity.searchActive = true;
        activity.gameListSource = 2;
        activity.selectedSearchGame = -1;
        // position is 1-based here and selectedListPosition 0-based.
        activity.selectedListPosition = position - 1;
        new LoadTagsTask(activity).execute();
    }

    /** Row 5: evaluate the position to a depth the user types (8 when empty). */
    static void askAnalysisDepth(PrincipalActivity activity) {
        EditText depth = new EditText(activity);
        depth.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        depth.setHint("8");
        new AlertDialog.Builder(activity).setView(depth)
                .setPositiveButton(R.string.rec_aceptar, new DelayedTextValueListener(activity, 8, depth))
                .setNegativeButton(android.R.string.cancel, new EmptyDialogClickListener(activity)).show();
    }

    /** Row 6: the engine level. */
    static void chooseEngineLevel(PrincipalActivity activity) {
        // engineLevel is 1-based and the dialog's index 0-based.
        new AlertDialog.Builder(activity).setSingleChoiceItems(activity.getResources().getStringArray(R.array.Nivel_Jugadas),
                activity.engineLevel - 1, new DialogChoiceClickListener(activity)).show();
    }

    static void setEngineLevel(PrincipalActivity activity, int which) {
        activity.engineLevel = which + 1;
        activity.prefsEditor.putString("cla_NivelJugadas", String.valueOf(which + 1));
        activity.prefsEditor.commit();
        // Levels above 16 are clock levels, so a new level resets the clock.
        activity.resetClock();
    }

    /** Row 10: the book moves of the shown position. */
    static void showBookMoves(PrincipalActivity activity) {
        if (activity.book == null) {
            activity.showMessage(activity.getString(R.string.rec_dir_adminpgn_libros_bin), false);
            return;
        }
        // Runs at once rather than posted, since the user asked for it.
        new BookDisplayUpdaterRunnable(activity, activity.currentFen).run();
    }

    /** Row 12: buy the full version. */
    static void buyFullVersion(PrincipalActivity activity) {
        activity.iabHelper.launchPurchaseFlow(activity, "itmscupr", 10001, new PurchaseResultHandler(activity));
    }

    boolean isLicensed() {
        return purchased;
    }

    // ---- Files ----

    /** The file menu: rows that replace the game ask first when it has unsaved changes. */
    void fileMenu(int row) {
        // Rows 3, 4 and 6 do not replace the game and run without asking; any other row asks first
        // when the game has unsaved moves.
        switch (row) {
            case 3:
                new AlertDialog.Builder(this).setMessage(R.string.rec_archivo)
                        .setPositiveButton("PGN", new PgnOptionClickListener(this))
                        .setNeutralButton("FEN", new DialogOptionClickListener(this, 5)).show();
                return;
            case 4:
                listGamesOrFenFiles(this, 4);
                return;
            case 6:
                String path = new File(pgnFolder, gameTags.white + "-" + gameTags.black + ".pgn").getPath();
                new AlertDialog.Builder(this).setMessage(path)
                        .setPositiveButton(R.string.rec_guardar, new DismissAndCallListener(this, path))
                        .setNegativeButton(android.R.string.cancel, new DismissDialogClickListener(this)).show();
                return;
            default:
                MenuOptionClickListener option = new MenuOptionClickListener(this, row);
                if (gameModified && positionHistory.size() > 1) {
                    new AlertDialog.Builder(this).setMessage(R.string.rec_descartar_partida)
                            .setPositiveButton(R.string.rec_continuar, option)
                            .setNegativeButton(android.R.string.cancel, new IgnoreDialogClickListener(this)).show();
                } else {
                    // With nothing to lose the option runs at once, as if confirmed.
                    option.onClick(null, 0);
                }
        }
    }

    /** File rows 3 and 4: 5 browses the FEN files, 4 reads the game list of gameFile again. */
    static void listGamesOrFenFiles(PrincipalActivity activity, int option) {
        // Option 5 browses the FEN folder; otherwise the game list of the last PGN file is read
        // again as a whole file, not as search results.
        if (option == 5) {
            activity.fileType = "fen";
            activity.currentFolder = activity.fenFolder;
            openPgnFile(activity);
        } else if (activity.gameFile.isEmpty()) {
            activity.showMessage(activity.getString(R.string.rec_partidas_no_enc), true);
        } else {
            activity.searchActive = false;
            activity.gameListSource = 1;
            new LoadTagsTask(activity).execute();
        }
    }

    /** Opens the file browser for fileType in currentFolder. */
    static void openPgnFile(PrincipalActivity activity) {
        Intent intent = new Intent(activity, ExplorerActivity.class);
        // The browser gets menu option 5 for FEN files and 1 for PGN files.
        intent.putExtra("cla_OpcMenuArchivo", activity.fileType.equals("fen") ? 5 : 1);
        intent.putExtra("cla_sPath", activity.currentFolder.getPath());
        intent.putExtra("cla_sNomFichero", "");
        intent.putExtra("cla_sTipoFichero", activity.fileType);
        activity.startActivityForResult(intent, 100);
    }

    String readText(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop stops at end of stream, where read returns -1; the whole file is held in
            // memory and decoded once with the chosen encoding.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), Charset.forName(encoding));
        }
    }

    /** Fills gameList with the file's games: "1" found, "0" none (or none matched), "-1" unreadable. */
    String readGameList(String path) {
        List<String> games;
        try {
            games = PgnGame.listGames(readText(path));
        } catch (IOException | RuntimeException e) {
            // An unreadable or unparsable file gives "-1" and leaves the old list.
            return "-1";
        }
        List<String> matches = new ArrayList<>();
        for (String game : games) {
            // A line "2 A - B 1-0 ?" is cut after the number and before the last two fields,
            // leaving "A - B"; names with spaces survive because the cut works from both ends.
            String players = game.substring(game.indexOf(' ') + 1, game.lastIndexOf(' ', game.lastIndexOf(' ') - 1));
            // Without a search every game matches; with one, both colour orders match, ignoring
            // case.
            if (!searchActive || players.equalsIgnoreCase(firstSearchTerm + " - " + secondSearchTerm)
                    || players.equalsIgnoreCase(secondSearchTerm + " - " + firstSearchTerm)) {
                matches.add(game);
            }
        }
        gameList.games.clear();
        // When nothing matches, the whole file is listed but "0" is returned.
        gameList.games.addAll(matches.isEmpty() ? games : matches);
        // The adapter is told on the main thread, whichever thread read the file.
        runOnUiThread(gameList::notifyDataSetChanged);
        return matches.isEmpty() ? "0" : "1";
    }

    /** The text of game index of a PGN file, or "" when there is none. */
    static String readGame(PrincipalActivity activity, String path, int index) {
        try {
            List<String> games = PgnGame.splitGames(activity.readText(path));
            // An index outside the file gives "" rather than an exception.
            return index >= 0 && index < games.size() ? games.get(index) : "";
        } catch (IOException e) {
            return "";
        }
    }

    void showGameList() {
        // On a large screen in side-list mode the list is shown beside the board and no activity
        // starts.
        if (largeScreen && gameListPanelMode == 1) {
            gameListView.setVisibility(View.VISIBLE);
            return;
        }
        Intent intent = new Intent(this, PartidasActivity.class);
        intent.putExtra("cla_PartidaSel", selectedGame);
        // -1 for no choice becomes row 0.
        intent.putExtra("cla_PartidaSelLista", Math.max(0, selectedListPosition));
        intent.putExtra("cla_Fichero", gameFile);
        intent.putStringArrayListExtra("cla_ListaPartidas", new ArrayList<>(gameList.games));
        startActivityForResult(intent, 2300);
    }

    /** A FEN file: its first line starts a game. */
    void loadFenFile(File file) {
        try {
            // Only the first line of the file counts; it is parsed and rendered again, so fen
            // holds the normalised form.
            String position = readText(file.getPath()).trim().split("\\R")[0].trim();
            fen = ChessPosition.fromFen(position).toFen();
        } catch (IOException | RuntimeException e) {
            showMessage(getString(R.string.rec_fallo_al_leer_fichero), true);
            return;
        }
        archiveGame();
        newGameTags();
        startGameFrom(fen);
        tapToMove = false;
        gameModified = false;
    }

    static void showGameHistory(PrincipalActivity activity) {
        String[] rows = new String[activity.gameHistory.size()];
        for (int i = 0; i < rows.length; i++) {
            PgnGame game = PgnGame.parse(activity.gameHistory.get(i));
            // Each row shows the number, the players and the count of main-line moves.
            rows[i] = (i + 1) + ". " + game.tags.get("White") + " - " + game.tags.get("Black") + " (" + game.sanMoves.size() + ")";
        }
        new AlertDialog.Builder(activity).setItems(rows,
                (dialog, which) -> loadGame(activity, activity.gameHistory.get(which), false)).show();
    }

    /** Appends the game's PGN to a file. */
    static void appendGame(PrincipalActivity activity, String path) {
        String text = activity.pgnText();
        File file = new File(path);
        file.getParentFile().mkdirs();
        // The file is opened for appending, and each game is followed by a blank line so the next
        // one starts apart.
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write((text + "\n\n").getBytes(Charset.forName(activity.encoding)));
            // The game counts as saved only when the write succeeded.
            activity.gameModified = false;
        } catch (IOException e) {
            activity.showMessage(e.getMessage(), false);
        }
    }

    /** Save row 1: the position is added to the FEN file of the FEN folder. */
    static void savePosition(PrincipalActivity activity) {
        File file = new File(activity.fenFolder, "posiciones.fen");
        try (OutputStream out = new FileOutputStream(file, true)) {
            // Positions are always written as UTF-8, one FEN per line.
            out.write((activity.currentFen + "\n").getBytes(StandardCharsets.UTF_8));
            activity.showMessage(file.getPath(), true);
        } catch (IOException e) {
            activity.showMessage(e.getMessage(), false);
        }
    }

    /** Save row 3: the game is appended to partidas.pgn in the PGN folder. */
    static void saveToGamesFile(PrincipalActivity activity) {
        saveGame(activity, new File(activity.pgnFolder, "partidas.pgn").getPath());
    }

    /** Save row 5: the game goes to the favourites, or the favourites file is opened. */
    static void showFavorites(PrincipalActivity activity) {
        activity.currentFolder = new File(activity.dataDirectory);
        new AlertDialog.Builder(activity).setMessage(activity.dataDirectory + "/fav1.pgn")
                .setPositiveButton(R.string.rec_guardar, new FavoritesRenameClickListener(activity))
                .setNeutralButton("PGN", new PgnFormatClickListener(activity))
                .setNegativeButton(android.R.string.cancel, new CloseDialogListener(activity)).show();
    }

    /** Saves the game to a path and says where. */
    static void saveGame(PrincipalActivity activity, String path) {
        appendGame(activity, path);
        activity.showMessage(path, true);
    }

    // ---- Engines: lists, install, start, settings, slots ----

    /** "sin usar" (no engine) then the app, oex, library and user engines, as the engine dialogs list them. */
    ArrayList<String> allEngines() {
        ArrayList<String> engines = new ArrayList<>();
        // "sin usar" sits at index 0, so engine indices in the slot dialogs start at 1.
        engines.add("sin usar");
        engines.addAll(appEngines);
        engines.addAll(oexEngines);
        engines.addAll(libraryEngines);
        engines.addAll(userEngines);
        return engines;
    }

    int libraryIndex() {
        // The index of the last engine before the user engines: with one app, two library and one
        // user engine the list is "sin usar", app, lib, lib, user, and 5 - 1 - 1 = 3.
        return allEngines().size() - userEngines.size() - 1;
    }

    String activationMethod(String name) {
        // oex is checked before library and app; a name in none of them counts as a user engine.
        return oexEngines.contains(name) ? "MotoresInternosOex" : libraryEngines.contains(name) ? "MotoresInternosLibreria"
                : appEngines.contains(name) ? "MotoresInternosApp" : "MotoresInternosUsuario";
    }

    /** Engines of the app (lib*.so), of Open Exchange engine apps, of the library folder and installed by the user. */
    void scanEngines() {
        appEngines.clear();
        oexEngines.clear();
        libraryEngines.clear();
        userEngines.clear();
        String nativeFolder = getApplicationInfo().nativeLibraryDir;
        File[] libraries = nativeFolder == null ? null : new File(nativeFolder).listFiles();
        for (File file : libraries == null ? new File[0] : libraries) {
            String name = file.getName();
            // Executable "lib*.so" files of the app's native folder are engines named without
            // prefix and suffix: "libx.so" becomes "x".
            if (name.startsWith("lib") && name.endsWith(".so") && file.canExecute()) {
                appEngines.add(name.substring(3, name.length() - 3));
                enginePaths.put(name.substring(3, name.length() - 3), file.getPath());
            }
        }
        // Engine apps are found by the intent action they answer; their path points into the
        // engine folder, where loadOexEngine copies them.
        for (android.content.pm.ResolveInfo engineApp : getPackageManager().queryIntentActivities(new Intent("intent.chess.provider.ENGINE"), 0)) {
            oexEngines.add(engineApp.activityInfo.packageName);
            enginePaths.put(engineApp.activityInfo.packageName, new File(engineFolder, engineApp.activityInfo.packageName).getPath());
        }
        // Library engines are listed from the data folder's "motores", but their path also points
        // into the engine folder, where loadLibraryEngine copies them.
        String[] library = new File(dataDirectory, "motores").list();
        for (String name : library == null ? new String[0] : library) {
            libraryEngines.add(name);
            enginePaths.put(name, new File(engineFolder, name).getPath());
        }
        String[] installed = engineFolder.list();
        Arrays.sort(installed == null ? new String[0] : installed);
        for (String name : installed == null ? new String[0] : installed) {
            // A copied oex or library engine is already listed, so only the other files of the
            // engine folder count as user engines.
            if (!libraryEngines.contains(name) && !oexEngines.contains(name)) {
                userEngines.add(name);
                enginePaths.put(name, new File(engineFolder, name).getPath());
            }
        }
    }

    /** Copies an engine's executable into the engine folder and makes it executable. */
    boolean copyEngine(File source, String name) {
        File target = new File(engineFolder, name);
        // An existing file of the same name is overwritten.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[65536];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            showMessage(getString(R.string.rec_motor_no_activo) + ": " + source.getPath(), false);
            return false;
        }
        // The copy succeeds only when the executable bit could be set.
        return target.setExecutable(true);
    }

    /** Whether the device runs code of an ABI. */
    static boolean supportsAbi(String abi) {
        return Arrays.asList(android.os.Build.SUPPORTED_ABIS).contains(abi);
    }

    /** Engines row 2: the chosen file becomes a user engine. */
    void installEngine(File file) {
        if (copyEngine(file, file.getName())) {
            scanEngines();
            showMessage(file.getName(), true);
        }
    }

    static boolean loadOexEngine(PrincipalActivity activity, String engineName) {
        try {
            File folder = new File(activity.getPackageManager().getApplicationInfo(engineName, 0).nativeLibraryDir);
            // The first ".so" file of the engine app's native folder is copied under the app's
            // package name.
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".so"));
            if (files != null && files.length > 0) {
                return activity.copyEngine(files[0], engineName);
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // the engine app is gone: the message below says so
        }
        activity.showMessage(activity.getString(R.string.rec_motor_no_activo) + ": " + engineName, false);
        return false;
    }

    static boolean loadLibraryEngine(PrincipalActivity activity, String engineName) {
        File source = new File(new File(activity.dataDirectory, "motores"), engineName);
        if (!source.isFile()) {
            activity.showMessage(activity.getString(R.string.rec_motor_no_activo) + ": " + engineName, false);
            return false;
        }
        return activity.copyEngine(source, engineName);
    }

    static boolean hasMemoryFor(PrincipalActivity activity, String engineName) {
        // Up to three engines are kept; a name already kept always fits.
        return activity.cachedEngines.size() < 3 || activity.cachedEngines.contains(engineName);
    }

    /** Starts an engine's process (UCI handshake); with showSettings 1 its settings dialog follows. */
    static void startEngine(PrincipalActivity activity, String engineName, String activationMethod, int showSettings) {
        String[] settings = activity.preferences.getString(engineName, ENGINE_SETTINGS_DEFAULT).split("\\|");
        // An engine already running under this name is stopped first, so one name has one process.
        UciEngine old = activity.runningEngines.remove(engineName);
        if (old != null) {
            old.disconnect();
        }
        activity.cachedEngines.remove(engineName);
        String path = activity.enginePaths.get(engineName);
        UciEngine engine = new UciEngine(engineName, path == null ? "" : path, activity.engineListener);
        // settings[1] and settings[2] are the stored hash and cpu values; a failed connect leaves
        // no engine under the name and clears the waiting slot.
        if (!engine.connect(Integer.parseInt(settings[1]), Integer.parseInt(settings[2]), activity.syzygyPath, 10000)) {
            activity.showMessage(activity.getString(R.string.rec_motor_no_activo) + ": " + engineName, false);
            activity.pendingEngineSlot = -1;
            return;
        }
        activity.runningEngines.put(engineName, engine);
        activity.cachedEngines.add(engineName);
        // Every slot named after this engine gets the new instance, which matters after a restart.
        if (engineName.equals(activity.firstEngineName)) {
            activity.firstEngine = engine;
        }
        if (engineName.equals(activity.secondEngineName)) {
            activity.secondEngine = engine;
        }
        if (engineName.equals(activity.thirdEngineName)) {
            activity.thirdEngine = engine;
        }
        if (showSettings == 1) {
            activity.showEngineSettings(engineName, settings);
        }
    }

    static final String[] TIME_OPTIONS = {"500", "1000", "2000", "5000", "10000"};
    static final String[] HASH_OPTIONS = {"16", "32", "64", "128", "256"};
    static final String[] CPU_OPTIONS = {"1", "2", "4"};

    /** The engine's settings dialog: time, hash and cpu, stored as "time|hash|cpu" under its name. */
    void showEngineSettings(String engineName, String[] settings) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Spinner[] spinners = new Spinner[3];
        String[][] options = {TIME_OPTIONS, HASH_OPTIONS, CPU_OPTIONS};
        for (int i = 0; i < 3; i++) {
            spinners[i] = new Spinner(this);
            spinners[i].setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options[i]));
            // A stored value missing from the options selects the first option.
            spinners[i].setSelection(Math.max(0, Arrays.asList(options[i]).indexOf(settings[i])));
            layout.addView(spinners[i]);
        }
        ArrayList<String> times = new ArrayList<>(Arrays.asList(TIME_OPTIONS));
        spinners[0].setOnItemSelectedListener(new TimeControlSpinnerListener(this, Math.max(0, times.indexOf(settings[0])), times, spinners[0]));
        spinners[1].setOnItemSelectedListener(new EngineSpinnerListener(this, engineName, 0, spinners[1]));
        spinners[2].setOnItemSelectedListener(new NoOpSpinnerListener(this));
        new AlertDialog.Builder(this).setTitle(engineName).setView(layout)
                .setPositiveButton(R.string.rec_aceptar, new EngineSaveDialogListener(this, engineName, spinners[0], spinners[1], spinners[2]))
                .setNegativeButton(android.R.string.cancel, new TournamentCancelListener(this)).show();
    }

    /** Sends the stored hash and cpu settings to a running engine. */
    void applySettings(UciEngine engine) {
        // Engines with no stored settings get the default hash and cpu.
        String[] settings = preferences.getString(engine.name, ENGINE_SETTINGS_DEFAULT).split("\\|");
        engine.send("setoption name Hash value " + settings[1]);
        engine.send("setoption name Threads value " + settings[2]);
    }

    /** Puts a started engine in slot 1 (White) or 2 (Black). */
    static void activateEngine(PrincipalActivity activity, String engineName, int slot, int engineIndex, int libraryIndex) {
        // An engine that has stopped is started again by running; one that was never started is
        // started here.
        UciEngine engine = activity.running(activity.runningEngines.get(engineName));
        if (engine == null) {
            startEngine(activity, engineName, activity.activationMethod(engineName), 0);
            engine = activity.runningEngines.get(engineName);
            if (engine == null) {
                return;
            }
        }
        activity.applySettings(engine);
        if (slot == 1) {
            activity.firstEngine = engine;
            activity.firstEngineActive = true;
            activity.firstEngineName = engineName;
            activity.whiteEngineIndex = engineIndex;
            activity.whiteSlot = 1;
            // The slot's colour tag takes the engine's name, leaving the other tags as they are.
            setTags(activity, engineName, "", "");
        } else {
            activity.secondEngine = engine;
            activity.secondEngineActive = true;
            activity.secondEngineName = engineName;
            activity.blackEngineIndex = engineIndex;
            activity.blackSlot = 2;
            setTags(activity, "", "", engineName);
        }
        activity.engineOpponent = true;
        activity.pendingEngineSlot = -1;
        activity.refreshNotation();
        if (activity.showEngineHint) {
            activity.showHint(R.string.rec_aviso_motor, 4);
        }
        // Outside a match the engine moves at once when its colour is to move.
        if (!activity.tournamentActive && activity.slotFor(activity.sideToMove) == slot) {
            requestEngineMove(activity);
        }
    }

    /** An engine before a slot takes it or it is asked to search; one that no longer runs is started again. */
    UciEngine running(UciEngine engine) {
        // A stopped engine is restarted under its name and the new instance returned; null stays
        // null.
        if (engine != null && !engine.isConnected()) {
            startEngine(this, engine.name, activationMethod(engine.name), 0);
            return runningEngines.get(engine.name);
        }
        return engine;
    }

    /** Puts a started engine in slot 3, the analysis engine. */
    static void activateCachedEngine(PrincipalActivity activity, String engineName, int engineIndex, int libraryIndex) {
        UciEngine engine = activity.running(activity.runningEngines.get(engineName));
        if (engine == null) {
            return;
        }
        activity.applySettings(engine);
        activity.thirdEngine = engine;
        activity.thirdEngineActive = true;
        activity.thirdEngineName = engineName;
        activity.thirdEngineIndex = engineIndex;
        activity.thirdEngineConfig.engineName = engineName;
        // Only slot 3 saves its choice here; slots 1 and 2 are saved in onStop.
        activity.choiceEditor.putString("cla_MotorElegido", engineName);
        activity.choiceEditor.commit();
        activity.pendingEngineSlot = -1;
    }

    /** Engines rows 3 and 4: the engine of slot 1 or 2. */
    static void chooseSlotEngine(PrincipalActivity activity, int slot) {
        activity.scanEngines();
        ArrayList<String> engines = activity.allEngines();
        CharSequence[] items = engines.toArray(new CharSequence[0]);
        // No engine in the slot checks row 0, "sin usar".
        int checked = Math.max(0, engines.indexOf(slot == 1 ? activity.firstEngineName : activity.secondEngineName));
        new AlertDialog.Builder(activity).setSingleChoiceItems(items, checked,
                new EngineSelectDialogListener(activity, slot, items, activity.libraryIndex())).show();
    }

    /** Engines row 5: the analysis engine (slot 3). */
    static void chooseAnalysisEngine(PrincipalActivity activity) {
        activity.scanEngines();
        ArrayList<String> engines = activity.allEngines();
        CharSequence[] items = engines.toArray(new CharSequence[0]);
        new AlertDialog.Builder(activity).setSingleChoiceItems(items, Math.max(0, engines.indexOf(activity.thirdEngineName)),
                new DefaultEngineDialogListener(activity, items, activity.libraryIndex())).show();
    }

    /** Engines row 6: restart or configure an engine. */
    static void chooseEngineToConfigure(PrincipalActivity activity) {
        activity.scanEngines();
        ArrayList<String> engines = activity.allEngines();
        // "sin usar" is removed, since it is no engine to configure.
        engines.remove(0);
        activity.showEngineList(engines, new EngineChoiceDialogListener(activity, engines.toArray(new CharSequence[0])));
    }

    void showEngineList(ArrayList<String> engines, android.content.DialogInterface.OnClickListener listener) {
        // An empty list shows a message instead of an empty dialog.
        if (engines.isEmpty()) {
            showMessage(getString(R.string.rec_motor_no_activo), true);
            return;
        }
        new AlertDialog.Builder(this).setItems(engines.toArray(new CharSequence[0]), listener).show();
    }

    boolean isModuleAvailable() {
        scanEngines();
        return !userEngines.isEmpty();
    }

    /** Engines row 7: remove an installed engine. */
    static void chooseEngineToRemove(PrincipalActivity activity) {
        activity.showEngineList(activity.userEngines,
                new EngineSelectionListener(activity, activity.userEngines.toArray(new CharSequence[0])));
    }

    /** Removes an installed engine that sits in no slot. */
    static void removeEngine(PrincipalActivity activity, String engineName) {
        UciEngine engine = activity.runningEngines.remove(engineName);
        if (engine != null) {
            engine.disconnect();
        }
        activity.cachedEngines.remove(engineName);
        // The file in the engine folder is deleted and the lists scanned again, so the name leaves
        // userEngines.
        new File(activity.engineFolder, engineName).delete();
        activity.scanEngines();
        activity.showMessage(engineName, true);
    }

    /** Engines row 8: the easy engine plays White or Black. */
    static void chooseEasyEngineSide(PrincipalActivity activity) {
        activity.engineOpponent = true;
        activity.showList(R.array.motor_facil, new EngineChoiceListener(activity));
    }

    /** Engines row 13: the installed engines; one is shown with its details. */
    static void showInstalledEngines(PrincipalActivity activity) {
        activity.scanEngines();
        ArrayList<String> engines = activity.allEngines();
        engines.remove(0);
        activity.showEngineList(engines, new EngineDetailsListener(activity, engines.toArray(new CharSequence[0])));
    }

    /** Shows an engine's details; an installed engine in no slot can be removed from there. */
    static void selectEngine(PrincipalActivity activity, String engineName) {
        UciEngine engine = activity.runningEngines.get(engineName);
        activity.inputField.append(engineName + "\n" + activity.enginePaths.get(engineName) + "\n"
                + (engine != null ? engine.idName + "\n" : "") + activity.preferences.getString(engineName, ENGINE_SETTINGS_DEFAULT));
        // A view can have only one parent, so inputField is detached from the previous dialog
        // before it is set on a new one.
        if (activity.inputField.getParent() != null) {
            ((android.view.ViewGroup) activity.inputField.getParent()).removeView(activity.inputField);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(activity.inputField)
                .setPositiveButton(R.string.rec_aceptar, new DismissDialogClickListener(activity));
        // Uninstalling is offered only for user engines that sit in no slot.
        if (activity.userEngines.contains(engineName) && !engineName.equals(activity.firstEngineName)
                && !engineName.equals(activity.secondEngineName) && !engineName.equals(activity.thirdEngineName)) {
            builder.setNegativeButton(R.string.rec_desinstalar, new StringActionClickListener(activity, engineName));
        }
        builder.show();
    }

    // ---- Engines play ----

    /** The slot that plays a side: 0 the easy engine, 1 or 2 an engine slot, -1 the user. */
    int slotFor(String side) {
        String player = side.equals("w") ? gameTags.white : gameTags.black;
        // The easy engine plays a side when it is on and that side's tag holds its name.
        if (easyEngineActive && player.equals(getString(R.string.rec_motorfacil))) {
            return 0;
        }
        int slot = side.equals("w") ? whiteSlot : blackSlot;
        // A slot counts only while its engine is active; otherwise the user plays the side.
        return slot == 1 && firstEngineActive || slot == 2 && secondEngineActive ? slot : -1;
    }

    /** Asks the engine of the side to move for its move. */
    static void requestEngineMove(PrincipalActivity activity) {
        int slot = activity.slotFor(activity.sideToMove);
        // Nothing is asked when the game is over, the user plays the side, or an engine is already
        // thinking.
        if (activity.gameFinished || slot < 0 || activity.engineThinking) {
            return;
        }
        activity.whiteClockActive = activity.sideToMove.equals("w");
        activity.blackClockActive = !activity.whiteClockActive;
        // Slot 0, the easy engine, leaves movingEngine null.
        activity.movingEngine = activity.running(slot == 1 ? activity.firstEngine : slot == 2 ? activity.secondEngine : null);
        activity.engineThinking = true;
        activity.setThinking(true);
        // The search is posted, so it starts after the current touch or callback has finished.
        new Handler(Looper.getMainLooper()).post(new StartEngineThinkRunnable(activity, slot, activity.currentFen));
    }

    /** Engines row 9: an active engine plays on from the shown position. */
    void startEngineMove() {
        if (slotFor(sideToMove) < 0) {
            // When no engine plays the side to move: with no engine active the easy engine takes
            // that side; otherwise the first active engine moves to that side and leaves the
            // other.
            int slot = firstEngineActive ? 1 : secondEngineActive ? 2 : -1;
            if (slot < 0) {
                setTags(this, sideToMove.equals("w") ? getString(R.string.rec_motorfacil) : "", "",
                        sideToMove.equals("b") ? getString(R.string.rec_motorfacil) : "");
            } else if (sideToMove.equals("w")) {
                whiteSlot = slot;
                blackSlot = blackSlot == slot ? -1 : blackSlot;
                setTags(this, slot == 1 ? firstEngineName : secondEngineName, "", "");
            } else {
                blackSlot = slot;
                whiteSlot = whiteSlot == slot ? -1 : whiteSlot;
                setTags(this, "", "", slot == 1 ? firstEngineName : secondEngineName);
            }
        }
        engineOpponent = true;
        requestEngineMove(this);
    }

    /** A line of an engine's output, on the main thread. */
    void engineLine(UciEngine engine, String line) {
        String[] words = line.split(" ");
        // Only info lines with a principal variation count, and only while something waits for
        // them.
        if (line.startsWith("info") && line.contains(" pv ") && (analysisActive || engineThinking || analysisRequested)) {
            int score = 0;
            String shown = "";
            for (int i = 0; i < words.length - 1; i++) {
                if (words[i].equals("cp")) {
                    score = Integer.parseInt(words[i + 1]);
                    // A centipawn score of 35 shows as "+0.35".
                    shown = String.format(Locale.UK, "%+.2f", score / 100.0);
                } else if (words[i].equals("mate")) {
                    // A mate becomes plus or minus 100000, so adjudicate sees it beyond any
                    // margin; "mate 3" shows as "#3".
                    score = Integer.parseInt(words[i + 1]) > 0 ? 100000 : -100000;
                    shown = "#" + words[i + 1];
                }
            }
            lastScore = score;
            String depth = line.contains(" depth ") ? line.split(" depth ")[1].split(" ")[0] : "";
            // multipv is 1-based in UCI; index 0 is the best line, and a line without it counts as
            // the best.
            int pv = line.contains(" multipv ") ? Integer.parseInt(line.split(" multipv ")[1].split(" ")[0]) - 1 : 0;
            if (pv == 0) {
                // The headline shows only the best line.
                engineInfoText = engine.name + " (" + depth + ") " + shown + " " + line.substring(line.indexOf(" pv ") + 4);
            }
            while (engineInfoLines.size() <= pv) {
                engineInfoLines.add("");
            }
            engineInfoLines.set(pv, line.substring(line.indexOf(" pv ") + 4));
            (engine == firstEngine ? firstEngineLines : engine == secondEngine ? secondEngineLines : analysisLines).add(engineInfoText);
            new Handler(Looper.getMainLooper()).post(new DelayedUpdateRunnable(this));
        } else if (line.startsWith("bestmove") && words.length > 1) {
            // The bestmove of a depth search from analyseToDepth only ends that search; nothing is
            // played.
            if (analysisRequested) {
                analysisRequested = false;
                thinking = false;
                return;
            }
            // Only the engine asked for this move can play it, so a late answer from another
            // engine is ignored.
            if (engineThinking && engine == movingEngine) {
                engineMoveFound(words[1]);
            }
        }
    }

    /** Plays the engine's (or the book's) move and goes on; a move that does not fit the position is an old answer. */
    void engineMoveFound(String move) {
        // A move that is not legal where the game stands is a stale answer and is dropped; the
        // thinking state stays as it was.
        if (gameFinished || !ChessPosition.fromFen(currentFen).isLegal(move)) {
            return;
        }
        setThinking(false);
        commitMove(move, false);
        // The engine's side gets its increment after its move when the user moves next, as the
        // user's side does when an engine is asked (EngineAnalysisTask).
        if (clockStarted && slotFor(sideToMove) < 0) {
            if (sideToMove.equals("w")) {
                blackTime += clockIncrement;
            } else {
                whiteTime += clockIncrement;
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new RefreshBoardRunnable(this));
        // afterEngineMove's step is posted 100 ms after the board refresh.
        handler.postDelayed(new DelayedActionRunnable(this), 100L);
    }

    /** After an engine move, unless the user has stepped back: adjudication in a match, then the next engine move. */
    static void afterEngineMove(PrincipalActivity activity) {
        // When the user has stepped back, the engine chain stops until asked again.
        if (activity.currentPly < activity.positionHistory.size() - 1) {
            return;
        }
        // Adjudication runs only in a match and only while the game is still open.
        if (activity.tournamentActive && !activity.gameFinished) {
            activity.adjudicate();
        }
        if (activity.gameFinished) {
            activity.clockRunning = false;
            activity.whiteClockActive = false;
            activity.blackClockActive = false;
            if (activity.tournamentActive) {
                // Once the game is over the match moves on to its next game.
                activity.matchGameOver();
            }
            return;
        }
        requestEngineMove(activity);
    }

    /** The cla_Regla_* rules: a draw by move count or by small scores, a win by large scores. */
    void adjudicate() {
        int move = Integer.parseInt(currentFen.split(" ")[5]);
        // lastScore is from the engine that just moved; when Black is now to move, White moved and
        // the score is White's, otherwise it is negated.
        int whiteScore = currentFen.split(" ")[1].equals("b") ? lastScore : -lastScore;
        // The counter grows while the score stays within the draw margin and drops to 0 on any
        // other ply.
        drawCount = matchRules[2] >= 0 && Math.abs(whiteScore) <= matchRules[2] ? drawCount + 1 : 0;
        // With a 500 margin, White scores +600 and +700 give 1 and 2; a following -600 flips the
        // sign and restarts at -1; a score inside the margin gives 0.
        winCount = matchRules[4] >= 0 && Math.abs(whiteScore) >= matchRules[4] ? (winCount * whiteScore >= 0 ? winCount + Integer.signum(whiteScore) : Integer.signum(whiteScore)) : 0;
        String result = "";
        // The move-limit rule draws whatever the score once the move number reaches it.
        if (matchRules[1] > 0 && move >= matchRules[1]) {
            result = "1/2-1/2";
        } else if (move >= matchRules[0] && drawCount >= matchRules[3] * 2) {
            result = "1/2-1/2";
        } else if (move >= matchRules[0] && Math.abs(winCount) >= matchRules[5] * 2) {
            result = winCount > 0 ? "1-0" : "0-1";
        }
        if (!result.isEmpty()) {
            gameResult = result;
            gameTags.result = result;
            // The Termination tag is set and saved, so the PGN says why the game ended.
            gameTags.termination = "adjudication";
            saveTermination = true;
            gameFinished = true;
            refreshNotation();
        }
    }

    /** Shows the engine's last info line and its arrows. */
    static void showEngineInfo(PrincipalActivity activity) {
        activity.infoText = activity.engineInfoText;
        activity.infoView.setText(activity.engineInfoText);
        activity.markedFromSquares.clear();
        activity.markedToSquares.clear();
        BoardView.clearAnalysisArrows(activity.boardView);
        if (activity.analysisActive && activity.analysisArrows > 0) {
            for (String line : activity.engineInfoLines) {
                String move = line.split(" ")[0];
                if (move.length() >= 4) {
                    // Squares are numbered row * 8 + column from a8: "e2e4" gives from 6 * 8 + 4 =
                    // 52 and to 4 * 8 + 4 = 36.
                    activity.markedFromSquares.add(('8' - move.charAt(1)) * 8 + move.charAt(0) - 'a');
                    activity.markedToSquares.add(('8' - move.charAt(3)) * 8 + move.charAt(2) - 'a');
                    activity.boardView.addArrow(move, activity.analysisArrowColor, 0);
                }
            }
        }
        // The board redraw is posted so it runs after this update.
        new Handler(Looper.getMainLooper()).post(new BoardUpdateRunnable(activity));
    }

    /** Main row 5: the position is searched to a depth; the evaluation is shown, no move is played. */
    static void analyseToDepth(PrincipalActivity activity, int depth) {
        // The analysis engine is preferred, then slot 1, then slot 2.
        UciEngine engine = activity.running(activity.thirdEngineActive ? activity.thirdEngine : activity.firstEngineActive
                ? activity.firstEngine : activity.secondEngineActive ? activity.secondEngine : null);
        if (engine == null) {
            activity.showMessage(activity.getString(R.string.rec_motor_no_activo), true);
            return;
        }
        // The engine is released from any search first; analysisRequested makes engineLine drop
        // the bestmove of this search.
        engine.release();
        activity.analysisRequested = true;
        activity.thinking = true;
        engine.searchDepth(activity.currentFen, "", depth);
        engine.running = true;
        engine.startReading();
    }

    UciEngine analysisEngine() {
        // Slot 3 gives the analysis engine, slot 1 the first engine, anything else the second.
        return analysisSlot == 3 ? thirdEngine : analysisSlot == 1 ? firstEngine : secondEngine;
    }

    /** Analysis on or off: the engine's lines (MultiPV as many as the arrows) show in infoView with the "A" indicator. */
    void toggleAnalysis() {
        if (analysisActive) {
            analysisActive = false;
            analysisEngine().release();
            // MultiPV goes back to 1 so the engine plays with one line again.
            analysisEngine().send("setoption name MultiPV value 1");
            analysisIndicator.setText("");
            infoView.setText("");
            BoardView.clearAnalysisArrows(boardView);
            boardView.invalidate();
            return;
        }
        // The analysis engine is chosen first, then slot 1, then slot 2.
        analysisSlot = thirdEngineActive ? 3 : firstEngineActive ? 1 : secondEngineActive ? 2 : -1;
        if (analysisSlot < 0) {
            showMessage(getString(R.string.rec_motor_no_activo), true);
            return;
        }
        running(analysisEngine());
        analysisActive = true;
        analysisIndicator.setText("A");
        // At least one line is asked for, even with arrows set to 0.
        analysisEngine().send("setoption name MultiPV value " + Math.max(1, analysisArrows));
        new EngineRefreshTask(this).execute(new Integer[] {analysisSlot});
        if (showAnalysisHint) {
            showHint(R.string.rec_aviso_analisis, 3);
        }
    }

    void restartAnalysis() {
        // The old search is dropped before one starts for the new position.
        analysisEngine().release();
        infoView.setText("");
        BoardView.clearAnalysisArrows(boardView);
        new EngineRefreshTask(this).execute(new Integer[] {analysisSlot});
    }

    void stopEngines() {
        // Each slot engine is released from its search; the processes keep running.
        for (UciEngine engine : new UciEngine[] {firstEngine, secondEngine, thirdEngine}) {
            if (engine != null) {
                engine.release();
            }
        }
        engineThinking = false;
        thinking = false;
        analysisActive = false;
        analysisRequested = false;
        // The clock stops with the engines.
        clockRunning = false;
        analysisIndicator.setText("");
    }

    /** Drops the search of the playing engines, so that a late answer is not played. */
    void resetEngineState() {
        for (UciEngine engine : new UciEngine[] {firstEngine, secondEngine}) {
            if (engine != null) {
                engine.release();
            }
        }
        engineMoving = false;
        clockRunning = false;
    }

    void setThinking(boolean on) {
        engineThinking = on;
        // While an engine thinks the indicator shows an ellipsis; otherwise "A" when analysis is
        // on.
        analysisIndicator.setText(on ? "\u2026" : analysisActive ? "A" : "");
    }

    /** Whether every engine in a slot runs; one that a slot holds and that no longer runs is started again. */
    boolean isReady(int code) {
        // An active slot whose engine cannot be started again makes the answer false.
        return (!firstEngineActive || running(firstEngine) != null) && (!secondEngineActive || running(secondEngine) != null)
                && (!thirdEngineActive || running(thirdEngine) != null);
    }

    // ---- Engine match ----

    /** Main row 9 and engines row 10: the match of slot 1 against slot 2 starts or stops. */
    static void startOrStopMatch(PrincipalActivity activity) {
        if (activity.tournamentActive) {
            clearTournamentPanel(activity);
            return;
        }
        // A match needs engines in both slots.
        if (!activity.firstEngineActive || !activity.secondEngineActive) {
            activity.showMessage(activity.getString(R.string.rec_motor_no_activo), true);
            return;
        }
        activity.tournamentActive = true;
        activity.firstEngineScore = 0;
        activity.secondEngineScore = 0;
        // Slot 1 plays White in the first game.
        activity.whiteSlot = 1;
        activity.blackSlot = 2;
        activity.navigationPanel.setVisibility(View.GONE);
        activity.tournamentPanel.setVisibility(View.VISIBLE);
        restartTournament(activity);
    }

    /** The next game of the match, with the slots' colours as they stand. */
    static void restartTournament(PrincipalActivity activity) {
        // Each game starts with engines released and the last game archived.
        activity.stopEngines();
        activity.archiveGame();
        activity.newGameTags();
        // Tags name the engines by the colours their slots hold for this game.
        activity.gameTags.white = activity.whiteSlot == 1 ? activity.firstEngineName : activity.secondEngineName;
        activity.gameTags.black = activity.blackSlot == 1 ? activity.firstEngineName : activity.secondEngineName;
        activity.drawCount = 0;
        activity.winCount = 0;
        activity.matchGameScored = false;
        activity.startGameFrom(activity.standardStartFen);
        activity.tournamentView.setText(activity.firstEngineName + " " + activity.firstEngineScore + " - "
                + activity.secondEngineScore + " " + activity.secondEngineName);
        for (UciEngine engine : new UciEngine[] {activity.firstEngine, activity.secondEngine}) {
            // Both engines are told a new game begins.
            engine.send("ucinewgame");
        }
        requestEngineMove(activity);
    }

    /** A match game has ended: it is kept once with its score, colours are swapped and the next game starts. */
    void matchGameOver() {
        // A game is scored once, even if both a flag fall and afterEngineMove report its end.
        if (matchGameScored) {
            return;
        }
        matchGameScored = true;
        archiveGame();
        // White's points: "1-0" gives 1, "0-1" gives 0, any other result 0.5.
        double white = gameResult.equals("1-0") ? 1 : gameResult.equals("0-1") ? 0 : 0.5;
        // Each slot gets White's points when it played White, the rest otherwise: a "0-1" with
        // slot 1 as White gives slot 1 nothing and slot 2 one point.
        firstEngineScore += whiteSlot == 1 ? white : 1 - white;
        secondEngineScore += whiteSlot == 2 ? white : 1 - white;
        // The colours swap for the next game.
        int slot = whiteSlot;
        whiteSlot = blackSlot;
        blackSlot = slot;
        // The next game starts after 500 ms, unless the match was stopped meanwhile.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (tournamentActive) {
                restartTournament(this);
            }
        }, 500L);
    }

    /** Ends the match and its panel; the navigation buttons come back. */
    static void clearTournamentPanel(PrincipalActivity activity) {
        activity.tournamentActive = false;
        activity.stopEngines();
        // After a match each active engine keeps its usual colour: slot 1 White, slot 2 Black.
        activity.whiteSlot = activity.firstEngineActive ? 1 : -1;
        activity.blackSlot = activity.secondEngineActive ? 2 : -1;
        activity.tournamentPanel.setVisibility(View.GONE);
        activity.navigationPanel.setVisibility(View.VISIBLE);
    }

    static void showEnginePanel(PrincipalActivity activity) {
        activity.enginePanel.setVisibility(View.VISIBLE);
    }

    // ---- Clock ----

    void resetClock() {
        clockHandler.removeCallbacks(clockTicker);
        // Only levels 17 and up use the clock.
        clockEnabled = engineLevel > 16;
        clockRunning = false;
        whiteClockActive = false;
        blackClockActive = false;
        // Level 17 gives CLOCK_MINUTES[0] = 1 minute, 60000 ms; level 22 gives 30 minutes.
        long time = clockEnabled ? CLOCK_MINUTES[engineLevel - 17] * 60000L : 0;
        whiteTime = time;
        blackTime = time;
        whiteIncrement = clockIncrement;
        blackIncrement = clockIncrement;
        updateClocks();
    }

    void updateClocks() {
        String players = gameTags.white + " - " + gameTags.black;
        clockView.setText(clockEnabled ? players + "   " + clock(whiteTime) + " - " + clock(blackTime) : players);
    }

    static String clock(long millis) {
        // Negative times show as zero: 125000 ms shows "2:05", -500 ms "0:00".
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.UK, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** A flag fell: the side whose time ran out loses. */
    static void flagFell(PrincipalActivity activity) {
        // The side with no time left loses: White at zero or below gives "0-1".
        activity.gameResult = activity.whiteTime <= 0 ? "0-1" : "1-0";
        activity.gameTags.result = activity.gameResult;
        activity.gameTags.termination = "time forfeit";
        activity.stopEngines();
        activity.gameFinished = true;
        activity.refreshNotation();
        activity.showMessage(activity.gameResult, true);
        if (activity.tournamentActive) {
            activity.matchGameOver();
        }
    }

    // ---- Opening book ----

    /** The book's moves of a position, as UCI moves in bookMoveMarks. */
    static void loadBookMoves(PrincipalActivity activity, String position) {
        // The marks are cleared first, so a missing book or a read error leaves none.
        activity.bookMoveMarks.clear();
        try {
            if (activity.book != null) {
                activity.bookMoveMarks.addAll(activity.book.moves(position));
            }
        } catch (IOException e) {
            activity.showMessage(e.getMessage(), false);
        }
    }

    /** bookMoves: the book moves of the shown position in SAN. */
    void updateBookMoves() {
        bookMoves.clear();
        ChessPosition position = ChessPosition.fromFen(currentFen);
        for (String move : bookMoveMarks) {
            // Book moves not legal in the shown position are left out.
            if (position.isLegal(move)) {
                bookMoves.add(position.toSan(move));
            }
        }
        if (!bookMoves.isEmpty() && showBookHint) {
            CheckBox box = new CheckBox(this);
            box.setText(R.string.rec_no_mostrar_mas);
            new AlertDialog.Builder(this).setMessage(R.string.rec_aviso_libro).setView(box)
                    .setPositiveButton(R.string.rec_aceptar, new CheckBoxFlagListener(this, box)).show();
            // The book hint shows at most once, as the flag is cleared here whatever the box says.
            showBookHint = false;
        }
    }

    /** Book arrows as cla_FlechasLibroAperturas says: none, the best move, or all. */
    void showBookMoveMarks() {
        // Layer 1 holds the book arrows; analysis arrows are left alone.
        boardView.removeArrows(1);
        // bookArrows 3 draws every book move, 2 only the first, any other value none.
        for (int i = 0; i < bookMoveMarks.size() && (bookArrows == 3 || bookArrows == 2 && i == 0); i++) {
            boardView.addArrow(bookMoveMarks.get(i), 0xA0388E3C, 1);
        }
        boardView.invalidate();
    }
}
