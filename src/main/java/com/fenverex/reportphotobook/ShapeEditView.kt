/*
 * Custom view that hosts a ShapeDrawerBase and a GestureController, and sends touches either to
 * the current drawing tool or to the pan and pinch detectors, depending on touchScrollMode.
 * Rendering goes through off-screen layers kept by the controller: each layer canvas gets the
 * controller's translation and scale, the listener draws into it, and the bitmap is copied to the
 * screen. Layer bitmaps are created on size change, freed on detach and rebuilt on attach, and the
 * drawer is refit whenever the size or the image changes.
 */
package com.fenverex.reportphotobook

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import app.project.BitmapShapeDrawer
import app.project.DrawController
import app.project.GestureController
import app.project.ShapeEditViewDrawer

class ShapeEditView(  context  : Context
                    , attrs    : AttributeSet?
) : View(context, attrs, 0), View.OnTouchListener {
    var drawController: DrawController? = null

    enum class TouchScrollMode {
        EDIT, SCROLL
    }

    init { setOnTouchListener(this) }

    val touchHandler        = GestureController(this, ShapeEditViewDrawer(this))
    var drawer: ShapeDrawerBase = BitmapShapeDrawer(clipToBase = false) // default drawer
    val paint               = Paint()
    /**
     * Any assignment, EDIT included, turns off long press both in the controller and in its
     * gesture detector.
     */
    var touchScrollMode     = TouchScrollMode.EDIT
        set(value) {
            field = value
            touchHandler.longPressEnabled = false
            touchHandler.gestureDetector.setIsLongpressEnabled(false)
        }

    var trimmingCenter        = PointF(.5f, .5f)
    var trimmingScale        = 1f

    /**
     * Uses the same window math as ShapeDrawerBase.draw with trimmingCenter and trimmingScale:
     * base 200x100, center 0.5 and scale 0.5 give (50, 25, 150, 75).
     */
    val drawTrimmingRect      : DrawRect get() {
        val centerX   = drawer.baseWidth  * trimmingCenter.x
        val centerY   = drawer.baseHeight * trimmingCenter.y
        val halfW     = drawer.baseWidth  * trimmingScale * 0.5f
        val halfH     = drawer.baseHeight * trimmingScale * 0.5f
        return DrawRect( centerX - halfW,
                        centerY - halfH,
                        centerX + halfW,
                        centerY + halfH
        )
    }

    fun zoomBy(scaleFactor: Float) {
        // Zooms around the view's center, measured in pixels.
        touchHandler.zoomAt(scaleFactor, PointF(width / 2f, height / 2f))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Frees the layer pixels while detached; onDraw skips any layer that has no canvas.
        touchHandler.screens.forEach {
            it.canvas = null
            it.bitmap?.recycle()
            it.bitmap = null
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attached again at the same size, the view gets no onSizeChanged, so the layers that
        // detach cleared are rebuilt here.
        onSizeChanged(width, height, width, height)
    }

    override fun onDraw(toScreen: Canvas?) {
        super.onDraw(toScreen)
        if (toScreen == null) return
        with(touchHandler) {
            // Layers are copied in list order, so later layers cover earlier ones.
            screens.forEachIndexed { i, drawLayer ->
                val drawLayerCanvas = drawLayer.canvas
                if (drawLayerCanvas != null) {
                    drawLayerCanvas.run {
                        // Draw each screen layer into its canvas
                        save()
                        // Translating and then scaling places a point p at translation + p *
                        // scale.
                        translate( translation.x, translation.y)
                        scale(scale, scale)
                        listener?.drawScreen(this, i)
                        // The bitmap is copied unscaled at the origin, because the pan and zoom
                        // are already in its content.
                        toScreen.drawBitmap(drawLayer.bitmap!!, 0f, 0f, null)
                        restore()
                    }
                }
            }
        }
    }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the spec sizes in every mode, so the view fills whatever space the parent offers.
        setMeasuredDimension( MeasureSpec.getSize(widthMeasureSpec),
                              MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero size is skipped. Each call makes one ARGB bitmap per layer at 4 bytes per pixel,
        // about 8.3 MB per layer at 1080x1920.
        if (w != 0 && h != 0) {
            touchHandler.run {
                for (i in screens.indices) {
                    screens[i].bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    screens[i].canvas = Canvas(screens[i].bitmap!!)
                }
            }
            // The drawer is letterboxed into the whole view.
            drawer.fitInto(0f, 0f, width.toFloat(), height.toFloat())
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        event ?: return false
        when (touchScrollMode) {
            TouchScrollMode.EDIT -> {
                touchHandler.longPressHandled = false
                drawController?.currentTool?.tool?.run {
                        // The tool gets only down, up and move; other actions such as pointer-down
                        // or cancel are dropped but still consumed.
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> onTouchDown(drawController!!, event)
                            MotionEvent.ACTION_UP ->   onTouchUp(drawController!!, event)
                            MotionEvent.ACTION_MOVE -> onTouchMove(drawController!!, event)
                        }
                }
            }
            TouchScrollMode.SCROLL -> {
                with(touchHandler) {
                    longPressHandled = false
                    val isUp = event.action == MotionEvent.ACTION_UP
                    // The scale detector sees every event, while the gesture detector gets events
                    // only when no pinch is in progress, and never gets the up event.
                    scaleDetector.onTouchEvent(event)
                    if (!scaleDetector.isInProgress) {
                        if (isUp) {
                            if (state === GestureController.GestureState.IN_ACTION) {
                                this.view?.invalidate()
                            }
                            state = GestureController.GestureState.NONE
                        } else {
                            gestureDetector.onTouchEvent(event)
                        }
                    }
                }
            }
        }
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true
    }

    fun setImage(bitmap: Bitmap?) {
        // Only a BitmapShapeDrawer takes an image, so with any other drawer this call does
        // nothing.
        if (drawer is BitmapShapeDrawer) {
            val bmpDrawer = drawer as BitmapShapeDrawer
            bmpDrawer.setBitmap(bitmap)
            drawer.fitInto(0f, 0f, width.toFloat(), height.toFloat())
        }
    }

    val path   = Path()
    val dotPathEffect = DashPathEffect(floatArrayOf(1f, 1f), 0f)
}
