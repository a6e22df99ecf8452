/*
 * Holds email, mobile and hasPassword, where mobile is a Long and hasPassword a String.
 */
package com.fenvoza.znewsclient.entity

data class SafetyBean(
        val email:String,
        val hasPassword:String,
        val mobile:Long
)
