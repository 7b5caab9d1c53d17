// Stand-in for the Facebook SDK's CallbackManager: here a login answers without leaving the app
// (see LoginManager), so no result ever comes through onActivityResult and it returns false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
