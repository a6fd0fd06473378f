package com.fenverex.reportphotobook.shape

import kotlinx.serialization.Serializable

/**
 * 화살표 크기
 */
@Serializable
data class ArrowStyle(var size: Float = 2f)
