/*
 * Spinner entry pairing an items-per-page count with an rtl flag, shown by its name.
 */
package app.pagesetting

internal class PageSizeOption(val itemsPerPage: Int, val rtl: Boolean, val name: String) {

    override fun toString(): String {
        return name
    }
}
