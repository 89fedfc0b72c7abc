/*
 * Adapter for the move list rows that reuses the stock one-line layout and restyles each row with
 * the activity's text colour on a transparent background.
 */
package app.packs.ajedrezmotores;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class ColorizedListAdapter extends ArrayAdapter<String> {
   final PrincipalActivity activity;

   ColorizedListAdapter(PrincipalActivity activity, Context context, List<String> items) {
      super(context, android.R.layout.simple_list_item_1, items);
      this.activity = activity;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      // The cast holds because simple_list_item_1 is a single TextView.
      TextView itemView = (TextView)super.getView(position, convertView, parent);
      // Entries are "text==ply"; the row shows the text.
      itemView.setText(this.getItem(position).split("==")[0]);
      itemView.setTextColor(this.activity.textColor);
      // Colour 0 is fully transparent, so the list's own background shows through.
      itemView.setBackgroundColor(0);
      return itemView;
   }
}
