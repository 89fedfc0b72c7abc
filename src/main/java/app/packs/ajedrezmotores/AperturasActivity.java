/*
 * Shows the openings from R.array.aperturas as a list and reports the user's choice back through
 * setResult. onCreate reads the favourites extra into favourites, then showOpenings rebuilds
 * openings so favourites lead. It builds the row texts in that same order, so a list position
 * indexes openings directly. A long press toggles a favourite, stores the new result at once and
 * rebuilds the list. A tap finishes the activity with the chosen opening.
 */
package app.packs.ajedrezmotores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Openings list from R.array.aperturas ("Name|moves" items). The favourites named in
 * cla_sVarFavoritas ("|"-separated) come first, marked "* "; a long press marks or unmarks one.
 * A tapped row returns its name as cla_Apertura and its moves as cla_Jugadas; the result always
 * holds the favourites as cla_sVarFavoritas.
 */
public class AperturasActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /** Openings as "Name|moves", in display order. */
    private final List<String> openings = new ArrayList<>();
    /**
     * Favourite names in the order they were added. Names that match no array item stay here and
     * are returned, but are never shown.
     */
    private final List<String> favourites = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String favouritesExtra = getIntent().getStringExtra("cla_sVarFavoritas");
        // The empty check matters: splitting an empty string yields one empty name, which would
        // then be passed back as a favourite.
        if (favouritesExtra != null && !favouritesExtra.isEmpty()) {
            favourites.addAll(Arrays.asList(favouritesExtra.split("\\|")));
        }
        list = new ListView(this);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        setContentView(list);
        showOpenings();
    }

    /** Lists the favourites first, then the other openings. */
    void showOpenings() {
        openings.clear();
        List<String> rest = new ArrayList<>();
        for (String item : getResources().getStringArray(R.array.aperturas)) {
            if (favourites.contains(nameOf(item))) {
                openings.add(item);
            } else {
                rest.add(item);
            }
        }
        // Taken before the other items are appended, so positions below this count are exactly the
        // favourites that get the "* " prefix.
        int favouriteCount = openings.size();
        openings.addAll(rest);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < openings.size(); i++) {
            String item = openings.get(i);
            // Each row is two lines: a favourite item "X|e4 e5" becomes "* X\ne4 e5".
            rows.add((i < favouriteCount ? "* " : "") + nameOf(item) + "\n" + movesOf(item));
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    static String nameOf(String item) {
        // Text before the first '|'. An item without '|' makes substring throw, so every array
        // item needs one.
        return item.substring(0, item.indexOf('|'));
    }

    static String movesOf(String item) {
        // Everything after the first '|', so the moves may themselves contain '|'.
        return item.substring(item.indexOf('|') + 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        result.putExtra("cla_Apertura", nameOf(openings.get(position)));
        result.putExtra("cla_Jugadas", movesOf(openings.get(position)));
        result.putExtra("cla_sVarFavoritas", String.join("|", favourites));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String name = nameOf(openings.get(position));
        // remove returns false when the name was not a favourite, so one call both tests and
        // unmarks.
        if (!favourites.remove(name)) {
            favourites.add(name);
        }
        // Set before rebuilding, so leaving with the back key still returns the updated
        // favourites.
        setResult(RESULT_OK, new Intent().putExtra("cla_sVarFavoritas", String.join("|", favourites)));
        showOpenings();
        return true;
    }
}
