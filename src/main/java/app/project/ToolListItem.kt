package app.project

import app.draw.tool.DrawTool

/**
 * The listener is the tool this entry activates. If it is null, getTool() throws while the entry
 * is current.
 */
class ToolListItem(text: String, icon: Int, val listener: DrawTool?) : TextItem(text, icon)
