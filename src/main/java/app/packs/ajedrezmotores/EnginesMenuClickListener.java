/*
 * Dispatches taps in the engines menu dialog to the PrincipalActivity by entry index. Two entries
 * build a dialog in code: a message plus store links chosen by API level or by ABI. One entry
 * opens ExplorerActivity to pick a file, and most entries delegate to static helpers on the
 * activity. The rest change the activity's shared engine state: the active, thinking, analysis and
 * auto-play flags, engineAction and moveList. Entry 9 trims the move list and hands the actual
 * start of play to a DelayedEngineMoveRunnable posted on a Handler. Entry 12 stops engine work and
 * clears the analysis display.
 */
package app.packs.ajedrezmotores;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One instance serves every entry; the runnable and cancel listeners created here receive this
 * instance back.
 */
final class EnginesMenuClickListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;

    EnginesMenuClickListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    /**
     * Each case is one entry of the list dialog, by position; an index outside 0..13 does nothing.
     */
    public final void onClick(DialogInterface dialog, int item) {
        int targetIndex;
        // When it stays 1, case 12 wipes the indicator, info text and arrows; it drops to 0 while
        // an engine is thinking.
        int clearDisplay = 1;
        // Flipped to 1 in case 9 once the backward walk over moveList reaches the part that is
        // kept.
        int foundLoad = 0;
        Intent intent;
        LinearLayout li;
        AlertDialog.Builder builder;
        switch (item) {
            case 0:
                // Playback and analysis are stopped before the dialog opens, so neither keeps
                // running behind it.
                if (this.activity.autoPlayActive) {
                    this.activity.stopAutoPlay();
                }
                if (this.activity.analysisActive) {
                    this.activity.toggleAnalysis();
                }
                // The dialog body is built in code: a vertical layout holding the message above a
                // clickable link.
                li = new LinearLayout(this.activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                li.setOrientation(LinearLayout.VERTICAL);
                li.setLayoutParams(lp);
                TextView myMsg = new TextView(this.activity);
                myMsg.setTextSize(16.0f);
                myMsg.setText(this.activity.getString(R.string.rec_abre_app_playstore) + "\n" + this.activity.getString(R.string.rec_reiniciar_app));
                TextView linkView = new TextView(this.activity);
                linkView.setPadding(0, 5, 0, 5);
                linkView.setTextSize(20.0f);
                String link;
                // Below API 16 the link points to the _nopie package id; at 16 and above, to the
                // other id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    link = "<a href=\"market://details?id=app.packs.stockfishengine\">";
                } else {
                    link = "<a href=\"market://details?id=app.packs.stockfishengine_nopie\">";
                }
                if (!link.equals("")) {
                    // Html.fromHtml turns the anchor markup into a link span, and
                    // LinkMovementMethod makes that span respond to taps.
                    linkView.setText(Html.fromHtml(link + "StockFish Chess Engine</a>"));
                    linkView.setMovementMethod(LinkMovementMethod.getInstance());
                    li.addView(myMsg);
                    li.addView(linkView);
                    AlertDialog.Builder alertCat = new AlertDialog.Builder(this.activity);
                    alertCat.setView(li);
                    alertCat.setNegativeButton(android.R.string.cancel, new HelpDialogCancelListener(this));
                    alertCat.create().show();
                    break;
                }
                break;
            // Entry 1 stops only analysis, not auto-play, unlike entry 0.
            case 1:
                if (this.activity.analysisActive) {
                    this.activity.toggleAnalysis();
                }
                this.activity.getApplicationContext().getPackageManager();
                // Below API 16 only the message is shown and no dialog opens.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    this.activity.showMessage("old device / dispositivo antiguo", true);
                    break;
                }
                li = new LinearLayout(this.activity);
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                li.setOrientation(LinearLayout.VERTICAL);
                li.setLayoutParams(lp);
                myMsg = new TextView(this.activity);
                myMsg.setTextSize(16.0f);
                myMsg.setText(this.activity.getString(R.string.rec_abre_app_playstore) + "\n" + this.activity.getString(R.string.rec_reiniciar_app));
                linkView = new TextView(this.activity);
                linkView.setPadding(0, 5, 0, 5);
                linkView.setTextSize(20.0f);
                String link64 = "<a href=\"market://details?id=app.packs.chessenginesotherfish64pack\">";
                String linkfish = "";
                // Each link is added only when its ABI check passes; if neither passes, the text
                // stays "" and the dialog shows no link.
                if (PrincipalActivity.supportsAbi("arm64-v8a")) {
                    // A device passing both checks gets both links, the 64-bit one first,
                    // separated by a line break.
                    linkfish = link64 + "Other (Stockfish) 64 Engines</a><br>";
                }
                String link32 = "<a href=\"market://details?id=app.packs.chessenginesotherfishpack\">";
                if (PrincipalActivity.supportsAbi("armeabi-v7a")) {
                    linkfish = linkfish + link32 + "Other (Stockfish) Engines</a>";
                }
                linkView.setText(Html.fromHtml(linkfish));
                linkView.setMovementMethod(LinkMovementMethod.getInstance());
                li.addView(myMsg);
                li.addView(linkView);
                builder = new AlertDialog.Builder(this.activity);
                builder.setView(li);
                builder.setNegativeButton(android.R.string.cancel, new EngineDialogCancelListener(this));
                builder.create().show();
                break;
            case 2:
                intent = new Intent(this.activity, ExplorerActivity.class);
                // Option 1 and a filter of every file type. ExplorerActivity echoes the option
                // back with the picked folder and name, and a null or empty explorerPath makes it
                // start in the app's files folder.
                intent.putExtra("cla_OpcMenuArchivo", 1);
                intent.putExtra("cla_sPath", this.activity.explorerPath);
                intent.putExtra("cla_sTipoFichero", "*.*");
                // The picked file comes back to onActivityResult with request code 1100.
                this.activity.startActivityForResult(intent, 1100);
                break;
            case 3:
                // Slots 1 and 2 share one chooser and are told apart by the number passed.
                PrincipalActivity.chooseSlotEngine(this.activity, 1);
                break;
            case 4:
                PrincipalActivity.chooseSlotEngine(this.activity, 2);
                break;
            case 5:
                PrincipalActivity.chooseAnalysisEngine(this.activity);
                break;
            case 6:
                PrincipalActivity.chooseEngineToConfigure(this.activity);
                break;
            case 7:
                // Removing an engine needs the module; without it only a message is shown.
                if (this.activity.isModuleAvailable()) {
                    PrincipalActivity.chooseEngineToRemove(this.activity);
                    break;
                }
                this.activity.showMessage(this.activity.getString(R.string.rec_desinstalar_modulo_applibre), false);
                break;
            case 8:
                // With the easy engine on, both slots are reset to the active engine name or the
                // default, and the flag is cleared; otherwise chooseEasyEngineSide runs.
                if (this.activity.easyEngineActive) {
                    if (this.activity.firstEngineActive) {
                        // Each call fills one of the two name positions, the first slot's in the
                        // second argument and the second slot's in the fourth, passing empty
                        // strings for the others.
                        PrincipalActivity.setTags(this.activity, this.activity.firstEngineName, "", "");
                    } else {
                        PrincipalActivity.setTags(this.activity, this.activity.defaultFirstEngine, "", "");
                    }
                    if (this.activity.secondEngineActive) {
                        PrincipalActivity.setTags(this.activity, "", "", this.activity.secondEngineName);
                    } else {
                        PrincipalActivity.setTags(this.activity, "", "", this.activity.defaultSecondEngine);
                    }
                    this.activity.easyEngineActive = false;
                    break;
                } else if (!this.activity.easyEngineActive) {
                    PrincipalActivity.chooseEasyEngineSide(this.activity);
                    break;
                }
                break;
            case 9:
                // Playing on from here is refused while the current position carries a comment.
                if (this.activity.currentComment.equals("")) {
                    // positionHistory entries are "|"-separated, with a FEN in field 1. get(size -
                    // 1) needs a non-empty list, but it is reached only when gameFinished is true.
                    if (this.activity.gameFinished && this.activity.currentFen.equals(this.activity.positionHistory.get(this.activity.positionHistory.size() - 1).split("\\|")[1])) {
                        this.activity.showMessage(this.activity.getString(R.string.rec_partida_terminada), true);
                        break;
                    } else if (this.activity.firstEngineActive || this.activity.secondEngineActive || this.activity.easyEngineActive) {
                        // Auto-play is stopped unconditionally before anything else.
                        this.activity.stopAutoPlay();
                        // Running engines are stopped so their pending move cannot land after
                        // history is trimmed.
                        if (this.activity.engineThinking || this.activity.analysisActive || this.activity.autoPlayActive) {
                            this.activity.stopEngines();
                            this.activity.engineMovePending = false;
                            // The same reset that case 12 applies, so no earlier engine request
                            // stays queued in these fields.
                            this.activity.engineAction = -1;
                        }
                        // moveList holds the moves since startFen, entry i being ply i, so the
                        // shown position's last move is entry currentPly.
                        targetIndex = this.activity.currentPly;
                        // Removes every entry above targetIndex and keeps targetIndex + 1 entries.
                        // A list that is not longer than that is left untouched; foundLoad ends
                        // removal at the first index not above the target.
                        if (targetIndex <= this.activity.moveList.size() - 1) {
                            // Example: with 10 entries and currentPly 6, indices 9 to 7 are
                            // removed, foundLoad turns 1 at index 6, and entries 0 to 6 remain.
                            for (int i = this.activity.moveList.size() - 1; i >= 0; i--) {
                                if (foundLoad == 0) {
                                    if (i > targetIndex) {
                                        this.activity.moveList.remove(i);
                                    } else {
                                        foundLoad = 1;
                                    }
                                }
                            }
                        }
                        // These are set before posting, so startEngineMove runs 50 ms later with
                        // them already in place.
                        this.activity.engineAction = 26;
                        this.activity.playFromPosition = true;
                        // The no-argument Handler binds to the calling thread's looper; the click
                        // arrives on the UI thread, so startEngineMove runs there as well.
                        new Handler().postDelayed(new DelayedEngineMoveRunnable(this), 50);
                        break;
                    } else {
                        // With no engine active, a short toast is shown instead of showMessage.
                        Toast.makeText(this.activity, this.activity.getString(R.string.rec_motor_no_activo), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // Reached only when currentComment is non-empty, because every path inside the if
                // ends in a break.
                this.activity.showMessage(this.activity.getString(R.string.rec_no_editar_con_coments), true);
                break;
            case 10:
                // Auto-play is stopped before the match is started or stopped.
                this.activity.stopAutoPlay();
                PrincipalActivity.startOrStopMatch(this.activity);
                break;
            case 11:
                // The same toggle entries 0, 1 and 9 use to switch analysis off.
                this.activity.toggleAnalysis();
                break;
            case 12:
                // While an engine is thinking, the indicator, info text and board marks are kept;
                // analysisLines is cleared in every case.
                if (this.activity.engineThinking) {
                    clearDisplay = 0;
                }
                // Engines are stopped only when some engine work is running and at least one of
                // the three slots is active.
                if ((this.activity.engineThinking || this.activity.analysisActive || this.activity.autoPlayActive || this.activity.playFromPosition) && (this.activity.firstEngineActive || this.activity.secondEngineActive || this.activity.thirdEngineActive)) {
                    this.activity.stopEngines();
                    this.activity.playFromPosition = false;
                    this.activity.engineMovePending = false;
                    this.activity.engineAction = -1;
                }
                this.activity.analysisLines.clear();
                if (clearDisplay != 0) {
                    // Only an "A" indicator is cleared; any other indicator text is left as it is.
                    if (this.activity.analysisIndicator.getText().toString().equals("A")) {
                        this.activity.analysisIndicator.setText("");
                    }
                    this.activity.infoView.setText("");
                    this.activity.infoText = "";
                    BoardView.clearAnalysisArrows(this.activity.boardView);
                    // The arrows are removed first, then invalidate schedules a redraw of the
                    // board without them.
                    this.activity.boardView.invalidate();
                    break;
                }
                break;
            case 13:
                PrincipalActivity.showInstalledEngines(this.activity);
                break;
        }
    }
}
