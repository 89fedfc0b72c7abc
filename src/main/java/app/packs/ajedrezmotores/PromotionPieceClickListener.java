/*
 * Completes a pawn promotion once a piece is picked in a dialog. It flips sideToMove, places the
 * chosen piece on promotionSquare, and appends its lower-case letter to the last moveList entry.
 * When an engine opponent or autoplay is on, it posts a PromotionDelayRunnable 50 ms later.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.os.Handler;

import java.util.Locale;

final class PromotionPieceClickListener implements DialogInterface.OnClickListener {
	final PrincipalActivity activity;

	PromotionPieceClickListener(PrincipalActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// sideToMove is flipped before the piece is chosen, and the letter case follows the new
		// value: if sideToMove is b on entry, it becomes w and the piece is upper case.
		if (activity.sideToMove.equals("w")) {
			activity.sideToMove = "b";
		} else {
			activity.sideToMove = "w";
		}
		String promotionPiece = activity.sideToMove.equals("w") ? "Q" : "q";
		// which values 0 to 3 pick queen, rook, bishop and knight; any other index keeps the queen
		// set above.
		switch (which) {
            case 0:
                if (activity.sideToMove.equals("w")) {
                    promotionPiece = "Q";
                } else {
                    promotionPiece = "q";
                }
                break;
            case 1:
                if (activity.sideToMove.equals("w")) {
                    promotionPiece = "R";
                } else {
                    promotionPiece = "r";
                }
                break;
            case 2:
                if (activity.sideToMove.equals("w")) {
                    promotionPiece = "B";
                } else {
                    promotionPiece = "b";
                }
                break;
            case 3:
                if (activity.sideToMove.equals("w")) {
                    promotionPiece = "N";
                } else {
                    promotionPiece = "n";
                }
                break;
        }
		activity.board[activity.promotionSquare.row][activity.promotionSquare.column] = promotionPiece;
		activity.selectedPiece = promotionPiece;
		activity.awaitingPromotion = false;
		PrincipalActivity.placePiece(activity, activity.selectedPiece, activity.promotionSquare.row, activity.promotionSquare.column);
		// The last move gets the lower-cased piece letter, so e7e8 with Q becomes e7e8q; moveList
		// must not be empty here.
		activity.moveList.set(activity.moveList.size() - 1, activity.moveList.get(activity.moveList.size() - 1) + promotionPiece.toLowerCase(Locale.UK));
		if (activity.engineOpponent || activity.autoPlay) {
			new Handler().postDelayed(new PromotionDelayRunnable(this), 50L);
		}
	}
}
