/*
 * Each call builds a new list of seven widths rising from 0.1 to 2, each with its own icon. The
 * list is typed as TextLabel, so callers cast an entry to LineWidthOption to read its width.
 */
package app.project

import com.fenverex.reportphotobook.R

object LineWidthOptions {
    fun createLineWidths(): ArrayList<TextLabel> {
        return arrayListOf(
            LineWidthOption(0.1f, R.drawable.ic_line_width_01),
            LineWidthOption(0.25f, R.drawable.ic_line_width_025),
            LineWidthOption(0.5f, R.drawable.ic_line_width_05),
            LineWidthOption(0.75f, R.drawable.ic_line_width_075),
            LineWidthOption(1f, R.drawable.ic_line_width_1),
            LineWidthOption(1.5f, R.drawable.ic_line_width_15),
            LineWidthOption(2f, R.drawable.ic_line_width_2),
        )
    }
}
