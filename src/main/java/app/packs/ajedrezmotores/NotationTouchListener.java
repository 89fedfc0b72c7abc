/*
 * Turns a press on the move notation into a lookup of the touched word. The touch point becomes a
 * character offset through the TextView's Layout. That offset is widened to the surrounding
 * space-delimited word, which is then looked up in the activity's code maps. A hit stores the code
 * in the shared touchedWordCode and calls showTouchedMove with the word's bounds, while an offset
 * past 25 calls showMoveList instead.
 */
package app.packs.ajedrezmotores;

import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class NotationTouchListener implements View.OnTouchListener {
   final PrincipalActivity activity;

   NotationTouchListener(PrincipalActivity activity) {
      this.activity = activity;
   }

   /**
    * Every event is consumed. Only ACTION_DOWN does the word lookup, and ACTION_UP does nothing.
    */
   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      if (event.getAction() != MotionEvent.ACTION_UP) {
         // Any event other than ACTION_UP turns an empty touchedWordCode into "v".
         if (this.activity.touchedWordCode.equals("")) {
            this.activity.touchedWordCode = "v";
         }

         if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
         }

         // Assumes the listener is attached to a TextView; any other view fails the cast.
         TextView textView = (TextView)view;
         Layout layout = textView.getLayout();
         int x = (int)event.getX();
         int y = (int)event.getY();
         int end = -1;
         // Layout is null until the view has been laid out, and end then keeps -1.
         if (layout != null) {
            // Picks the line under y, then the character offset nearest x on that line.
            end = layout.getOffsetForHorizontal(layout.getLineForVertical(y), (float)x);
         }

         // Offsets past 25 go to showMoveList instead of a word lookup.
         if (end > 25) {
            PrincipalActivity.showMoveList(this.activity);
            return true;
         }

         // A move's word is one span, so the offset is its start or its end; only an end (a space
         // or the text's end) steps back into the word.
         if (end > 0 && (end == textView.length() || Character.isWhitespace(textView.getText().charAt(end)))) {
            end--;
         }

         // Newlines become spaces so a word at a line end is bounded like any other. Example: in
         // "1. e4 e5", with end 4 after the decrement, start is 2, end is 5 and the word is "e4".
         String text = this.activity.notationView.getText().toString().replace("\n", " ");
         int start = end;
         boolean found = false;
         boolean seenWordChar = false;

         // Walk back to the space in front of the touched word
         while (start > 0 && !found) {
            if (text.charAt(start) == ' ') {
               if (seenWordChar) {
                  found = true;
               }
            } else {
               seenWordChar = true;
            }

            if (!found) {
               start--;
            }
         }

         // seenWordChar carries over, so once a word character was seen behind, the forward walk
         // stops at the first space.
         found = false;

         // Walk forward to the space after the touched word
         while (end < text.length() && !found) {
            if (text.charAt(end) == ' ') {
               if (seenWordChar) {
                  found = true;
               }
            } else {
               seenWordChar = true;
            }

            if (!found) {
               end++;
            }
         }

         // trim drops the leading space that start rests on and any trailing one.
         String word = text.substring(start, end).trim();
         boolean matched;
         // wordCodes is checked first. An alias is resolved through wordAliases, then aliasCodes.
         if (this.activity.wordCodes.containsKey(word)) {
            this.activity.touchedWordCode = this.activity.wordCodes.get(word);
            matched = true;
         } else if (this.activity.wordAliases.containsKey(word)) {
            // Two steps: wordAliases maps the word to a key, and aliasCodes maps that key to the
            // code.
            this.activity.touchedWordCode = this.activity.aliasCodes.get(this.activity.wordAliases.get(word));
            matched = true;
         } else {
            matched = false;
         }

         // An unmatched word leaves any earlier code in place; only an empty one becomes "v".
         if (!matched && this.activity.touchedWordCode.equals("")) {
            this.activity.touchedWordCode = "v";
         }

         // "v" counts as no match, the same as an empty code.
         if (!matched || this.activity.touchedWordCode.equals("") || this.activity.touchedWordCode.equals("v")) {
            return true;
         }

         // start and end bound the word in text, with start on its leading space.
         PrincipalActivity.showTouchedMove(this.activity, start, end);
         return true;
      }

      // ACTION_UP is consumed with no effect.
      return true;
   }
}
