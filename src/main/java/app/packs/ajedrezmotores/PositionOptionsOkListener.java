/*
 * OK button of the position-options dialog. It writes side to move, castling rights, en-passant
 * square and both move counters from its widgets into activity.fen, then refreshes positionLabel
 * and dismisses. activity.fen is split on spaces, fields 1 to 5 are replaced and the fields are
 * rejoined. The castling string is also kept in activity.castling.
 */
package app.packs.ajedrezmotores;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.Arrays;

final class PositionOptionsOkListener implements View.OnClickListener {

    final PrincipalActivity activity;
    private final RadioButton   whiteToMoveButton;
    private final RadioButton   blackToMoveButton;
    private final CheckBox      whiteKingCastleBox;
    private final CheckBox      whiteQueenCastleBox;
    private final CheckBox      blackKingCastleBox;
    private final CheckBox      blackQueenCastleBox;
    private final EditText      enPassantField;
    private final EditText      halfmoveField;
    private final EditText      fullmoveField;
    private final Dialog        dialog;

    PositionOptionsOkListener(
        final PrincipalActivity activity,
        final RadioButton whiteToMove,
        final RadioButton blackToMove,
        final CheckBox whiteKingSide,
        final CheckBox whiteQueenSide,
        final CheckBox blackKingSide,
        final CheckBox blackQueenSide,
        final EditText enPassant,
        final EditText halfmove,
        final EditText fullmove,
        final Dialog dialog
    ) {
        this.activity           = activity;
        this.whiteToMoveButton  = whiteToMove;
        this.blackToMoveButton  = blackToMove;
        this.whiteKingCastleBox = whiteKingSide;
        this.whiteQueenCastleBox = whiteQueenSide;
        this.blackKingCastleBox = blackKingSide;
        this.blackQueenCastleBox = blackQueenSide;
        this.enPassantField     = enPassant;
        this.halfmoveField      = halfmove;
        this.fullmoveField      = fullmove;
        this.dialog             = dialog;
    }

    @Override
    public final void onClick(final View callingView) {
        // activity.fen needs at least six space-separated fields, because indices up to 5 are
        // written: placement, side, castling, en passant, halfmove, fullmove.
        final String[] fenParts = activity.fen.split(" ");

        // Turno
        if (whiteToMoveButton.isChecked()) {
            fenParts[1] = "w";
        }
        else if (blackToMoveButton.isChecked()) {
            fenParts[1] = "b";
        }

        // Enroces
        activity.castling = "";
        if (whiteKingCastleBox.isChecked()) {
            activity.castling += "K";
        }
        if (whiteQueenCastleBox.isChecked()) {
            activity.castling += "Q";
        }
        if (blackKingCastleBox.isChecked()) {
            activity.castling += "k";
        }
        if (blackQueenCastleBox.isChecked()) {
            activity.castling += "q";
        }
        if (activity.castling.equals("")) {
            activity.castling = "-";
        }
        fenParts[2] = activity.castling;

        // Peón al paso
        if (!enPassantField.getText().toString().equals("")) {
            fenParts[3] = enPassantField.getText().toString();
        }
        // Contador de media jugada (semimovimiento)
        if (!halfmoveField.getText().toString().equals("")) {
            fenParts[4] = halfmoveField.getText().toString();
        }
        // Número de jugada
        if (!fullmoveField.getText().toString().equals("")) {
            fenParts[5] = fullmoveField.getText().toString();
        }

        // Construir nueva cadena FEN eliminando comas
        final String joinedFen = Arrays.toString((Object[])fenParts).replace(",", "");
        activity.fen = joinedFen.substring(1, joinedFen.length() - 1);

        // Resto de la cadena FEN tras la colocación de las piezas
        final String fenPosition = activity.fen.substring(activity.fen.indexOf(" "));

        // Actualizar etiqueta de posición
        final String positionMessage =
            activity.displaySize > 100.0
            && activity.displayMode == 0
            || activity.displayMode == 2
            ? "\u2654 \u2655 \u2656 \u2657 \u2658 \u2659 \n"
              + "\u265a \u265b \u265c \u265d \u265e \u265f \n"
              + fenPosition
            : "\u2654 \u2655 \u2656 \u2657 \u2658 \u2659 \n"
              + "\u265a \u265b \u265c \u265d \u265e \u265f \n"
              + fenPosition;
        activity.positionLabel.setText(positionMessage);
        dialog.dismiss();
    }
}
