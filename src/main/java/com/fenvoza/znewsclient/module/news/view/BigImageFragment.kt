/*
 * Full-screen fragment that shows one image in a zoomable PhotoView. The URL comes from the
 * IMG_URL argument and is loaded fit-center with a placeholder. Tapping the photo finishes the
 * hosting activity.
 */
package com.fenvoza.znewsclient.module.news.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.widget.scaleimageview.OnPhotoTapListener
import com.fenvoza.znewsclient.widget.scaleimageview.PhotoView
import com.fenvoza.zvmodule.ext.loadFitCenterWithHolder
import com.fenvoza.zvmodule.util.LogUtils

class BigImageFragment : Fragment() {

    private var rootView: View? = null

    companion object {
        const val IMG_URL = "imgUrl"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is cached in rootView, so later onCreateView calls return the same inflated
        // layout instead of inflating it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_big_image, container, false)
        }
        LogUtils.e(javaClass.simpleName)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Precondition: the arguments must hold a non-null IMG_URL string, otherwise the !!
        // assertions throw a NullPointerException.
        val imgUrl = arguments!!.getString(IMG_URL)
        LogUtils.e("BigImageFragment" + imgUrl)
        view.findViewById<PhotoView>(R.id.pv_pic).loadFitCenterWithHolder(imgUrl!!,
            R.drawable.ico_rect_pic_placeholder)
        view.findViewById<PhotoView>(R.id.pv_pic).setOnPhotoTapListener(object : OnPhotoTapListener {
            override fun onPhotoTap(imageView: ImageView?, x: Float, y: Float) {
                // let returns Unit, so the elvis branch runs only when the fragment has no
                // activity.
                activity?.let{it.finish()}?:throw NullPointerException()
            }
        })

    }
}
