package com.fenverex.reportphotobook

import kotlinx.serialization.Serializable

/**
 * Defaults apply when decoding a backup that omits either field.
 */
@Serializable
data class BackupInfo (
    val appName: String = "report photo book",
    // backup file 생성한 앱 버전임, version
    val version: Int = 1
) {}
