package com.fenverex.reportphotobook

import app.shape.edit.ShapeSerializers

import kotlinx.serialization.json.JsonBuilder

/**
 * Used by loadShapes; it installs the same module for decoding.
 */
object ShapeModuleConfiguratorAlt : (JsonBuilder) -> Unit {
    override fun invoke(module: JsonBuilder) {
        module.serializersModule = ShapeSerializers.serializers
    }

}
