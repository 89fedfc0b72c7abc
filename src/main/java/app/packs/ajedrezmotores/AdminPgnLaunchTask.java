/*
 * Initializes the activity, then loads a game from the launching intent. It does this only when
 * the app.packs.adminpgn package is installed with a launch intent and reports a version code of
 * 98 or more.
 */
package app.packs.ajedrezmotores;

final class AdminPgnLaunchTask implements Runnable {
    final PrincipalActivity activity;

    AdminPgnLaunchTask(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // The -1 fails the 98 check below, so a missing package or a failed lookup skips loading.
        int version = -1;
        this.activity.initialize();
        if (this.activity.getPackageManager().getLaunchIntentForPackage("app.packs.adminpgn") != null) {
            try {
                version = this.activity.getPackageManager().getPackageInfo("app.packs.adminpgn", 0).versionCode;
            } catch (Exception e) {
                // version stays -1
            }
        }
        if (version >= 98) {
            String stringExtra = this.activity.getIntent().getStringExtra("cla_JugadasAdminPgn");
            if (stringExtra == null) {
                return;
            }
            // An empty extra loads nothing, the same as a missing one.
            if (!stringExtra.equals("")) {
                PrincipalActivity.loadGame(this.activity, stringExtra, true);
            }
        }
    }
}
