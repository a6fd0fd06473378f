/*
 * Saves and restores project data as zip archives with zip4j. createBackup packs an info marker,
 * the database and every project's image folder, all AES-256 encrypted with one password.
 * verifyBackup opens such an archive, extracts the database and the marker into cache/backup and
 * checks the marker. loadBackupProjects and loadBackupForms then read that extracted copy.
 * restoreProject copies one project's images from the archive into its folder under filesDir, and
 * clearBackupCache empties cache/backup.
 */
package app.project

import android.content.Context
import com.fenverex.reportphotobook.BackupInfo
import com.fenverex.reportphotobook.FormData
import kotlinx.serialization.json.Json
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.util.Zip4jConstants
import java.io.File
import java.util.ArrayList

/**
 * Reads the database copy that verifyBackup extracted into the cache, so verifyBackup must run
 * first.
 */
fun loadBackupProjects(context: Context):  ArrayList<ProjectData> {
    val backupPath = context.cacheDir.path + "/backup"
    // The name project,db must match the entry that verifyBackup extracts into this folder.
    val projectDatabase = ProjectDatabase(context, "$backupPath/project,db")
    return projectDatabase.loadProjects()
}

/**
 * Has the same precondition as loadBackupProjects: verifyBackup must already have extracted the
 * database.
 */
fun loadBackupForms(context: Context):  ArrayList<FormData> {
    val backupPath = context.cacheDir.path + "/backup"
    val projectDatabase = ProjectDatabase(context, "$backupPath/project,db")
    return projectDatabase.loadForms(0L)
}

// Extracts the database and the info marker into the cache and checks that the marker matches.
fun verifyBackup(context: Context, filename : String, password : String) {

    // Empties the cache folder first so a stale database or info file from an earlier check is
    // never read.
    clearBackupCache(context)
    val backupPath = context.cacheDir.path + "/backup"

    val zipFile = ZipFile(File(filename))

    var valid = true
    try {
        // Any exception while probing the archive is treated the same as an invalid file.
        valid = zipFile.isValidZipFile
    } catch(e: Exception) {
        valid = false
    }
    if (!valid) {
        throw Exception("Invalid file")
    }

    if (zipFile.isEncrypted) {
        // An empty password is not set, so extracting an encrypted archive then depends on the
        // library's own handling.
        if (password.isNotEmpty()) {
            zipFile.setPassword(password)
        }
    }
    zipFile.extractFile("project,db", backupPath)
    zipFile.extractFile("info", backupPath)
    // The marker sits beside the extracted database. When the check below fails, both files stay
    // in the cache until clearBackupCache runs.
    val contents = java.io.File("$backupPath/info").readText(Charsets.UTF_8)

    val data = Json.decodeFromString(BackupInfo.serializer(), contents)
    // The backup is accepted only when its marker matches the marker in a freshly built
    // BackupInfo.
    if (data.appName != BackupInfo().appName) {
        throw Exception("Invalid file")
    }
}

/**
 * Checks the archive again on its own. It restores only the images of items the project lists and
 * leaves every other archive entry untouched.
 */
fun restoreProject(context: Context, project: ProjectData, filename: String, password: String) {
    val zipFile = ZipFile(File(filename))

    var valid = true
    try {
        valid = zipFile.isValidZipFile
    } catch(e: Exception) {
        valid = false
    }
    if (!valid) {
        throw Exception("Invalid file")
    }

    if (zipFile.isEncrypted) {
        if (password.isNotEmpty()) {
            zipFile.setPassword(password)
        }
    }
    // mkdir creates only the last folder level, which is enough because filesDir always exists.
    val parent = context.filesDir.toString() + "/" + project.createDate.toString()
    val parentFile = File(parent)
    if (!parentFile.exists()) {
        parentFile.mkdir()
    }
    for (item in project.loadItems()) {
        // Entry names use "/" on every platform and begin with the createDate folder that
        // createBackup's addFolder puts first.
        val fileToExtract = project.createDate.toString() + "/" + item.imageName
        val file = File(parent + "/" + item.imageName)
        // Skips image names that resolve outside the project folder, such as "../x".
        if (!isInsideFolder(parentFile, file)) {
            continue
        }
        val fileHeader = zipFile.getFileHeader(fileToExtract)
        // Removes any existing copy before extracting, so the archived image replaces it; an
        // image the archive does not hold is kept.
        if (fileHeader != null && file.exists()) {
            file.delete()
        }
        if (fileHeader != null) {
            // The entry path already begins with the createDate folder, so extraction targets
            // filesDir itself.
            zipFile.extractFile(fileToExtract, context.filesDir.toString())
        }
    }

}
/**
 * Every entry uses the same parameters: deflate at normal level, AES with 256-bit keys, and
 * passWord.
 */
fun createBackup(context : Context, path : File, passWord : String, dbHelper : ProjectDatabase) {

    val zipFile = ZipFile(path)
    val zipParameters = ZipParameters()
    zipParameters.compressionMethod = Zip4jConstants.COMP_DEFLATE
    zipParameters.compressionLevel = Zip4jConstants.DEFLATE_LEVEL_NORMAL
    zipParameters.isEncryptFiles = true
    zipParameters.encryptionMethod = Zip4jConstants.ENC_METHOD_AES
    zipParameters.aesKeyStrength = Zip4jConstants.AES_STRENGTH_256
    zipParameters.password = passWord.toCharArray()


    // The marker is written into the app's private files folder first because addFile takes a
    // file. It holds the default BackupInfo, the same value that verifyBackup compares against.
    val info = context.getFileStreamPath("info")
    info.bufferedWriter(Charsets.UTF_8).use { it.write(Json.encodeToString(BackupInfo.serializer(), BackupInfo())) }

    zipFile.addFile(info, zipParameters)
    // The database is added under its own file name, so verifyBackup finds it only when that name
    // is project,db, as BackupAllAction passes.
    zipFile.addFile(context.getDatabasePath(dbHelper.databaseName),zipParameters)
    for (project in dbHelper.loadProjects()) {
        val parent = context.filesDir.toString() + "/" + project.createDate.toString()
        val parentFile = java.io.File(parent)
        // Creates the folder even when it has no images so that addFolder has a folder to add.
        if (!parentFile.exists()) {
            parentFile.mkdir()
        }
        // Each folder is added with its createDate name at the start of every entry, which is the
        // path restoreProject looks up.
        zipFile.addFolder(parent, zipParameters)
    }
}

private fun isInsideFolder(base: File, file: File): Boolean {
    // The trailing separator stops "/files/12" from matching "/files/123/a.jpg".
    val basePath = base.canonicalPath + File.separator
    // canonicalPath resolves ".." and links, so "12/../13/a.jpg" becomes ".../13/a.jpg" and fails
    // the check.
    return file.canonicalPath.startsWith(basePath)
}

fun clearBackupCache(context: Context) {
    val backupPath = File(context.cacheDir, "/backup")
    // Returns quietly when the folder does not exist, and deletes only direct children.
    for (item in backupPath.listFiles() ?: return) {
        item.delete()
    }
}
