// Stand-in for Firebase Dynamic Links: no link service here. A short link is the long link itself, and
// the dynamic link of an intent is its data Uri (or that Uri's "link" query parameter), or none.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) return Tasks.forResult(null);
        Uri link = data;
        if (data.isHierarchical() && data.getQueryParameter("link") != null) link = Uri.parse(data.getQueryParameter("link"));
        return Tasks.forResult(new PendingDynamicLinkData(link));
    }
}
