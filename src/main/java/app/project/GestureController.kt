/*
 * Turns touch gestures on a view into pan and pinch-zoom state. A GestureDetector and a
 * ScaleGestureDetector both call back into this object, which updates translation and scale and
 * invalidates the view so that its drawing can apply them. Scrolling shifts translation by the
 * drag distance. Pinching zooms about the pinch focus and also follows the focus as it moves. The
 * state goes from NONE to IN_ACTION on the first scroll or scale begin, and to SCALE_END when a
 * pinch ends. No code in this class sets it back to NONE, and long presses are reported only while
 * it is NONE.
 */
package app.project

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

class GestureController(mView: View, mGestureListener: GestureListener) :
    GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    var view: View? = null
    val gestureDetector: GestureDetector
    val scaleDetector: ScaleGestureDetector
    var translation: PointF = PointF(0f, 0f)
    var scale: Float = 1.0f
    var listener: GestureListener? = null
    var state: GestureState? = GestureState.NONE
    var longPressHandled: Boolean = false
    var longPressEnabled: Boolean = false
    var baseScale: Float = 1.0f
    var lastFocus: PointF = PointF(0f, 0f)
    var panOffset: PointF = PointF(0f, 0f)

    /**
     * Starts with a single ScreenBuffer that has no bitmap or canvas yet.
     */
    val screens = arrayOf(
        ScreenBuffer(
            null, null
        )
    )

    init {
        this.view = mView
        gestureDetector = GestureDetector(view!!.context, this)
        scaleDetector = ScaleGestureDetector(view!!.context, this)
        listener = mGestureListener
    }

    /**
     * Scales about focus so that the content point under focus stays still: translation becomes
     * focus + (translation - focus) * factor. For example, translation.x 100, focus.x 200 and
     * factor 2 double the scale and give translation.x = 200 + (100 - 200) * 2 = 0.
     */
    fun zoomAt(factor: Float, focus: PointF) {
        scale *= factor
        translation.x = focus.x + (translation.x - focus.x) * factor
        translation.y = focus.y + (translation.y - focus.y) * factor
        view!!.invalidate()
    }

    /**
     * Each new touch resets baseScale to 1.
     */
    override fun onDown(e: MotionEvent): Boolean {
        Log.d("GestureController", "onDown")
        this.baseScale = 1.0f
        return false
    }

    override fun onFling(
        e1: MotionEvent, e2: MotionEvent,
        velocityX: Float, velocityY: Float
    ): Boolean {
        Log.d("GestureController", "onFling")
        return false
    }

    /**
     * Ignored unless longPressEnabled is set and no pan or pinch has started. It sets
     * longPressHandled, which makes onScroll swallow later drags; this class never clears that
     * flag.
     */
    override fun onLongPress(e: MotionEvent) {
        Log.d("GestureController", "onLongPress")
        if (!longPressEnabled) {
            return
        }
        if (state != GestureState.NONE) {
            return
        }
        longPressHandled = true
        listener!!.notifyLongPress(e)
    }

    /**
     * Handles two moves per event. First, translation and panOffset follow the shift of the focus
     * since the previous event, which gives a two-finger drag. Then zoomAt scales about the new
     * focus. baseScale accumulates the product of the scale factors since onScaleBegin.
     */
    override fun onScale(detector: ScaleGestureDetector?): Boolean {
        if (null == detector) {
            return false
        }
        panOffset.x = panOffset.x + (detector.focusX - lastFocus.x)
        panOffset.y = (panOffset.y + (detector.focusY - lastFocus.y))
        translation.x = (translation.x + (detector.focusX - lastFocus.x))
        translation.y = (translation.y + (detector.focusY - lastFocus.y))
        lastFocus = PointF(detector.focusX, detector.focusY)
        this.baseScale *= detector.scaleFactor
        zoomAt(detector.scaleFactor, PointF(detector.focusX, detector.focusY))
        return true
    }

    /**
     * Resets the per-pinch values so the first onScale measures focus movement from where the
     * pinch started.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
        if (null == detector) {
            return false
        }
        state = GestureState.IN_ACTION
        this.baseScale = 1.0f
        lastFocus = PointF(detector.focusX, detector.focusY)
        panOffset.x = 0f
        panOffset.y = 0f
        return true
    }

    /**
     * Zooms once more by the detector's current scaleFactor about its focus, then marks SCALE_END.
     */
    override fun onScaleEnd(detector: ScaleGestureDetector?) {
        if (null == detector) {
            return
        }
        zoomAt(detector.scaleFactor, PointF(detector.focusX, detector.focusY))
        state = GestureState.SCALE_END
    }

    /**
     * distanceX and distanceY are the previous position minus the current one, so they are negated
     * to move the content with the finger. panOffset starts from zero only on the first scroll out
     * of NONE; later scrolls keep adding to it.
     */
    override fun onScroll(
        e1: MotionEvent, e2: MotionEvent,
        distanceX: Float, distanceY: Float
    ): Boolean {
        Log.d("GestureController", "onScroll")
        if (longPressEnabled && longPressHandled) {
            return true
        }
        if (state == GestureState.NONE) {
            state = GestureState.IN_ACTION
            panOffset = PointF(0f, 0f)
        }
        panOffset.offset(-distanceX, -distanceY)
        translation.offset(-distanceX, -distanceY)
        view!!.invalidate()
        return true
    }

    override fun onShowPress(e: MotionEvent) {
        Log.d("GestureController", "onShowPress")
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        Log.d("GestureController", "onSingleTapUp")
        return false
    }

    /**
     * onLongPress calls notifyLongPress; drawScreen is not called in this class.
     */
    interface GestureListener {
        fun drawScreen(canvas1: Canvas, index: Int)

        fun notifyLongPress(e: MotionEvent)

    }

    enum class GestureState {
        NONE,
        IN_ACTION,
        SCALE_END
    }

    class ScreenBuffer(var bitmap: Bitmap?, var canvas: Canvas?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ScreenBuffer) return false

            return bitmap == other.bitmap &&
                    canvas == other.canvas
        }

        /**
         * Kotlin's hashCode() on a null value returns 0, so a buffer with a null bitmap or canvas
         * hashes without throwing.
         */
        override fun hashCode(): Int {
            var result = bitmap.hashCode()
            result = 31 * result + canvas.hashCode()
            return result
        }

        override fun toString(): String {
            return "Screen(" +
                    "bitmap=" + bitmap +
                    ", canvas=" + canvas +
                    ")"
        }
    }
}
