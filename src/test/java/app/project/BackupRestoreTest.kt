/*
 * Drives backup and restore through MainActivity's menus, with projects seeded in the "project,db"
 * database and photo files written to the project folders. Backups are written to the public
 * Downloads folder as .rpb archives. The tests check an archive's name pattern, its encryption and
 * its entries, and then read it back with verifyBackup and loadBackupProjects. The restore test
 * makes a backup, changes the database and files afterwards, reaches the file through the chooser
 * dialog, and checks which data and files come back. Dialogs are answered with ListTestBase's type
 * helper, and background work is awaited with waitUntil.
 */
package app.project

import android.Manifest
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Environment
import android.widget.Button
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.fenverex.reportphotobook.FormData
import com.fenverex.reportphotobook.R
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.FileHeader
import net.lingala.zip4j.util.Zip4jConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp")
class BackupRestoreTest : ListTestBase() {
    /**
     * The getter runs again on every access, and mkdirs makes sure the folder exists, so listFiles
     * below returns an array rather than null.
     */
    private val downloads get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
    private fun backups() = downloads.listFiles()!!.filter { it.name.endsWith(".rpb") }
    /**
     * Both must hold: an .rpb file is present and the latest dialog reports that the backup
     * completed.
     */
    private fun backupDone() = backups().isNotEmpty() && message().startsWith("Backup completed")

    @Before
    fun storage() {
        // This runs before every test, so the code under test sees the write permission granted
        // and external storage mounted.
        shadowOf(ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @Test
    fun backupAllWritesAnEncryptedRpbOnlyWhenThePasswordsMatch() {
        // A has createDate 1000 and B has 1001, and projectDir(ctx, 1000) is A's folder.
        seed("A", 1000); seed("B", 1001)
        File(projectDir(ctx, 1000), "p.jpg").writeText("img")
        val a = launch()
        shadowOf(a).clickMenuItem(R.id.action_backupall); idle()
        // The two fields are filled in tree order, so the password and its confirmation differ
        // here and no archive may appear.
        type("pw", "other")
        assertEquals(ctx.getString(R.string.alert_wrong_password), message())
        assertTrue(backups().isEmpty())
        shadowOf(a).clickMenuItem(R.id.action_backupall); idle()
        type("pw", "pw")
        waitUntil { backupDone() }
        val file = backups().single()
        // The expected name is "backup_", then eight digits, an underscore, six digits and ".rpb".
        assertTrue(file.name.matches(Regex("backup_\\d{8}_\\d{6}\\.rpb")))
        val zip = ZipFile(file)
        assertTrue(zip.isEncrypted)
        val entries = zip.fileHeaders.map { (it as FileHeader).fileName }
        // The list of entries is the failure message; "1000/p.jpg" is A's photo under its
        // createDate folder.
        assertTrue(entries.toString(), entries.containsAll(listOf("info", "project,db", "1000/p.jpg")))
        // every file is AES-encrypted with the 256-bit key strength, not the legacy zip cipher
        zip.fileHeaders.map { it as FileHeader }.filter { !it.isDirectory }.forEach {
            assertEquals(it.fileName, Zip4jConstants.ENC_METHOD_AES, it.encryptionMethod)
            assertEquals(it.fileName, Zip4jConstants.AES_STRENGTH_256, it.aesExtraDataRecord.aesStrength)
        }
        verifyBackup(ctx, file.path, "pw")
        // B (1001) comes before A (1000), the same order the project list shows.
        assertEquals(listOf("B", "A"), loadBackupProjects(ctx).map { it.projectName })
    }

    @Test
    fun backupSelectedHoldsOnlyTheSelectedProjects() {
        seed("A", 1000); seed("B", 1001)
        val a = launch()
        // Row 0 holds B and row 1 holds A, so the long press selects only A.
        row(a, 1).rootView.performLongClick(); idle()
        a.findViewById<android.view.View>(R.id.action_backup_selected).performClick(); idle()
        type("pw", "pw")
        waitUntil { backupDone() }
        verifyBackup(ctx, backups().single().path, "pw")
        assertEquals(listOf("A"), loadBackupProjects(ctx).map { it.projectName })
    }

    /**
     * The names are looked up again on every step, because each click re-lists the chooser; a
     * missing name gives index -1.
     */
    private fun browse(vararg names: String) {
        val list = views(dialog().window!!.decorView, ListView::class.java).single()
        for (name in names) {
            val shown = (0 until list.count).map { (list.getItemAtPosition(it) as File).name }
            list.performItemClick(null, shown.indexOf(name), 0L); idle()
        }
    }

    @Test
    fun restoreListsTheBackupAndAsksBeforeOverwriting() {
        // Each project's script holds one item that names its photo.
        seed("A", 1000, """[{"imageName":"p.jpg"}]"""); seed("B", 1001, """[{"imageName":"q.jpg"}]""")
        File(projectDir(ctx, 1000), "p.jpg").writeText("img")
        // These add twenty forms, L0 to L19, with createDate 2000 to 2019.
        repeat(20) { db().insertForm(FormData("L$it", createDate = 2000L + it)) }
        // The archive is written directly from the current database, without the UI.
        createBackup(ctx, File(downloads, "old.rpb"), "pw", db())
        // B's photo is taken after the backup, so the archive has no entry for it
        File(projectDir(ctx, 1001), "q.jpg").writeText("new")
        File(downloads, "note.txt").writeText("not a backup")
        // loadProjects lists B first, so A is deleted and B is renamed, and the restore has to
        // bring A back and overwrite B.
        db().deleteProject(db().loadProjects()[1])
        db().updateProject(db().loadProjects()[0].apply { projectName = "B-new" })
        // Pointing current_path at the parent of Downloads makes the first browse step enter
        // Downloads.
        ctx.getSharedPreferences(ctx.packageName + "_preferences", 0).edit()
            .putString("current_path", downloads.parent).commit()
        val a = launch()

        shadowOf(a).clickMenuItem(R.id.action_restore); idle()
        browse(Environment.DIRECTORY_DOWNLOADS)
        val list = views(dialog().window!!.decorView, ListView::class.java).single()
        // The entry at position 0 is left out of the comparison, and note.txt must not be listed.
        assertEquals(listOf("old.rpb"), (1 until list.count).map { (list.getItemAtPosition(it) as File).name })
        browse("old.rpb")
        type("wrong")
        assertTrue(message().startsWith("Could not restore"))
        shadowOf(a).clickMenuItem(R.id.action_restore); idle()
        browse("old.rpb")
        type("pw")

        assertTrue(a.supportFragmentManager.findFragmentById(R.id.contents) is RestoreFragment)
        val rv = a.findViewById<RecyclerView>(R.id.rvProjects)
        // This asserts the total number of rows the restore list shows for the two projects and
        // twenty forms.
        assertEquals(24, rv.adapter!!.itemCount)
        // tick the first layout, then scroll its row away and back: recycled rows keep the ticks
        (rv.findViewHolderForAdapterPosition(4) as LayoutAdapter.LayoutHolder).checkBox.performClick()
        rv.scrollToPosition(23); idle(); rv.scrollToPosition(0); idle()
        val layouts = (a.supportFragmentManager.findFragmentById(R.id.contents) as RestoreFragment).layoutAdapter
        // selectedSet counts among the layouts only, so the layout at adapter position 4 is index
        // 0.
        assertEquals(setOf(0), layouts.selectedSet)
        a.findViewById<Button>(R.id.btnSelectAll).performClick()
        a.findViewById<Button>(R.id.btnRestore).performClick(); idle()
        // This confirms the overwrite question shown before restoring.
        dialog().getButton(BUTTON_POSITIVE).performClick()
        waitUntil { message() == ctx.getString(R.string.msg_restore_success, 2, 1) }
        assertTrue(File(ctx.filesDir, "1000/p.jpg").exists())
        // The archive has no q.jpg, so the restore leaves the newer file untouched.
        assertEquals("new", File(ctx.filesDir, "1001/q.jpg").readText())
        a.findViewById<Button>(R.id.btnExit).performClick(); idle()
        assertEquals(listOf("B", "A"), listAdapter(a).projects.map { it.projectName })
        // The database copy unpacked into the cache is gone after the user exits.
        assertFalse(File(ctx.cacheDir, "backup/project,db").exists())
    }
}
