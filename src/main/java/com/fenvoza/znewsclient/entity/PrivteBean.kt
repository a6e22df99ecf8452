/*
 * Pairs a name with its text content as a plain value holder.
 */
package com.fenvoza.znewsclient.entity

data class PrivteBean(
        val content:String,
        val name:String
)
