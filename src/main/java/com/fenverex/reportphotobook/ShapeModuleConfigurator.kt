package com.fenverex.reportphotobook

import app.shape.edit.ShapeSerializers

import kotlinx.serialization.json.JsonBuilder

/**
 * Installs the shape serializers module so toJson's encoder and loadShapes' decoder resolve
 * Shape types.
 */
object ShapeModuleConfigurator : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.serializersModule = ShapeSerializers.serializers
    }

}
