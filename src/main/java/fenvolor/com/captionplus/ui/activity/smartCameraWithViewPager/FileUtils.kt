package fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Finds the file path behind a URI returned by an image picker: a file URI, a media-store
 * document or any other content URI whose provider exposes the data column.
 */
class FileUtils(private val context: Context) {

    /**
     * Returns null when the provider does not expose a path.
     */
    fun getPath(uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        if (DocumentsContract.isDocumentUri(context, uri)
            && "com.android.providers.media.documents" == uri.authority
        ) {
            // Document ids look like "image:42": the media type, then the row id.
            val id = DocumentsContract.getDocumentId(uri).split(":").last()
            return getDataColumn(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toLong())
            )
        }
        if ("content".equals(uri.scheme, ignoreCase = true)) {
            return getDataColumn(uri)
        }
        return null
    }

    private fun getDataColumn(uri: Uri): String? {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
            }
        }
        return null
    }
}
