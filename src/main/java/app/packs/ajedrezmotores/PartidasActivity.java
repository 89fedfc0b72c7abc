/*
 * Shows a list of game rows handed over in the starting Intent and returns the chosen game to the
 * caller. onCreate reads the file path for the title, the rows and the last chosen row from the
 * extras, builds a ListView over the rows and scrolls to that row. onItemClick reads the game
 * number at the head of the tapped row and finishes with both that game's index and the row's
 * position as the result.
 */
package app.packs.ajedrezmotores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.util.List;

/**
 * Game list of the PGN file cla_Fichero: the rows the main screen has read (cla_ListaPartidas, as
 * made by PgnGame.listGames). A tapped row returns its 0-based game index as cla_PartidaSel and its
 * row position as cla_PartidaSelLista.
 */
public class PartidasActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * The rows as received; onItemClick reads the game number back out of the tapped row, so the
     * list shown and this list must stay the same object in the same order.
     */
    private List<String> games;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra("cla_Fichero");
        games = intent.getStringArrayListExtra("cla_ListaPartidas");
        setTitle(path);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, games));
        list.setOnItemClickListener(this);
        setContentView(list);
        // The last chosen row defaults to 0, the top of the list.
        int position = intent.getIntExtra("cla_PartidaSelLista", 0);
        // A stored position outside the list leaves the list at its top instead of being passed to
        // setSelection.
        if (position >= 0 && position < games.size()) {
            list.setSelection(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows start with the 1-based game number, so "12 ..." is game index 11.
        int gameIndex = Integer.parseInt(games.get(position).trim().split(" ")[0]) - 1;
        // Both values go back: the game index is used to read the game, and the row position lets
        // the next opening of this screen scroll back to the same row.
        Intent result = new Intent();
        result.putExtra("cla_PartidaSel", gameIndex);
        result.putExtra("cla_PartidaSelLista", position);
        setResult(RESULT_OK, result);
        finish();
    }
}
