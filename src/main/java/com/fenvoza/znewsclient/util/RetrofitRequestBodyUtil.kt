/*
 * Turns a parameter map into Retrofit multipart parts: files become image parts, null values are
 * dropped, and any other value is sent as its toString text.
 */
package com.fenvoza.znewsclient.util

import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 把表单参数转为 @PartMap 所需的 RequestBody，文件作为文件域上传
 */
object RetrofitRequestBodyUtil {
    fun getRequestBodyMap(params: Map<String, Any?>): MutableMap<String, RequestBody> {
        val map = mutableMapOf<String, RequestBody>()
        params.forEach { (key, value) ->
            when (value) {
                is File -> map["$key\"; filename=\"${value.name}"] = value.asRequestBody("image/*".toMediaTypeOrNull())
                null -> Unit
                else -> map[key] = value.toString().toRequestBody("text/plain".toMediaTypeOrNull())
            }
        }
        return map
    }
}
