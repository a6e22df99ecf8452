/*
 * Stand-in for the share service com.umeng.socialize (not served here, not rebuilt): a share
 * thumbnail, from a drawable resource or a URL.
 */
package com.umeng.socialize.media

import android.content.Context

@Suppress("UNUSED_PARAMETER")
class UMImage private constructor(val source: Any?) {
    constructor(context: Context, resId: Int) : this(resId as Any)
    constructor(context: Context, url: String?) : this(url as Any?)
}
