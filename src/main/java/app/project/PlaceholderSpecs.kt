/*
 * Holds the shared values that fill "$(FieldName)" tokens in note text, and the tools that expand
 * those tokens and let the user insert them. PlaceholderTools delegates its properties to this
 * object, so any instance reads and writes the same state. specialStrings maps each token name to
 * a SpecialStringValue that reads that state when it is called, so values must be set before
 * expand runs. The note dialog edits a comment, and its field button opens a picker whose row
 * index selects an entry of specialStrings. OK passes the edited text back.
 */
package app.project

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.fenverex.reportphotobook.R
import java.util.Date
import android.content.DialogInterface
import kotlin.math.max
import kotlin.math.min

object PlaceholderSpecs {
  /**
   * Single tools object that OpenFieldPickerListener uses to open the picker.
   */
  val instance = PlaceholderTools()

  class PlaceholderTools {
    // The shared values live in PlaceholderSpecs; the tools read and write them there.
    var enabled by PlaceholderSpecs::enabled
    var projectName by PlaceholderSpecs::projectName
    var pageNumber by PlaceholderSpecs::pageNumber
    var totalPageNumber by PlaceholderSpecs::totalPageNumber
    var itemNumber by PlaceholderSpecs::itemNumber

    // Replaces "$(FieldName)" tokens with the current value of the matching special string
    fun expand(s: String): String {
      if (!PlaceholderSpecs.enabled) return s
      val ch = s
      val buf = StringBuilder()
      var i = 0

      // With projectName "Alpha", "Hi $(ProjectName)!" gives "Hi Alpha!", an unknown "$(Foo)"
      // gives just "Foo", and "$(Dollar)" gives a literal "$".
      while (i < ch.length) {
        val c = ch[i]

        if (c != '$') {
          buf.append(c)
        }
        else {
          // A "$" as the last character is kept as is.
          if (++i >= ch.length) {
            buf.append('$')
          }
          else if (ch[i] == '(') {
            val j = ++i
            if (j >= ch.length) {
              // a trailing "$(" is dropped
              continue
            }
            // The name runs to the first ')', so a field name can never contain ')'.
            val k = ch.indexOf(')', j)
            if (k < 0) {
              // no closing paren: the "$(" is dropped and the rest is copied
              continue
            }
            val name = ch.substring(j, k)
            val ss = specialStrings.firstOrNull { it.fieldString == name }
            if (ss != null) {
              buf.append(ss.action())
            }
            else {
              buf.append(name)
            }
            // Resume after the ')'; the continue skips the shared i++ below.
            i = k + 1
            continue
          }
          else {
            // A '$' not followed by '(' is copied together with its next character, which is then
            // skipped, so "$$(Today)" stays "$$(Today)" instead of expanding.
            buf.append('$')
            buf.append(ch[i])
          }
        }
        i++
      }

      return buf.toString()
    }

    // Stores l, read as epoch milliseconds, as a date in the device's locale date format for the
    // CreateDate field.
    fun setCreateDate(context: Context, l: Long) {
      PlaceholderSpecs.createDate = DateFormat.getDateFormat(context).format(l)
    }

    // Captures the current date once; Today keeps that text until this is called again.
    fun setToday(context: Context) {
      PlaceholderSpecs.today =
        DateFormat.getDateFormat(context).format(Date().time)
    }

    fun showNoteDialog(context: Context, comment: String, doAction: (String) -> Unit) {
      val view = LayoutInflater.from(context).inflate(R.layout.view_item_note, null)
      view.findViewById<EditText>(R.id.edit).setText(comment)
      val btnField = view.findViewById<Button>(R.id.btnField)
      // The field button inserts a token into this dialog's edit field at its cursor.
      btnField.setOnClickListener(OpenFieldPickerListener(context, view))
      AlertDialog.Builder(context)
          .setTitle(R.string.title_note)
          .setView(view)
          .setPositiveButton("Ok", NoteOkListener(doAction, view))
          .setNegativeButton("Cancel", NoOpClickListener)
          .show()
    }

    // Reads the edit field only when OK is pressed, so the callback gets the text as edited, with
    // tokens still unexpanded.
    class NoteOkListener(private val doAction: (String) -> Unit, private val view: View) : DialogInterface.OnClickListener {
      override fun onClick(dialog: DialogInterface?, which: Int) {
        val comment = view.findViewById<EditText>(R.id.edit)
        doAction(comment.text.toString())
      }
    }

    class OpenFieldPickerListener(private val context: Context, private val view: View) : View.OnClickListener {
      override fun onClick(v: View?) {
        val comment = view.findViewById<EditText>(R.id.edit)
        instance.showFieldPicker(context, comment)
      }
    }
    // Shared handler that does nothing; pressing the button still closes the dialog.
    object NoOpClickListener : DialogInterface.OnClickListener {
      override fun onClick(dialog: DialogInterface?, which: Int) {
      }
    }

    fun showFieldPicker(context: Context, edit: EditText) {
      // Rows follow specialStrings order, so the clicked row index is also the index into
      // specialStrings used by InsertFieldListener.
      val items: Array<CharSequence> = Array(specialStrings.size, {index: Int -> context.getString(specialStrings[index].nameId) })
      AlertDialog.Builder(context)
          .setTitle("Select field")
          .setItems(items, InsertFieldListener(edit))
          .show()
    }
    // Inserts the chosen "$(FieldName)" token in place of the current selection
    class InsertFieldListener(private val edit: EditText) : DialogInterface.OnClickListener {
      override fun onClick(dialog: DialogInterface?, which: Int) {
        val spec = specialStrings[which]
        val value = "$(${spec.fieldString})"
        // With no selection these can be -1 and are clamped to 0; min and max also handle a
        // backwards selection, e.g. start 5 and end 2 replace characters 2 to 5.
        val start = max(edit.selectionStart, 0)
        val end = max(edit.selectionEnd, 0)
        edit.text.replace(min(start, end), max(start, end), value, 0, value.length)
      }
    }

  }

  /**
   * When false, expand returns text with every token left as typed.
   */
  var enabled = true

  /**
   * Each entry's name is the text inside "$(...)", and its value function reads the matching field
   * below at expansion time; the order also sets the picker's row order.
   */
  val specialStrings =
    arrayOf(
      SpecialString(R.string.ss_project_name, "ProjectName", SpecialStringValue.projectNameValue),
      SpecialString(R.string.ss_item_number, "ItemNumber", SpecialStringValue.itemNumberValue),
      SpecialString(R.string.ss_create_date, "CreateDate", SpecialStringValue.createDateValue),
      SpecialString(R.string.ss_today, "Today", SpecialStringValue.todayValue),
      SpecialString(R.string.ss_page_number, "PageNumber", SpecialStringValue.pageNumberValue),
      SpecialString(R.string.ss_total_page_number,
        "TotalPageNumber",
        SpecialStringValue.totalPageNumberValue),
      SpecialString(R.string.ss_left_paren, "LParen", SpecialStringValue.leftParenValue),
      SpecialString(R.string.ss_right_paren, "RParen", SpecialStringValue.rightParenValue),
      SpecialString(R.string.ss_dollar, "Dollar", SpecialStringValue.dollarValue)
    )

  var projectName: String = ""

  var today: String = ""

  var createDate: String = ""

  /**
   * The three numbers start at 0 and expand as decimal text.
   */
  var pageNumber: Int = 0

  var totalPageNumber: Int = 0

  var itemNumber: Int = 0
}
