/*
 * Turns picked image URIs into file paths and writes bitmaps to cache files. Both return null
 * instead of throwing when there is no path or an IOException occurs.
 */
package com.priritro.android.helpers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Files of picked images.
 */
object FileUtils {
    /** The file path of a content or file URI; null when it has none. */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        // Content URIs are read from the MediaStore DATA column; a null query result or an empty
        // cursor gives null, and use closes the cursor.
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getString(0)
        }
        return null
    }

    /** Saves the bitmap as a JPEG in the cache; null when it cannot be written. */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap): File? = try {
        val file = File.createTempFile("avatar", ".jpg", context.cacheDir)
        // Writes a JPEG at quality 85; each call makes a new, uniquely named file in the cache
        // directory.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        file
    } catch (e: IOException) {
        null
    }
}
