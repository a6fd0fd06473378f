/*
 * Stores projects and layout forms in an SQLite database at schema version 2, with one table for
 * each. In practice create_date acts as the row key: updates and deletes match on it, so rows
 * sharing a timestamp change together. Every method opens the database inside use, so the database
 * is closed when the block ends. Upgrading from version 1 to 2 adds the layout table.
 */
package app.project

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.fenverex.reportphotobook.FormData

class ProjectDatabase(mContext: Context, dbName: String) :
    SQLiteOpenHelper(mContext, dbName, null, 2) {

    val projectTable = "tbl_project"
    val layoutTable = "tbl_layout"
    /**
     * Sort clause used only by loadProjects; by default the newest created project comes first.
     */
    var orderBy = "create_date desc"

    private var context = mContext

    /**
     * Runs only when the database file is new and builds both tables. The nullable pass_lock
     * column is never written or read by this class.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.let {
            db.execSQL(
                "CREATE TABLE " + projectTable + " ( " +
                        "name text not null, " +
                        "note text not null, " +
                        "script text not null, " +
                        "create_date integer not null, " +
                        "modify_date integer not null, " +
                        "erase_date integer not null, " +
                        "pass_lock text" +
                        ")"
            )
        }
        createLayoutTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

        // Only the exact step from 1 to 2 is handled; any other version pair leaves the schema
        // unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            createLayoutTable(db)
        }
    }

    /**
     * Defaults let rows omit option (empty text), type (0) and erase_date (0).
     */
    fun createLayoutTable(db: SQLiteDatabase?) {
        db?.let {
            db.execSQL(
                "CREATE TABLE " + layoutTable + " ( " +
                        "name text not null, " +
                        "note text not null, " +
                        "script text not null, " +
                        "option text not null default '', " +
                        "type integer not null default 0, " +
                        "create_date integer not null, " +
                        "modify_date integer not null, " +
                        "erase_date integer not null default 0" +
                        ")"
            )
        }
    }

    /**
     * The pass_lock column is left out, so it stays null. createDate becomes the value that later
     * updates and deletes match on.
     */
    fun insertProject (item : ProjectData) {
        this.writableDatabase.use { db ->
            val values = ContentValues()

            values.put("name", item.projectName)
            values.put("note", item.note)
            values.put("script", item.projectScript)
            values.put("create_date", item.createDate)
            values.put("modify_date", item.modifyDate)
            values.put("erase_date", item.eraseDate)

            db.insert(projectTable, null, values)
        }
    }

    fun updateProject (item : ProjectData) {

        this.writableDatabase.use { db ->

            val values = ContentValues().apply {
                put("name", item.projectName)
                put("note", item.note)
                put("script", item.projectScript)
                put("modify_date", item.modifyDate)
                put("erase_date", item.eraseDate)
            }
            // create_date is not in the values because it identifies the row. It is concatenated
            // into the where clause as a number, so every row with that timestamp is updated.
            db.update(projectTable, values, "create_date = " + item.createDate, null)
        }
    }

    /**
     * Returns every project row in orderBy order; an empty table yields an empty list.
     */
    fun loadProjects () : ArrayList<ProjectData>{
        var result = ArrayList<ProjectData>()

        this.readableDatabase.use { db ->
            val cursor = db.query(projectTable, null, null,
                null, null, null, orderBy)
            // moveToFirst returns false on an empty result, so the loop body never runs.
            var next : Boolean = cursor.moveToFirst()
            while(next) {
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val note = cursor.getString(cursor.getColumnIndex("note"))
                val script = cursor.getString(cursor.getColumnIndex("script"))
                val createDate = cursor.getLong(cursor.getColumnIndex("create_date"))
                val modifyDate = cursor.getLong(cursor.getColumnIndex("modify_date"))
                val eraseDate = cursor.getLong(cursor.getColumnIndex("erase_date"))
                val item = ProjectData(name, note, script, createDate, modifyDate, eraseDate)
                result.add(item)
                next = cursor.moveToNext()
            }
            cursor.close()
        }
        return result
    }

    fun deleteProject(item: ProjectData) {
        this.writableDatabase.use { db ->
            db.delete(projectTable, "create_date = " + item.createDate, null)

            // The same createDate is passed to deleteProjectFiles after the row is removed.
            deleteProjectFiles(context, item.createDate)
        }
    }

    /**
     * Returns only the forms whose type matches, newest first. The type is passed as a bound
     * argument, and the cursor is closed by use.
     */
    fun loadForms (type: Long) : ArrayList<FormData>{
        var result = ArrayList<FormData>()

        this.readableDatabase.use { db ->
            db.query(layoutTable, null, "type=?",
                arrayOf(type.toString()), null, null, "create_date desc").use { cursor ->
                var next : Boolean = cursor.moveToFirst()
                while(next) {

                    val name = cursor.getString(cursor.getColumnIndex("name"))
                    val note = cursor.getString(cursor.getColumnIndex("note"))
                    val script = cursor.getString(cursor.getColumnIndex("script"))
                    val option = cursor.getString(cursor.getColumnIndex("option"))
                    // Shadows the parameter; it holds the row's own type, which the filter makes
                    // equal to the argument.
                    val type = cursor.getLong(cursor.getColumnIndex("type"))
                    val createDate = cursor.getLong(cursor.getColumnIndex("create_date"))
                    val modifyDate = cursor.getLong(cursor.getColumnIndex("modify_date"))
                    val eraseDate = cursor.getLong(cursor.getColumnIndex("erase_date"))
                    val item = FormData(name, note, script, option, type, createDate, modifyDate, eraseDate)
                    result.add(item)
                    next = cursor.moveToNext()
                }
            }
        }
        return result
    }


    /**
     * All eight columns are written explicitly, so the table defaults never apply to rows inserted
     * here.
     */
    fun insertForm (form : FormData) {
        this.writableDatabase.use { db ->
            val values = ContentValues()

            values.put("name", form.name)
            values.put("note", form.note)
            values.put("script", form.script)
            values.put("option", form.option)
            values.put("type", form.type)
            values.put("create_date", form.createDate)
            values.put("modify_date", form.modifyDate)
            values.put("erase_date", form.eraseDate)

            db.insert(layoutTable, null, values)
        }
    }

    fun updateForm (form : FormData) {
        this.writableDatabase.use { db ->

            val values = ContentValues().apply {
                put("name", form.name)
                put("note", form.note)
                put("script", form.script)
                put("option", form.option)
                put("type", form.type)
                put("modify_date", form.modifyDate)
                put("erase_date", form.eraseDate)
            }
            // As with projects, create_date stays fixed and selects the row. Changing type moves
            // the form to a different loadForms result.
            db.update(layoutTable, values, "create_date = " + form.createDate, null)
        }
    }

}
