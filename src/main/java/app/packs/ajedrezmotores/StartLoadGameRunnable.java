/*
 * Posted by LoadTagsTask; starts a LoadGameTask with the activity's gameFile, read when the
 * runnable runs, and the position string stored at construction.
 */
package app.packs.ajedrezmotores;

final class StartLoadGameRunnable implements Runnable {
    final LoadTagsTask loader;
    private final String path;

    StartLoadGameRunnable(LoadTagsTask loader, String path) {
        this.loader = loader;
        this.path = path;
    }

    public final void run() {
        String[] params = new String[]{this.loader.activity.gameFile, this.path};
        new LoadGameTask(this.loader.activity).execute(params);
    }
}
