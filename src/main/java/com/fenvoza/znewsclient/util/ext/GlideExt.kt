/*
 * Provides extension functions that start a Glide load into an ImageView, each one a fixed mix of
 * options: circle crop, rounded corners, blur, center-crop or fit-center scaling, cache bypass and
 * placeholders. The url is typed Any and passed straight to Glide's load, so any model Glide
 * accepts can be used. Every ImageView helper except the two bitmap ones calls dontAnimate. Five
 * helpers use the same rectangle placeholder drawable for both the loading and error states.
 * downPic is the one helper not tied to a view: it fetches the source as a File and hands that to
 * a callback.
 */
package com.fenvoza.znewsclient.util.ext

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.fenvoza.znewsclient.R
import java.io.File
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * 加载圆形图片
 */
fun ImageView.loadCircle(url: Any) {
    // The result is clipped to a circle, and dontAnimate shows it at once without a transition.
    Glide.with(context)
            .load(url)
            .dontAnimate()
            .apply(
                    RequestOptions()
                            .centerCrop()
                            .circleCrop()
            )
            .into(this)
}

/**
 * 加载圆形图片 ***不缓存***
 */
fun ImageView.loadCircleNoCache(url: Any) {
    // Skips both the disk cache and the memory cache, so each call fetches the source again and a
    // changed image behind the same url is shown.
    Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .dontAnimate()
            .apply(
                    RequestOptions()
                            .centerCrop()
                            .circleCrop()
            )
            .into(this)
}

/**
 * 加载圆形图片 ***提供占位图***
 */
fun ImageView.loadCircleWithHolder(url: Any, placeHolder: Int) {
    // The same drawable is shown while loading and stays in place as the error image if the load
    // fails.
    Glide.with(context)
            .load(url)
            .dontAnimate()
            .placeholder(placeHolder)
            .error(placeHolder)
            .apply(
                    RequestOptions()
                            .centerCrop()
                            .circleCrop()
            )
            .into(this)
}


/**
 * 加载图片
 */
fun ImageView.load(url: Any) {
    Glide.with(context)
            .load(url)
            .dontAnimate()
            .into(this)
}

/**
 * 加载图片 ***不缓存***
 */
fun ImageView.loadWithoutCache(url: Any) {
    // Like load, but with no caching, so every call goes back to the source.
    Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .dontAnimate()
            .into(this)
}

/**
 * 加载图片 ***提供占位图***
 */
fun ImageView.loadWithHolder(url: Any, placeHolder: Int) {
    Glide.with(context)
            .load(url)
            .dontAnimate()
            .placeholder(placeHolder)
            .error(placeHolder)
            .into(this)
}

/**
 * 图片模糊处理
 */
fun ImageView.loadBeBitmapWithBlur(url: Any) {
    // In BlurTransformation the first argument is the blur radius and the second is the sampling
    // factor; optionalTransform skips the blur rather than failing when the decoded type cannot
    // take it.
    Glide.with(context)
            .asBitmap()
            .load(url)
            .apply(RequestOptions().optionalTransform(BlurTransformation(10, 1)))
            .into(this)
}


/**
 * 以Bitmap方式加载图片 ***提供占位图***
 */
fun ImageView.loadBeBitmap(url: Any) {
    // Decoding as a Bitmap means an animated source shows only a single frame.
    Glide.with(context)
            .asBitmap()
            .placeholder(R.drawable.ico_rect_pic_placeholder)
            .error(R.drawable.ico_rect_pic_placeholder)
            .load(url)
            .into(this)
}

/**
 * 使用CenterCrop 方式 加载图片
 */
fun ImageView.loadCenterCrop(url: Any) {
    // Scales the image to fill the view and crops the overflow, so nothing is letterboxed.
    Glide
            .with(context)
            .load(url)
            .placeholder(R.drawable.ico_rect_pic_placeholder)
            .error(R.drawable.ico_rect_pic_placeholder)
            .dontAnimate()
            .apply(
                    RequestOptions()
                            .centerCrop()
            )
            .into(this)
}

/**
 * 使用Fitcenter 方式 加载图片
 */
fun ImageView.loadFitCenter(url: Any) {
    // Scales the whole image to fit inside the view, so the view's empty sides may show.
    Glide
            .with(context)
            .load(url)
            .dontAnimate()
            .placeholder(R.drawable.ico_rect_pic_placeholder)
            .error(R.drawable.ico_rect_pic_placeholder)
            .apply(
                    RequestOptions()
                            .fitCenter()
            )
            .into(this)
}


/**
 * 加载正常的圆角
 */
fun ImageView.loadSetRound(url: Any, radius: Int) {
    // Rounds all four corners by radius with no margin; a radius of 0 leaves the corners square.
    Glide
            .with(context)
            .load(url)
            .placeholder(R.drawable.ico_rect_pic_placeholder)
            .error(R.drawable.ico_rect_pic_placeholder)
            .dontAnimate()
            .apply(
                    RequestOptions()
                            .optionalTransform(RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))
            )
            .into(this)
}

/**
 * 加载指定圆角位置的图片
 */
fun ImageView.loadSetRoundType(url: Any, radius: Int, type: RoundedCornersTransformation.CornerType) {
    // Only the corners chosen by type are rounded; for example, TOP rounds the two upper corners.
    Glide
            .with(context)
            .load(url)
            .placeholder(R.drawable.ico_rect_pic_placeholder)
            .error(R.drawable.ico_rect_pic_placeholder)
            .dontAnimate()
            .apply(
                    RequestOptions()
                            .optionalTransform(RoundedCornersTransformation(radius, 0, type))
            )
            .into(this)
}

/**
 * 下载图片文件，完成后回调 copy
 */
fun downPic(context: Context, url: Any, copy: (File) -> Unit) {
    // SimpleTarget is not bound to a view, and only onResourceReady is overridden, so if the
    // download fails copy is never called.
    Glide.with(context).asFile().load(url).into(object : SimpleTarget<File>() {
        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
            // copy receives the File that Glide produced for the url and runs when the resource is
            // ready.
            copy(resource)
        }
    })
}
