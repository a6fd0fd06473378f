package app.project

import app.draw.tool.DrawTool

/**
 * tool is the DrawTool this entry activates. If it is null, getTool() throws while the entry
 * is current.
 */
class ToolListItem(text: String, icon: Int, val tool: DrawTool?) : TextItem(text, icon)
