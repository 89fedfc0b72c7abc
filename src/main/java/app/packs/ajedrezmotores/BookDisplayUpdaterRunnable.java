/*
 * Loads and refreshes the book moves for the given text, then shows them in the info view and
 * marks them on the board. The same line can also be stored as the comment for the current move.
 */
package app.packs.ajedrezmotores;

final class BookDisplayUpdaterRunnable implements Runnable {
    final PrincipalActivity activity;
    private final String text;

    BookDisplayUpdaterRunnable(PrincipalActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    /**
     * Order matters: loadBookMoves runs before updateBookMoves, and bookMoves is read only after
     * that refresh.
     */
    public final void run() {
        PrincipalActivity.loadBookMoves(this.activity, this.text);
        this.activity.updateBookMoves();
        // With no book moves, both infoText and the info view are cleared to "".
        String cadjug = "";
        if (this.activity.bookMoves.size() > 0) {
            cadjug = this.activity.getString(R.string.rec_libro) + ": " + this.activity.bookMoves.toString();
            if (this.activity.storeBookComments) {
                // The comment is keyed by the last index of positionHistory, so a history of 5
                // positions stores it under 4.
                this.activity.moveComments.put(this.activity.positionHistory.size() - 1, cadjug);
            }
        }
        this.activity.infoText = cadjug;
        this.activity.infoView.setText(cadjug);
        this.activity.showBookMoveMarks();
    }
}
