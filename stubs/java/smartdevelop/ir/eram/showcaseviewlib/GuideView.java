// Stand-in for the showcase guide (GuideView): show() lays a dimmed overlay with the title and text over
// the activity's decor view, next to the target view (or centred); a tap anywhere removes it and calls
// GuideListener.onDismiss(target).
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {
    private final View target;
    private final GuideListener listener;

    private GuideView(Context context, Builder b) {
        super(context);
        target = b.targetView;
        listener = b.listener;
        setBackgroundColor(0xB3000000);
        setClickable(true);
        LinearLayout message = new LinearLayout(context);
        message.setOrientation(LinearLayout.VERTICAL);
        message.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        message.setPadding(pad, pad, pad, pad);
        message.addView(text(context, b.title, b.titleTypeFace, b.titleTextSize, true));
        message.addView(text(context, b.contentText, b.contentTypeFace, b.contentTextSize, false));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.CENTER;
        // The library cuts a clear highlight around the target and draws a pointer to it. This
        // stub dims the whole screen, target included. Unless the gravity is center, it places the
        // message box 16dp below the target's bottom edge: the top margin is the target's
        // on-screen top plus its height plus the padding.
        if (b.gravity != Gravity.center && target != null) {
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            lp.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP;
            lp.topMargin = location[1] + target.getHeight() + pad;
        }
        addView(message, lp);
        setOnClickListener(v -> dismiss());
    }

    private static TextView text(Context context, String text, Typeface typeface, int sizeSp, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTypeface(typeface, bold ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }

    public void show() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        if (!(c instanceof Activity)) throw new IllegalStateException("GuideView needs an Activity context");
        ViewGroup decor = (ViewGroup) ((Activity) c).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null) listener.onDismiss(target);
        }
    }

    public static class Builder {
        private final Context context;
        private String title, contentText;
        private Typeface titleTypeFace, contentTypeFace;
        private int titleTextSize = 20, contentTextSize = 14;
        private Gravity gravity = Gravity.auto;
        private DismissType dismissType;
        private View targetView;
        private GuideListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setTitleTypeFace(Typeface typeface) {
            titleTypeFace = typeface;
            return this;
        }

        public Builder setContentTypeFace(Typeface typeface) {
            contentTypeFace = typeface;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            titleTextSize = size;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, this);
        }
    }
}
