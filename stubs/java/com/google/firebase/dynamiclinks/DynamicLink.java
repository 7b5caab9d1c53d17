// Stand-in for Firebase Dynamic Links' DynamicLink: the builder keeps the long link; its "short" link is that same link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    public static class Builder {
        private Uri longLink;

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri link = longLink;
            if (link == null) return Tasks.forException(new IllegalArgumentException("No long link set"));
            ShortDynamicLink shortLink = () -> link;
            return Tasks.forResult(shortLink);
        }
    }
}
