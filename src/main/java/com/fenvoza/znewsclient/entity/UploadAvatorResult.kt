/*
 * Wraps the single logoFile string returned as an upload result.
 */
package com.fenvoza.znewsclient.entity

data class UploadAvatorResult(
        val logoFile:String
)
