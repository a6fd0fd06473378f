package com.fenverex.reportphotobook

import kotlinx.serialization.Serializable

/**
 * Page frame options stored beside the frame's shapes: scale is the zoom of the item area.
 */
@Serializable
data class ReportAreaInfo(
    val scale: Float = 1f
)
