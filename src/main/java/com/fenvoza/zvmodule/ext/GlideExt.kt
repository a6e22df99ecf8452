/*
 * Extension helpers that load any model Glide accepts (URL, file, resource, typed as Any) into an
 * ImageView. Each builds one request chain and ends with into(this). The variants differ only in
 * the options they stack: the same resource as placeholder and error image, center-crop or
 * fit-center scaling, circle crop, rounded corners, blur, bitmap decoding, or bypassing caches.
 * Each request is bound through Glide.with to the given context, so it follows that context's
 * lifecycle. downPic is the one helper without a view target; it fetches the source as a File and
 * hands it to a callback.
 */
package com.fenvoza.zvmodule.ext

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.fenvoza.zvmodule.util.LogUtils

import java.io.File

import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * 加载圆形图片,直接赋予url
 */
fun ImageView.loadCircle(url: Any) {
    // centerCrop runs before circleCrop, so a non-square image is first cropped to fill the view
    // and then masked to a circle.
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .apply(RequestOptions().centerCrop().circleCrop())
        .into(this)
}

/**
 * 加载圆形图片
 */
fun ImageView.loadCircleWithHolder(url: Any, placeHolder: Int) {
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .placeholder(placeHolder)
        .error(placeHolder)
        .apply(RequestOptions().centerCrop().circleCrop())
        .into(this)
}

/**
 * 直接加载图片
 */
fun ImageView.load(url: Any) {
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .into(this)
}

/**
 * Skips both the disk and memory caches, so every call fetches the source again.
 */
fun ImageView.loadWithoutCache(url: Any) {
    Glide.with(context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .dontAnimate()
        .into(this)
}


fun ImageView.loadWithHolder(url: Any, placeHolder: Int) {
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .placeholder(placeHolder)
        .error(placeHolder)
        .into(this)
}

/***
 * 加载带有模糊效果的Bitmap
 */
fun ImageView.loadBeBitmapWithBlur(url: Any) {
    // optionalTransform applies the blur only to decoded types Glide has a transformation for,
    // instead of failing on others.
    Glide.with(context)
        .asBitmap()
        .load(url)
        .apply(RequestOptions().optionalTransform(BlurTransformation(10, 1)))
        .into(this)
}

/**
 * 加载位图
 */
fun ImageView.loadBeBitmapWithHolder(url: Any, holder: Int) {
    Glide.with(context)
        .asBitmap()
        .placeholder(holder)
        .error(holder)
        .load(url)
        .into(this)
}

/**
 * 通过centerCrop缩放图片，填满ImageView边界,图片不变形
 */
fun ImageView.loadCenterCropWithHolder(url: Any, holder: Int) {
    Glide.with(context)
        .load(url)
        .placeholder(holder)
        .error(holder)
        .dontAnimate()
        .apply(RequestOptions().centerCrop())
        .into(this)
}

/**
 * 通过fitCenter缩放图片，图片完整性得以保全
 */
fun ImageView.loadFitCenterWithHolder(url: Any, holder: Int) {
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .placeholder(holder)
        .error(holder)
        .apply(RequestOptions().fitCenter())
        .into(this)
}

/**
 * 加载圆角矩形图片
 */
fun ImageView.loadSetRoundWithHolder(url: Any, radius: Int, holder: Int) {
    // A margin of 0 with CornerType.ALL rounds all four corners by radius pixels; the next helper
    // differs only in letting the caller choose the corners.
    Glide.with(context)
        .load(url)
        .placeholder(holder)
        .error(holder)
        .dontAnimate()
        .apply(RequestOptions().optionalTransform(RoundedCornersTransformation(radius,0,RoundedCornersTransformation.CornerType.ALL)))
        .into(this)
}

/**
 * 加载圆角矩形图片,指定形状
 */
fun ImageView.loadSetRoundTypeWithHolder(url: Any,radius: Int,type: RoundedCornersTransformation.CornerType,holder: Int){
    Glide.with(context)
        .load(url)
        .placeholder(holder)
        .error(holder)
        .dontAnimate()
        .apply(RequestOptions().optionalTransform(RoundedCornersTransformation(radius,0,type)))
        .into(this)
}

/**
 * The callback receives the file Glide has cached. No onLoadFailed override exists, so copy is
 * never called when the load fails.
 */
fun downPic(context: Context,url:Any, copy: (File) -> Unit){
    Glide.with(context)
        .asFile()
        .load(url)
        .into(object : SimpleTarget<File>(){
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                LogUtils.e(resource.absolutePath)
                copy(resource)
            }

        })
}
