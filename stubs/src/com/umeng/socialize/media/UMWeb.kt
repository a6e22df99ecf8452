/*
 * Stand-in for the share service com.umeng.socialize (not served here, not rebuilt): a link to
 * share, with its title, description and thumbnail; each is set as a property or by its setter.
 */
package com.umeng.socialize.media

class UMWeb(val url: String?) {
    @set:JvmName("assignTitle")
    var title: String? = null
    @set:JvmName("assignDescription")
    var description: String? = null
    @set:JvmName("assignThumb")
    var thumb: UMImage? = null

    fun setTitle(title: String?) { this.title = title }
    fun setDescription(description: String?) { this.description = description }
    fun setThumb(thumb: UMImage?) { this.thumb = thumb }
}
