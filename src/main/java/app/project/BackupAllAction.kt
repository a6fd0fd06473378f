/*
 * Lets a full backup run as a plain function object, so it can be passed wherever a () -> Unit is
 * expected.
 */
package app.project

import java.io.File

/**
 * Writes a backup of the project database to dbFile with password, then clears the backup cache.
 */
class BackupAllAction(val fragment:ProjectListFragment,val dbFile:File, val password:String): () ->Unit {
    override fun invoke() {
        fragment.requireActivity().apply {
            createBackup(this,dbFile, password, ProjectDatabase(this,"project,db"))
            clearBackupCache(this)
        }
    }
}
