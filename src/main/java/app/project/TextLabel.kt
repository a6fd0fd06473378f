package app.project

/**
 * Labels print as their text alone; the number is left out of toString.
 */
open class TextLabel (val text : String, val number : Int) {
    override fun toString() : String {
        return text
    }
}
