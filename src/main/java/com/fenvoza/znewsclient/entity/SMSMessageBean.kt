/*
 * Holds the random code, request id and mobile number of an SMS message.
 */
package com.fenvoza.znewsclient.entity

data class SMSMessageBean (
        val randomCode:String,
        val requestId:String,
        val mobile:String
        )
