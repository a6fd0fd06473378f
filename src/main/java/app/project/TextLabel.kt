package app.project

/**
 * Labels print as their text alone; the icon is left out of toString.
 */
open class TextLabel (val text : String, val icon : Int) {
    override fun toString() : String {
        return text
    }
}
