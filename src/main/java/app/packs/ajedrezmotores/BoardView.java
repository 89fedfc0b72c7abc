/*
 * Draws an 8x8 board from a grid of one-letter piece codes, where "v" is empty, and turns touches
 * into board coordinates. PrincipalActivity owns the game: it supplies the last-move squares and
 * the selected piece that drawing reads, and it receives the touchSquare and placePiece calls.
 * Rows and columns are always unflipped (row 0 is rank 8). Only squareAt and centre apply the
 * flipped flag, so arrows, marks and the selection survive a flip unchanged.
 */
package app.packs.ajedrezmotores;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The chess board: squares, pieces as Unicode glyphs, the last move, the selected square, marks
 * and arrows. Touches play moves through PrincipalActivity; in board-editing mode they place or
 * remove the selected piece.
 */
public class BoardView extends View {
    /**
     * A piece's index here picks its glyph; indices 0-5 are white pieces and 6-11 are black.
     */
    private static final String PIECES = "KQRBNPkqrbnp";
    private static final String GLYPHS = "\u265a\u265b\u265c\u265d\u265e\u265f\u265a\u265b\u265c\u265d\u265e\u265f";
    /**
     * Drawn in black over white pieces only, so a white-filled glyph gets a visible outline; the
     * indices match the first six PIECES letters.
     */
    private static final String OUTLINES = "\u2654\u2655\u2656\u2657\u2658\u2659";
    /** An arrow is {fromRow, fromColumn, toRow, toColumn, colour, kind}; kind 0 analysis, 1 book. */
    final List<int[]> arrows = new ArrayList<>();
    /** A mark is {row, column}. */
    final List<int[]> marks = new ArrayList<>();
    String[][] board = new String[8][8];
    boolean flipped;
    boolean editing;
    /**
     * -1 matches no board square, meaning nothing is selected.
     */
    int selectedRow = -1;
    int selectedColumn = -1;
    int lightColor = 0xFFF0D9B5;
    int darkColor = 0xFFB58863;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoardView(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Filled with "v" so onDraw can run before any position is set.
        for (String[] row : board) {
            java.util.Arrays.fill(row, "v");
        }
    }

    static void resetSelectedSquare(BoardView view) {
        view.selectedRow = -1;
        view.selectedColumn = -1;
    }

    static void clearArrows(BoardView view) {
        view.arrows.clear();
    }

    static void clearMarks(BoardView view) {
        view.marks.clear();
    }

    static void setBoard(BoardView view, String[][] board) {
        view.board = board;
    }

    /** Clears what the analysis drew: its arrows. */
    static void clearAnalysisArrows(BoardView view) {
        view.removeArrows(0);
    }

    /** Removes the arrows of one kind: 0 analysis, 1 book. */
    void removeArrows(int kind) {
        // Analysis arrows and book arrows are removed independently of each other.
        arrows.removeIf(arrow -> arrow[5] == kind);
    }

    /** Adds an arrow for a UCI move. */
    void addArrow(String move, int colour, int kind) {
        // UCI squares become row and column: "e2e4" gives {6, 4, 4, 4, colour, kind}.
        arrows.add(new int[] {'8' - move.charAt(1), move.charAt(0) - 'a', '8' - move.charAt(3), move.charAt(2) - 'a', colour, kind});
    }

    void reset() {
        resetSelectedSquare(this);
        editing = false;
    }

    void setEditarTableroView(boolean editing) {
        this.editing = editing;
    }

    /** The DeferredRefresh target: redraws the given position. */
    void refresh(String[][] position) {
        // The given array is kept as it is, not copied.
        board = position;
        invalidate();
    }

    /** Playing touches: a touch on a square goes to the game. */
    boolean handle(MotionEvent event) {
        // The width check avoids mapping touches before layout, when the cell size would be zero.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getWidth() > 0) {
            int[] square = squareAt(event.getX(), event.getY());
            ((PrincipalActivity) getContext()).touchSquare(square[0], square[1]);
        }
        return true;
    }

    /** Editing touches: the selected piece is placed, or removed where it already stands. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside editing mode the touch goes to the default View handling.
        if (!editing || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PrincipalActivity activity = (PrincipalActivity) getContext();
            int[] square = squareAt(event.getX(), event.getY());
            // Tapping a square that already holds the selected piece empties it, so a second tap
            // undoes a placement.
            String piece = board[square[0]][square[1]].equals(activity.selectedPiece) ? "v" : activity.selectedPiece;
            PrincipalActivity.placePiece(activity, piece, square[0], square[1]);
        }
        return true;
    }

    int[] squareAt(float x, float y) {
        float cell = getWidth() / 8f;
        // Coordinates are clamped to 0..7. With width 800 the cell is 100, so x=250, y=730 gives
        // row 7, column 2, or {0, 5} when flipped.
        int column = Math.min(7, Math.max(0, (int) (x / cell)));
        int row = Math.min(7, Math.max(0, (int) (y / cell)));
        return flipped ? new int[] {7 - row, 7 - column} : new int[] {row, column};
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        // Height limits the size only when it is constrained and positive; the view is always
        // square.
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(heightSpec) > 0) {
            width = Math.min(width, MeasureSpec.getSize(heightSpec));
        }
        setMeasuredDimension(width, width);
    }

    private float centre(int index, float cell) {
        // With cell 100, index 3 centres at 350, or at 450 when flipped.
        return ((flipped ? 7 - index : index) + 0.5f) * cell;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PrincipalActivity activity = (PrincipalActivity) getContext();
        float cell = getWidth() / 8f;
        paint.setStyle(Paint.Style.FILL);
        // Layers are drawn as squares, marks, pieces and then arrows, so arrows lie on top.
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                float x = (flipped ? 7 - c : c) * cell;
                float y = (flipped ? 7 - r : r) * cell;
                boolean lastMove = r == activity.highlightFromY && c == activity.highlightFromX
                        || r == activity.highlightToY && c == activity.highlightToX;
                // An even r + c is light, so a8 and h1 are light squares.
                paint.setColor((r + c) % 2 == 0 ? lightColor : darkColor);
                canvas.drawRect(x, y, x + cell, y + cell, paint);
                if (lastMove || r == selectedRow && c == selectedColumn) {
                    // Where the selected square is also a last-move square, the selection colour
                    // is used.
                    paint.setColor(r == selectedRow && c == selectedColumn ? 0x8040C040 : 0x80F0E040);
                    canvas.drawRect(x, y, x + cell, y + cell, paint);
                }
            }
        }
        paint.setColor(0x80E04040);
        for (int[] mark : marks) {
            canvas.drawCircle(centre(mark[1], cell), centre(mark[0], cell), cell / 6, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(cell * 0.8f);
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                int index = PIECES.indexOf(board[r][c]);
                // Skips "v" and any code that is not a single known piece letter.
                if (board[r][c].length() != 1 || index < 0) {
                    continue;
                }
                float x = centre(c, cell);
                // Text is drawn from its baseline, so the baseline is moved down to put the glyph
                // near the cell centre.
                float y = centre(r, cell) + cell * 0.28f;
                paint.setColor(index < 6 ? Color.WHITE : Color.BLACK);
                canvas.drawText(GLYPHS.substring(index, index + 1), x, y, paint);
                if (index < 6) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(OUTLINES.substring(index, index + 1), x, y, paint);
                }
            }
        }
        paint.setStrokeWidth(cell / 8);
        for (int[] arrow : arrows) {
            paint.setColor(arrow[4]);
            canvas.drawLine(centre(arrow[1], cell), centre(arrow[0], cell),
                    centre(arrow[3], cell), centre(arrow[2], cell), paint);
            // The circle on the target square serves as the arrow head.
            canvas.drawCircle(centre(arrow[3], cell), centre(arrow[2], cell), cell / 7, paint);
        }
    }
}
