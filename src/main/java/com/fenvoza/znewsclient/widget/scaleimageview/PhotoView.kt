/*
 * ImageView that draws through its own matrix. baseMatrix fits the drawable centered in the view,
 * suppMatrix holds the user's zoom and pan, and applyMatrix multiplies the two, corrects the
 * offset and sets the result as imageMatrix. Touches feed a scale detector and a gesture detector
 * that edit suppMatrix and call applyMatrix. A new drawable or view size resets to the fitted
 * view.
 */
package com.fenvoza.znewsclient.widget.scaleimageview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * 可双指缩放、双击放大/还原、放大后拖动的图片,单击通过OnPhotoTapListener回调
 */
open class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    companion object {
        private const val MAX_SCALE = 3f
        private const val DOUBLE_TAP_SCALE = 2f
    }

    /** 图片居中完整显示的矩阵 */
    private val baseMatrix = Matrix()
    /** 用户缩放、拖动叠加的矩阵 */
    private val suppMatrix = Matrix()
    private val drawMatrix = Matrix()
    private val values = FloatArray(9)
    private var photoTapListener: OnPhotoTapListener? = null

    /**
     * The user's zoom, read from suppMatrix's x scale, where 1 means fitted; scaling is always
     * uniform, so x stands for both axes.
     */
    private val scale: Float
        get() {
            suppMatrix.getValues(values)
            return values[Matrix.MSCALE_X]
        }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The clamped target becomes a relative step; for example, scale 2.5 and scaleFactor
            // 1.5 target 3.75, clamped to 3, so the factor is 1.2.
            val factor = (scale * detector.scaleFactor).coerceIn(1f, MAX_SCALE) / scale
            suppMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Pans only while zoomed in; applyMatrix then pulls the edges back so no gap opens.
            if (scale > 1f) {
                suppMatrix.postTranslate(-distanceX, -distanceY)
                applyMatrix()
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // A zoomed-in image goes back to 1x, otherwise to 2x about the tap; for example, at
            // scale 1 the factor is 2, and at 2.5 it is 0.4.
            val factor = if (scale > 1f) 1f / scale else DOUBLE_TAP_SCALE / scale
            suppMatrix.postScale(factor, factor, e.x, e.y)
            applyMatrix()
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // 还没有图片时按整个控件计算
            val rect = displayRect()?.takeIf { !it.isEmpty } ?: RectF(0f, 0f, width.toFloat(), height.toFloat())
            // The result is a fraction of the shown image; for example, x 150 on an image spanning
            // 100 to 300 gives 0.25. Taps outside the image give values beyond 0..1.
            photoTapListener?.onPhotoTap(this@PhotoView,
                (e.x - rect.left) / rect.width(), (e.y - rect.top) / rect.height())
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setOnPhotoTapListener(listener: OnPhotoTapListener) {
        photoTapListener = listener
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        resetMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetMatrix()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // 放大或双指操作时不让父布局(如ViewPager)拦截
        parent?.requestDisallowInterceptTouchEvent(scale > 1f || event.pointerCount > 1)
        return true
    }

    /** 换图或尺寸变化时回到居中完整显示 */
    private fun resetMatrix() {
        val d = drawable
        // 构造过程中width为0,此时成员尚未初始化,直接返回
        if (d == null || width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        // CENTER fits the whole image and centers it; for example, a 1000x500 image in a 500x500
        // view becomes 500x250, with 125 px above and below.
        baseMatrix.setRectToRect(RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        suppMatrix.reset()
        applyMatrix()
    }

    /** 合成矩阵,并修正平移:图片比控件小则居中,否则不露出空白 */
    private fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(suppMatrix)
        val rect = displayRect() ?: return
        val dx = edgeOffset(rect.left, rect.right, width.toFloat())
        val dy = edgeOffset(rect.top, rect.bottom, height.toFloat())
        // The correction is also stored in suppMatrix, so the next gesture starts from the
        // corrected position.
        suppMatrix.postTranslate(dx, dy)
        drawMatrix.postTranslate(dx, dy)
        imageMatrix = drawMatrix
    }

    private fun edgeOffset(start: Float, end: Float, size: Float): Float = when {
        // If the image fits, it is centered; for example, size 500 and span 50 to 350 give
        // (500-300)/2-50 = 50. If it is larger, whichever edge leaves a gap is moved back.
        end - start <= size -> (size - (end - start)) / 2 - start
        start > 0 -> -start
        end < size -> size - end
        else -> 0f
    }

    private fun displayRect(): RectF? {
        val d = drawable ?: return null
        // Maps the drawable's own bounds through drawMatrix to where it sits in the view.
        return RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()).also { drawMatrix.mapRect(it) }
    }
}
