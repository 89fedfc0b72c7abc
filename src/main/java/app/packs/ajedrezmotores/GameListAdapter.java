/*
 * Backs a ListView with the game summaries held in games, drawing each one as a padded TextView.
 * The row at selectedPosition gets a light grey background and every other row a transparent one.
 * The selection is static, so it is shared by every instance and can be set without one. The list
 * must be redrawn after a change for the highlight to move.
 */
package app.packs.ajedrezmotores;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The games of the loaded PGN file, one line each ("n White - Black Result Date"), and the list
 * panel's adapter that shows them with the selected row highlighted.
 */
final class GameListAdapter extends BaseAdapter {
    /**
     * -1 matches no row, so nothing is highlighted.
     */
    static int selectedPosition = -1;
    final List<String> games = new ArrayList<>();

    static void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused, so padding, text and background are all reset on each
        // call.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        row.setPadding(8, 12, 8, 12);
        row.setText(games.get(position));
        row.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
        return row;
    }
}
