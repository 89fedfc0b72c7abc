/*
 * Replacement span that draws notation text itself. It fills the span's area with
 * notationBackgroundColor and redraws the text in currentMoveColor when highlighting is on,
 * notation is not being edited, and isCurrentMoveAt matches the span start; otherwise it uses
 * notationTextColor. getSize returns only the measured width and leaves the font metrics
 * unchanged.
 */
package app.packs.ajedrezmotores;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public final class MoveHighlightSpan extends ReplacementSpan {
    final PrincipalActivity activity;

    public MoveHighlightSpan(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int baseline, int bottom, Paint paint) {
        RectF backgroundRect;
        float right = x + paint.measureText(text, start, end);
        float paddingTopBottom = ((float) 10 * activity.notationView.getTextSize()) / 100;
        float textSizefloat = activity.notationView.getTextSize();
        float actualTextSize = activity.notationView.getTextSize() * 1.4f;
        int newCenter = Math.round(actualTextSize - textSizefloat) ;
        int lineHeight = (bottom - top);
        // The background is padded by 10% of the text size above and below unless the line is
        // shorter than 1.4 times the text size. Example: text size 40 gives padding 4 and
        // newCenter 16, so a line from top 0 to bottom 60 is filled from -4 to 48.
        if (((float)lineHeight) < actualTextSize) {
            backgroundRect = new RectF(x, (float) top, right, (float) bottom);
        } else {
            backgroundRect = new RectF(x, ((float) top) - paddingTopBottom, right, (((float) bottom) - newCenter) + paddingTopBottom);
        }
        paint.setColor(activity.notationBackgroundColor);
        canvas.drawRect(backgroundRect, paint);
        if (!activity.editingNotation && activity.highlightCurrentMove) {
            if (PrincipalActivity.isCurrentMoveAt(activity, start)) {
                paint.setColor(activity.currentMoveColor);
            } else {
                paint.setColor(activity.notationTextColor);
            }
        } else {
            paint.setColor(activity.notationTextColor);
        }
        canvas.drawText(text, start, end, x, (float) baseline, paint);
    }

    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, start, end));
    }
}
