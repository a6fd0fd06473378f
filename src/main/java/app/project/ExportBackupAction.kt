/*
 * When invoked, builds a backup: it clears the backup cache, writes each given project into a
 * database under the cache's backup folder, then passes that database, the file and the password
 * to createBackup.
 */
package app.project

import java.io.File

class ExportBackupAction(val host: ProjectListFragment,
                         val file: File,
                         val password: String,
                         val projects: ArrayList<ProjectData>) : () -> Unit {
  override fun invoke() {
    val context = host.requireActivity()
    clearBackupCache(context)
    val backupFolder = context.cacheDir.path + "/backup"
    val backupProjectListDb = ProjectDatabase(context, "$backupFolder/${"project,db"}")
    for (projectData in projects) {
      backupProjectListDb.insertProject(projectData)
    }
    createBackup(context, file, password, backupProjectListDb)
  }
}
