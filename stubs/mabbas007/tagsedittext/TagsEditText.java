// Stand-in for the TagsEditText library (mabbas007.tagsedittext; not served here).
package mabbas007.tagsedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An edit text that shows its tags as chips. The tags are the chips left in the text: clearing or deleting
 * the text removes them, and the listener hears of every change.
 */
public class TagsEditText extends AppCompatEditText {

    public interface TagsEditListener {
        void onTagsChanged(Collection<String> tags);

        void onEditingFinished();
    }

    private final List<String> tags = new ArrayList<>();
    private TagsEditListener listener;

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                readTags(text);
            }
        });
    }

    public void setTags(CharSequence... tags) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (CharSequence tag : tags) {
            if (tag == null || tag.length() == 0) continue;
            int start = text.length();
            text.append(tag);
            text.setSpan(new Chip(tag.toString()), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(' ');
        }
        setText(text);
    }

    public void setTags(String[] tags) {
        setTags((CharSequence[]) tags);
    }

    public List<String> getTags() {
        return new ArrayList<>(tags);
    }

    public void setTagsListener(TagsEditListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        if (listener != null) listener.onEditingFinished();
    }

    private void readTags(Editable text) {
        Chip[] chips = text.getSpans(0, text.length(), Chip.class);
        Arrays.sort(chips, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        List<String> now = new ArrayList<>();
        for (Chip chip : chips) {
            if (text.subSequence(text.getSpanStart(chip), text.getSpanEnd(chip)).toString().equals(chip.tag)) now.add(chip.tag);
            else text.removeSpan(chip);
        }
        if (now.equals(tags)) return;
        tags.clear();
        tags.addAll(now);
        if (listener != null) listener.onTagsChanged(getTags());
    }

    /** Draws its tag on a rounded grey background. */
    static final class Chip extends ReplacementSpan {
        final String tag;

        Chip(String tag) {
            this.tag = tag;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) paint.getFontMetricsInt(fm);
            return Math.round(paint.measureText(text, start, end) + paint.getTextSize());
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            int color = paint.getColor();
            float pad = paint.getTextSize() / 2;
            paint.setColor(0xffe0e0e0);
            canvas.drawRoundRect(new RectF(x, top, x + paint.measureText(text, start, end) + 2 * pad, bottom), pad, pad, paint);
            paint.setColor(color);
            canvas.drawText(text, start, end, x + pad, y, paint);
        }
    }
}
