// Stand-in for ShowMoreTextView: once laid out, text longer than the showing lines is cut after them and
// ends with the "show more" text (in its colour); a tap shows the whole text with the "show less" text,
// and another tap folds it again.
package com.skyhope.showmoretextview;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ShowMoreTextView extends AppCompatTextView {
    private CharSequence fullText;
    private boolean expanded;
    private boolean updating;
    private boolean pending;
    private boolean cut;
    private int showingLine;
    private String showMoreText;
    private String showLessText;
    private int showMoreColor;
    private int showLessColor;

    public ShowMoreTextView(Context context) {
        super(context);
        init();
    }

    public ShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        showMoreText = "Show more";
        showLessText = "Show less";
        showMoreColor = showLessColor = Color.BLUE;
        setOnClickListener(v -> {
            if (expanded || cut) {
                expanded = !expanded;
                update();
            }
        });
    }

    public void setShowingLine(int lines) {
        showingLine = lines;
    }

    public void addShowMoreText(String text) {
        showMoreText = text;
    }

    public void addShowLessText(String text) {
        showLessText = text;
    }

    public void setShowMoreColor(int color) {
        showMoreColor = color;
    }

    public void setShowLessTextColor(int color) {
        showLessColor = color;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!updating) {
            fullText = text;
            expanded = false;
            cut = false;
            pending = true;
        }
        super.setText(text, type);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pending) {
            pending = false;
            post(this::update);
        }
    }

    private void update() {
        if (fullText == null || showingLine <= 0) return;
        SpannableStringBuilder shown = new SpannableStringBuilder();
        if (expanded) {
            shown.append(fullText).append(' ');
            append(shown, showLessText, showLessColor);
        } else {
            Layout layout = getLayout();
            if (layout == null || layout.getLineCount() <= showingLine) return;
            int end = layout.getLineEnd(showingLine - 1);
            int keep = Math.max(0, end - showMoreText.length() - 1);
            shown.append(fullText.subSequence(0, Math.min(keep, fullText.length()))).append(' ');
            append(shown, showMoreText, showMoreColor);
            cut = true;
        }
        updating = true;
        setText(shown);
        updating = false;
    }

    private static void append(SpannableStringBuilder builder, String text, int color) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
