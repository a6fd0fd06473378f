/*
 * A TextLabel whose text is its width, converted with toString.
 */
package app.project

class LineWidthOption(val width: Float, drawable: Int) :
    TextLabel(width.toString(), drawable)
