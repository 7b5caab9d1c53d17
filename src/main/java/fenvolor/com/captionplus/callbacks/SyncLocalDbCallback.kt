package fenvolor.com.captionplus.callbacks

/**
 * Called on the main thread once SyncLocalDbHelper has written its lists to the local database.
 */
interface SyncLocalDbCallback {
    fun onDbSynced()
}
