/*
 * A text paired with an icon resource id; toString returns only the text. GridSpanLookup gives an
 * item whose icon is 0 the full row.
 */
package app.project

open class TextItem(val text: String, val icon: Int) {
    override fun toString(): String {
        return text
    }
}
