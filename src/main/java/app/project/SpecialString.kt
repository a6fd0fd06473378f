/*
 * Holds a name id, field text, and a function that produces a string when called.
 */
package app.project

data class SpecialString(
    val nameId: Int,
    val fieldString: String,
    val action: () -> String,
)
