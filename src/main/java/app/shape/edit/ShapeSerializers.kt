/*
 * Builds a kotlinx.serialization module that registers the ten concrete shape classes as
 * polymorphic subclasses of Shape. A format configured with this module records the concrete class
 * when it encodes a Shape-typed value. On decoding, it uses that record to rebuild the right
 * subclass.
 */
package app.shape.edit

import com.fenverex.reportphotobook.shape.CalloutShape
import com.fenverex.reportphotobook.shape.CircleShape
import com.fenverex.reportphotobook.shape.CloudMarkShape
import com.fenverex.reportphotobook.shape.DimensionShape
import com.fenverex.reportphotobook.shape.FilterShape
import com.fenverex.reportphotobook.shape.LeaderShape
import com.fenverex.reportphotobook.shape.LineShape
import com.fenverex.reportphotobook.shape.PolylineShape
import com.fenverex.reportphotobook.shape.RectangleShape
import com.fenverex.reportphotobook.shape.TextShape
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.serializer

object ShapeSerializers {
    // Registers every concrete shape type for polymorphic serialization of Shape.
    val serializers = SerializersModule {
        // A Shape subclass that is missing from this block throws a SerializationException when it
        // is encoded or decoded polymorphically.
        polymorphic(Shape::class) {
            // serializer() infers its type from the KClass beside it, so each pair resolves to
            // that class's generated serializer.
            subclass(PolylineShape::class, serializer())
            subclass(LineShape::class, serializer())
            subclass(CircleShape::class, serializer())
            subclass(RectangleShape::class, serializer())
            subclass(TextShape::class, serializer())
            subclass(CloudMarkShape::class, serializer())
            subclass(FilterShape::class, serializer())
            subclass(LeaderShape::class, serializer())
            subclass(CalloutShape::class, serializer())
            subclass(DimensionShape::class, serializer())
        }
    }
}
