/*
 * Turns a view's contentDescription into a long-press tooltip; a view with a null or blank
 * description is left untouched, including its long-click setting.
 */
package app.report.ads

import android.view.View

object TooltipUtil {
    /**
     * [view]にcontentDescriptionベースのtooltipを付与します。
     */
    fun attachTooltip(view: View) {
        view.contentDescription.takeIf { !it.isNullOrBlank() }?.also { contentDescription ->
            view.run {
                isLongClickable = true
                setOnLongClickListener(TooltipLongClickListener(context, contentDescription.toString(), view))
            }
        }
    }
}
