/*
 * Keeps each project's images in a directory named by the project id under the app's files dir.
 * projectDir creates that directory on first use, saveBitmap writes numbered JPEGs into it,
 * loadBitmap reads them back downsampled, and deleteProjectFiles removes the whole directory.
 */
package app.project

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

fun decodeSampledBitmap(filePath: String, reqWidth: Int, reqHeight: Int): Bitmap {

    // まず画像自体のサイズだけを取得
    val options = BitmapFactory.Options()
    // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
    // outHeight.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(filePath, options)

    // どれぐらい縮小読み込むかを計算
    var inSampleSize = 1
    val imageHeight = options.outHeight
    val imageWidth = options.outWidth

    // 小さい方のサイズにあわせる
    if (imageHeight > reqHeight || imageWidth > reqWidth) {
        val halfHeight = imageHeight
        val halfWidth = imageWidth
        // Uses the rounded ratio along the shorter side. A 4000x3000 image with a request of
        // 800x600 gives round(3000 / 600) = 5. A result below 1 decodes at full size.
        inSampleSize = if (halfWidth > halfHeight) {
            Math.round(halfHeight.toFloat() / reqHeight.toFloat())
        } else {
            Math.round(halfWidth.toFloat() / reqWidth.toFloat())
        }
    }

    // 実際に読み込む
    options.inJustDecodeBounds = false
    options.inSampleSize = inSampleSize
    return BitmapFactory.decodeFile(filePath, options)
}

fun deleteProjectFiles(context: Context, projectId: Long) {
    val dir = projectDir(context, projectId)
    val path = File(dir)
    if (path.exists()) {
        path.deleteRecursively()
    }
}

fun projectDir(context: Context, projectId: Long): String {
    // Uses mkdir, not mkdirs, so only the last level is created. The returned path has no trailing
    // slash.
    val dir = "${context.filesDir}/${projectId.toString()}"
    val path = File(dir)
    if (!path.exists()) {
        path.mkdir()
    }
    return dir
}

/**
 * A missing file and any exception during decoding both return null.
 */
fun loadBitmap(context: Context, projectId: Long, name: String, reqWidth: Int, reqHeight: Int): Bitmap? {
    try {
        val path = "${projectDir(context, projectId)}/${name}"
        val file = File(path)
        if (file.exists()) {
            return decodeSampledBitmap(path, reqWidth, reqHeight)
        }
    } catch (e: Exception) {
    }
    return null
}

fun saveBitmap(context: Context, bitmap: Bitmap, projectId: Long, fileId: Long): String {
    val fileName = "${fileId}.jpg"
    // Saved as JPEG at quality 100. A write error is thrown to the caller, so no missing or
    // partial file is recorded under the returned name.
    FileOutputStream("${projectDir(context, projectId)}/${fileName}").use { file ->
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, file)) {
            throw IOException("Could not write $fileName")
        }
    }
    return fileName
}
