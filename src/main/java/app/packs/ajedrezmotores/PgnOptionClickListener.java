/*
 * Dialog listener that ignores which button was pressed, sets the activity's file type to pgn, and
 * then calls openPgnFile.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class PgnOptionClickListener implements DialogInterface.OnClickListener {
	final PrincipalActivity activity;

	PgnOptionClickListener(PrincipalActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.fileType = "pgn";
		PrincipalActivity.openPgnFile(activity);
	}
}
