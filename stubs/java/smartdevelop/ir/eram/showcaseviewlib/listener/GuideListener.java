// Stand-in for the showcase guide's GuideListener (single-method, so Kotlin lambdas fit).
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

public interface GuideListener {
    void onDismiss(View view);
}
