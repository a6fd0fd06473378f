/*
 * Holds the application id as a compile-time constant.
 */
package com.fenverex.reportphotobook

object BuildConfig {
    const val APPLICATION_ID = "com.fenverex.reportphotobook"
}
