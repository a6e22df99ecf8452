/*
 * Extension helpers for Android views, fragments and activities that cover visibility, layout
 * params, listener registration, RecyclerView layout setup, TextView styling, tinted drawables,
 * throttled clicks and starting activities with extras. The listener helpers run a builder lambda
 * on a TextWatchListener or PageChangeListener and forward each platform callback to whichever
 * action the builder set. Every onClick variant ends in the Array overload, which routes each tap
 * through clickEnable. clickEnable keeps the last click time and the delay as tags on each view,
 * so the throttle is per view. The goToPage helpers convert key/value pairs with toBundle before
 * starting the target activity.
 */
package com.fenvoza.zvmodule.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenvoza.zvmodule.listener.PageChangeListener
import com.fenvoza.zvmodule.listener.TextWatchListener
import com.fenvoza.zvmodule.util.UIUtils
import java.io.Serializable

/**
 * View Visible
 */
fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * View Invisible
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * View Gone
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * View Invisible when false
 */
fun View.setVisible(visible: Boolean) {
    this.visibility = if (visible) {
        View.VISIBLE
    } else {
        View.INVISIBLE
    }
}

/**
 * View Gone when true
 */
fun View.setGone(gone: Boolean) {
    this.visibility = if (gone) {
        View.GONE
    } else {
        View.VISIBLE
    }
}

/**
 * Passing the parent with attachToRoot false gives the new view layout params built for this
 * ViewGroup but leaves it unattached, so the caller has to add it.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View {
    return LayoutInflater.from(this.context).inflate(layoutRes, this, false)
}

/**
 * 设置OnclickListener
 */
fun View.click(onClick:(View)->Unit){
    this.setOnClickListener {
        onClick(it)
    }
}

/**
 * A view with no layout params gets a fresh ViewGroup.LayoutParams, but both of its sizes are then
 * overwritten, so its defaults never last; the view is returned for chaining.
 */
fun View.widthAndHeight(width: Int, height: Int): View {
    val layoutParams = this.layoutParams ?: ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    layoutParams.width = width
    layoutParams.height = height
    this.layoutParams = layoutParams
    return this
}

/**
 * Integer.MAX_VALUE is the "leave unchanged" marker, so margin(topMargin = 16) changes only the
 * top margin. The cast requires MarginLayoutParams already set on the view, and it throws
 * otherwise.
 */
fun View.margin(
    leftMargin: Int = Integer.MAX_VALUE,
    topMargin: Int = Integer.MAX_VALUE,
    rightMargin: Int = Integer.MAX_VALUE,
    bottomMargin: Int = Integer.MAX_VALUE
): View {
    val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
    if (leftMargin != Integer.MAX_VALUE) {
        layoutParams.leftMargin = leftMargin
    }
    if (topMargin != Integer.MAX_VALUE) {
        layoutParams.topMargin = topMargin
    }
    if (rightMargin != Integer.MAX_VALUE) {
        layoutParams.rightMargin = rightMargin
    }
    if (bottomMargin != Integer.MAX_VALUE) {
        layoutParams.bottomMargin = bottomMargin
    }
    // Assigning layoutParams back makes the view request a new layout, so the changed margins take
    // effect.
    this.layoutParams = layoutParams
    return this
}

/**
 * 添加监听
 */
inline fun EditText.addWatch(listenerBuilder: TextWatchListener.() -> Unit) {
    // The builder runs on a new TextWatchListener before the watcher is registered; any action it
    // leaves null turns that callback into a no-op.
    val listener = TextWatchListener().also(listenerBuilder)

    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            listener.mAfterAction?.invoke(s.toString())
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            listener.mChangeAction?.invoke(s, start, before, count)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            listener.mBeforeAction?.invoke(s, start, count, after)
        }
    })
}

/**
 * 获取内容 trim()
 */
fun EditText.content():String{
    // The predicate removes every character up to a space from both ends, matching Java's trim, so
    // "  ab\n" becomes "ab".
    return this.text.toString().trim { it <= ' ' }
}

/**
 * 添加监听
 */
inline fun ViewPager.pageChange(pageListener: PageChangeListener.() -> Unit) {
    // This is the same builder pattern as addWatch, with unset page actions skipped.
    val listener = PageChangeListener().also(pageListener)

    addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {
            listener.mStateChangeAction?.invoke(state)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            listener.mPageScrolledAction?.invoke(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            listener.mPageSelectedAction?.invoke(position)
        }
    })
}

/**
 * 垂直布局的RecyclerView
 */
fun RecyclerView.vertical(spanCount: Int = 0): RecyclerView {
    // Both branches fix the size and turn off nested scrolling. A spanCount of 0 selects a linear
    // list, and any other value gives a grid, so vertical(3) lays items out in three columns.
    this.setHasFixedSize(true)
    this.isNestedScrollingEnabled = false
    if (spanCount != 0) {
        this.layoutManager = GridLayoutManager(this.context, spanCount)
        return this
    }

    val linearLayoutManager = LinearLayoutManager(this.context)
    linearLayoutManager.isAutoMeasureEnabled = true
    this.layoutManager = linearLayoutManager
    return this
}

/**
 * 水平布局的RecyclerView
 */
fun RecyclerView.horizontal(spanCount: Int = 0): RecyclerView {
    this.setHasFixedSize(true)
    this.isNestedScrollingEnabled = false
    if (spanCount != 0) {
        // In a horizontal grid the span count is the number of rows.
        this.layoutManager = GridLayoutManager(this.context, spanCount, GridLayoutManager.HORIZONTAL, false)
        return this
    }

    val linearLayoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
    linearLayoutManager.isAutoMeasureEnabled = true
    this.layoutManager = linearLayoutManager
    return this
}

/**
 * TextColor
 */
fun TextView.textColor(colorId:Int):TextView{
    // colorId is a color resource id, resolved through UIUtils.getColor, not an ARGB value.
    this.setTextColor(UIUtils.getColor( colorId))
    return this
}

/**
 * TextSize
 * - Unit is dimen, applied as pixels
 */
fun TextView.size(id:Int): TextView {
    // getDimensionPixelSize turns the dimension into whole pixels once, and COMPLEX_UNIT_PX stops
    // TextView from scaling that value a second time.
    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.resources.getDimensionPixelSize(id)).toFloat())
    return this
}

/**
 * Left Tag
 */
fun TextView.drawLeft(resId: Int): TextView {
    // setCompoundDrawables draws the drawable with the bounds it already has, so they must be set
    // before this call, unlike with setCompoundDrawablesWithIntrinsicBounds.
    this.setCompoundDrawables(UIUtils.getDrawable(resId), null, null, null)
    return this
}

/**
 * Left Tag
 */
fun TextView.drawLeft(drawable: Drawable): TextView {
    this.setCompoundDrawables(drawable, null, null, null)
    return this
}

/**
 * Right Tag
 */
fun TextView.drawRight(resId: Int): TextView {
    // All four slots are replaced, so this also clears any left drawable.
    this.setCompoundDrawables(null, null, UIUtils.getDrawable(resId), null)
    return this
}

/**
 * Clear All Tag
 */
fun TextView.clearDrawable(): TextView {
    this.setCompoundDrawables(null, null, null, null)
    return this
}

/**
 * SetImageTint
 */
fun ImageView.setIDrawable(resId:Int, colorId:Int) : ImageView {
    // mutate() gives the wrapped drawable its own state, so the tint does not spread to other
    // drawables loaded from the same resource.
    val wrappedDrawable = DrawableCompat.wrap(UIUtils.getDrawable(resId)).mutate()
    DrawableCompat.setTint(wrappedDrawable, UIUtils.getColor( colorId))
    this.setImageDrawable(wrappedDrawable)
    return this
}

/**
 * Set Enable
 */
fun Fragment.able(vararg args: View){
    // Each listed view is enabled; an empty argument list does nothing.
    for (view in args) {
        view.isEnabled = true
    }
}

/**
 * Set Unable
 */
fun Fragment.unable(vararg args: View){
    for (view in args) {
        view.isEnabled = false
    }
}

/**
 * Set Clickable
 */
fun Fragment.clickable(vararg args: View){
    for (view in args) {
        view.isClickable = true
    }
}

/**
 * Set UnClickable
 */
fun Fragment.unclickable(vararg args: View){
    for (view in args) {
        view.isClickable = false
    }
}

/**
 * Get Drawable with tint
 */
fun tint(resId: Int, colorId: Int): Drawable {
    // This works like setIDrawable, but it returns the tinted mutated drawable instead of setting
    // it on a view.
    val wrappedDrawable = DrawableCompat.wrap(UIUtils.getDrawable(resId)).mutate()
    DrawableCompat.setTint(wrappedDrawable, UIUtils.getColor( colorId))
    return wrappedDrawable
}

/**
 * Activity OnClick, throttled, passes the clicked view's id
 */
fun Activity.onClick(args: Array<View>, onClick: (id: Int) -> Unit) {
    // Each view gets its own listener and its own throttle. The callback receives view.id, so
    // views without an id report View.NO_ID and views that share an id cannot be told apart.
    for (view in args) {
        view.setOnClickListener {
            if (it.clickEnable()) {
                onClick(view.id)
            }
        }
    }
}

/**
 * Fragment OnClick, throttled, passes the clicked view's id
 */
fun Fragment.onClick(args: Array<View>, onClick: (id: Int) -> Unit) {
    for (view in args) {
        view.setOnClickListener {
            if (it.clickEnable()) {
                onClick(view.id)
            }
        }
    }
}

/**
 * onClick(view1, view2) 与 onClick(activity, view1, view2) 形式的调用
 */
@JvmName("onClickViews")
fun Activity.onClick(vararg args: View, onClick: (id: Int) -> Unit) = onClick(arrayOf(*args), onClick)

/**
 * A vararg and an Array parameter have the same JVM signature, so JvmName keeps this overload
 * apart from the Array version.
 */
@JvmName("onClickViews")
fun Fragment.onClick(vararg args: View, onClick: (id: Int) -> Unit) = onClick(arrayOf(*args), onClick)

/**
 * This form takes the activity as an argument instead of as a receiver.
 */
@JvmName("onClickOf")
fun onClick(activity: Activity, vararg args: View, onClick: (id: Int) -> Unit) = activity.onClick(arrayOf(*args), onClick)

/**
 * The last click time is stored as a Long under a fixed tag key; a missing tag reads as 0, so a
 * view's first click always passes.
 */
private fun <T : View> T.getTriggerLastTime(): Long = if (getTag(1123460103) != null) getTag(1123460103) as Long else 0
private fun <T : View> T.setTriggerLastTime(lastTime: Long) {
    setTag(1123460103, lastTime)
}

/**
 * The delay falls back to 600 ms when no tag has been set.
 */
private fun <T : View> T.getTriggerDelay(): Long = if (getTag(1123461123) != null) getTag(1123461123) as Long else 600
private fun <T : View> T.setTriggerDelay(delay: Long) {
    setTag(1123461123, delay)
}

/**
 * Trace with a 600 ms delay: last click at 1000 and now 1400 gives 400, so the click is rejected.
 * The time is still updated to 1400, so repeated rapid taps keep pushing the window forward, and a
 * tap at 2100 (700) passes.
 */
private fun <T : View> T.clickEnable(): Boolean {
    var flag = false
    val currentClickTime = System.currentTimeMillis()
    if (currentClickTime - getTriggerLastTime() >= getTriggerDelay()){
        flag = true
    }
    setTriggerLastTime(currentClickTime)
    return flag
}

/**
 * Context.goToPage()
 */
inline fun <reified T : Any> Context.goToPage(bundle: Array<out Pair<String, Any?>>? = null) {
    // The reified T supplies the target class at the call site, and T must be an activity declared
    // in the manifest.
    val intent = Intent(this, T::class.java)
    if (bundle != null) {
        intent.putExtras(bundle.toBundle())
    }
    startActivity(intent)
}

/**
 * Fragment.goToPage()
 */
inline fun <reified T : Any> Fragment.goToPage(bundle: Array<out Pair<String, Any?>>? = null) {
    // activity is null once the fragment is detached, and then nothing is started.
    activity?.run {
        val intent = Intent(this, T::class.java)
        if (bundle != null) {
            intent.putExtras(bundle.toBundle())
        }
        startActivity(intent)
    }

}

/**
 * Fragment.goToPageForResult()
 */
inline fun <reified T : Any> Fragment.goToPageForResult(
    bundle: Array<out Pair<String, Any?>>? = null,
    requestCode: Int = -1
) {
    activity?.run {
        val intent = Intent(this, T::class.java)
        if (bundle != null) {
            intent.putExtras(bundle.toBundle())
        }
        // This calls the host activity's startActivityForResult, so the result goes to the
        // activity, not the fragment. With the default of -1, a negative code returns no result.
        startActivityForResult(intent, requestCode)
    }

}

/**
 * Activity.goToPage()
 */
inline fun <reified T : Any> Activity.goToPage(bundle: Array<out Pair<String, Any?>>? = null) {
    val intent = Intent(this, T::class.java)
    if (bundle != null) {
        intent.putExtras(bundle.toBundle())
    }
    startActivity(intent)
}

/**
 * Activity.goToActivityForResult()
 */
inline fun <reified T : Any> Activity.goToActivityForResult(
    bundle: Array<out Pair<String, Any?>>? = null,
    requestCode: Int = -1
) {
    val intent = Intent(this, T::class.java)
    if (bundle != null) {
        intent.putExtras(bundle.toBundle())
    }
    startActivityForResult(intent, requestCode)
}

/**
 * The first matching branch wins, so a value that is both Serializable and Parcelable is stored as
 * Serializable. Values of unlisted types are dropped silently, and a repeated key keeps its last
 * value.
 */
@Suppress("UNCHECKED_CAST")
fun Array<out Pair<String, Any?>>.toBundle(): Bundle = Bundle().also { result ->
    forEach {
        when (val value = it.second) {
            // A null value is still stored, so containsKey reports the key and reading it returns
            // null.
            null -> result.putSerializable(it.first, null)
            is Int -> result.putInt(it.first, value)
            is Long -> result.putLong(it.first, value)
            is CharSequence -> result.putCharSequence(it.first, value)
            is String -> result.putString(it.first, value)
            is Float -> result.putFloat(it.first, value)
            is Double -> result.putDouble(it.first, value)
            is Char -> result.putChar(it.first, value)
            is Short -> result.putShort(it.first, value)
            is Boolean -> result.putBoolean(it.first, value)
            is Serializable -> result.putSerializable(it.first, value)
            is Parcelable -> result.putParcelable(it.first, value)
            is IntArray -> result.putIntArray(it.first, value)
            is LongArray -> result.putLongArray(it.first, value)
            is FloatArray -> result.putFloatArray(it.first, value)
            is DoubleArray -> result.putDoubleArray(it.first, value)
            is CharArray -> result.putCharArray(it.first, value)
            is ShortArray -> result.putShortArray(it.first, value)
            is BooleanArray -> result.putBooleanArray(it.first, value)
            is Array<*> -> {
                // Arrays whose element type is none of the three checked types fall through and
                // are not stored.
                if (value.isArrayOf<CharSequence>()) result.putCharSequenceArray(it.first, value as Array<CharSequence>)
                else if (value.isArrayOf<String>()) result.putStringArray(it.first, value as Array<String>)
                else if (value.isArrayOf<Parcelable>()) result.putParcelableArray(it.first, value as Array<Parcelable>)
            }
        }
    }
}
