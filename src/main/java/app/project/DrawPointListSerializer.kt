/*
 * Lets kotlinx.serialization read and write an ArrayList of DrawPoint by delegating both ways to
 * the standard list serializer of DrawPoint, so the encoded form is an ordinary list.
 */
package app.project

import com.fenverex.reportphotobook.DrawPoint
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DrawPointListSerializer: KSerializer<ArrayList<DrawPoint>> {
    override val descriptor: SerialDescriptor =
        ListSerializer(DrawPoint.serializer()).descriptor
    override fun deserialize(decoder: Decoder): ArrayList<DrawPoint> {
        val serializer= ListSerializer(DrawPoint.serializer())
        // The decoded value is typed only as List, so its elements are copied into a new ArrayList
        // to match the declared type.
        return ArrayList(decoder.decodeSerializableValue(serializer ))
    }
    override fun serialize(encoder: Encoder, value: ArrayList<DrawPoint>) {
        val serializer=ListSerializer(DrawPoint.serializer())
        encoder.encodeSerializableValue(serializer,value )
    }
}
