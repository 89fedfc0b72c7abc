/*
 * Lets the user edit a game's PGN tags on a screen built entirely in code. onCreate reads tag
 * values and visibility flags from the launching Intent. It builds one labelled field per shown
 * tag into a scrolling list, above a short move preview and the OK and Cancel buttons, and stores
 * each field at its tag's index. returnTags rebuilds the full tag set from those fields. For a
 * hidden tag it falls back to the incoming extra, so that value is returned unchanged.
 */
package app.packs.ajedrezmotores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * PGN tag editor. Each tag comes in and goes back as the String extra "cla_" + tag name. The first
 * seven tags are always shown; each later one only when its cla_Grabar flag is true. OK returns
 * all tags and the flags, Cancel returns RESULT_CANCELED.
 */
public class EtiquetasActivity extends Activity {
    /** Tag names in display order; the extra for each is "cla_" + name. */
    static final String[] TAG_NAMES = {"Event", "Site", "Date", "Round", "White", "Black", "Result",
            "ECO", "Opening", "Variation", "WhiteElo", "BlackElo", "PlyCount", "EventDate",
            "TimeControl", "Termination", "TerminationDetails", "Annotator", "Device", "WhiteType",
            "BlackType", "OtherTags"};
    /** Number of leading tags that are always shown. */
    static final int ALWAYS_SHOWN = 7;
    /** Flag extras for TAG_NAMES[ALWAYS_SHOWN] onwards, in the same order. */
    static final String[] FLAG_NAMES = {"cla_GrabarEco", "cla_GrabarOpening", "cla_GrabarVariation",
            "cla_GrabarWhiteElo", "cla_GrabarBlackElo", "cla_GrabarPlyCount", "cla_GrabarEventDate",
            "cla_GrabarTimeControl", "cla_GrabarTermination", "cla_GrabarTerminationDetails",
            "cla_GrabarAnnotator", "cla_GrabarDevice", "cla_GrabarWhiteType", "cla_GrabarBlackType",
            "cla_GrabarOtherTags"};

    /**
     * Indexed like TAG_NAMES; entries for hidden tags stay null, which is how returnTags tells a
     * hidden tag from a shown one.
     */
    private final EditText[] fields = new EditText[TAG_NAMES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < TAG_NAMES.length; i++) {
            // From index 7 on, the flag is FLAG_NAMES[i - 7]; for example ECO at index 7 uses
            // cla_GrabarEco. The two arrays must stay aligned, 22 names against 15 flags. A
            // missing flag counts as false and hides the row.
            if (i >= ALWAYS_SHOWN && !intent.getBooleanExtra(FLAG_NAMES[i - ALWAYS_SHOWN], false)) {
                continue;
            }
            LinearLayout row = new LinearLayout(this);
            TextView label = new TextView(this);
            label.setText(TAG_NAMES[i]);
            label.setMinEms(6);
            EditText field = new EditText(this);
            field.setTag(TAG_NAMES[i]);
            field.setHint(TAG_NAMES[i]);
            field.setText(intent.getStringExtra("cla_" + TAG_NAMES[i]));
            // Only OtherTags spans several lines, since it can hold several [Name "Value"] lines.
            field.setSingleLine(!TAG_NAMES[i].equals("OtherTags"));
            row.addView(label);
            // Width 0 with weight 1 lets the field take the row's remaining width after the label;
            // -2 is WRAP_CONTENT for the height.
            row.addView(field, new LinearLayout.LayoutParams(0, -2, 1));
            rows.addView(row);
            fields[i] = field;
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);

        TextView moves = new TextView(this);
        // A read-only preview of the moves, capped at four lines.
        moves.setText(intent.getStringExtra("cla_JugadasTV"));
        moves.setTextSize(12);
        moves.setMaxLines(4);

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> returnTags());
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(ok, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the tag list all the height left over by the preview and
        // the buttons.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(moves);
        root.addView(buttons);
        setContentView(root);
    }

    /** Returns RESULT_OK with every tag (edited or passed through) and the flags. */
    void returnTags() {
        Intent in = getIntent();
        Intent result = new Intent();
        for (int i = 0; i < TAG_NAMES.length; i++) {
            String key = "cla_" + TAG_NAMES[i];
            // A hidden tag's field is null, so its incoming value is passed back untouched.
            result.putExtra(key, fields[i] != null ? fields[i].getText().toString() : in.getStringExtra(key));
        }
        for (String flag : FLAG_NAMES) {
            // Flags are echoed unchanged; nothing on this screen can change which tags are shown.
            result.putExtra(flag, in.getBooleanExtra(flag, false));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
