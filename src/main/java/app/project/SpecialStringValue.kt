/*
 * Gives each placeholder field a callable that returns that field's current text from
 * PlaceholderSpecs, chosen by a fixed index. The companion holds one instance for each index from
 * 0 to 8, and specialStrings uses these.
 */
package app.project

class SpecialStringValue(private val index: Int) : () -> String {
  override fun invoke(): String {
    // Values are read on each call, so they reflect whatever was set last; numbers become decimal
    // text, 6 to 8 give literal characters, and any other index throws.
    return when (index) {
      0 -> PlaceholderSpecs.projectName
      1 -> PlaceholderSpecs.itemNumber.toString()
      2 -> PlaceholderSpecs.createDate
      3 -> PlaceholderSpecs.today
      4 -> PlaceholderSpecs.pageNumber.toString()
      5 -> PlaceholderSpecs.totalPageNumber.toString()
      6 -> "("
      7 -> ")"
      8 -> "$"
      else -> {
        throw NullPointerException()
      }
    }
  }

  companion object {
    val projectNameValue = SpecialStringValue(0)
    val itemNumberValue = SpecialStringValue(1)
    val createDateValue = SpecialStringValue(2)
    val todayValue = SpecialStringValue(3)
    val pageNumberValue = SpecialStringValue(4)
    val totalPageNumberValue = SpecialStringValue(5)
    val leftParenValue = SpecialStringValue(6)
    val rightParenValue = SpecialStringValue(7)
    val dollarValue = SpecialStringValue(8)
  }
}
