/*
 * Maps each editable shape class to one shared editor instance, created once when the object is
 * first used. Keys are exact KClass values, so a lookup by KClass matches only these six classes
 * and not their subclasses.
 */
package app.shape.edit

import com.fenverex.reportphotobook.shape.CalloutShape
import com.fenverex.reportphotobook.shape.DimensionShape
import com.fenverex.reportphotobook.shape.FilterShape
import com.fenverex.reportphotobook.shape.LeaderShape
import com.fenverex.reportphotobook.shape.LineShape
import com.fenverex.reportphotobook.shape.TextShape
import kotlin.reflect.KClass

object EditorRegistry {
    /**
     * Shape editor list.
     */
    val editors: Map<KClass<*>, ShapeEditor> = mapOf(
        TextShape::class to TextShapeDialog(),
        LineShape::class to LineShapeEditor(),
        FilterShape::class to FilterShapeDialog(),
        LeaderShape::class to LeaderShapeEditor(),
        DimensionShape::class to DimensionShapeDialog(),
        CalloutShape::class to CalloutShapeDialog())
}
