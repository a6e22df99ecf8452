package com.fenvoza.zvmodule.ext

import com.hjq.toast.ToastUtils

fun String?.toast() {
    this?.takeIf { it.isNotEmpty() }?.apply {
        ToastUtils.show(this)
    }
}
/**
 * toast(msg) 形式的调用
 */
@JvmName("toastMessage")
fun toast(msg: String?) = msg.toast()

fun String.isPhone() :Boolean{
    // Eleven digits, e.g. "13800000000"; signs and decimal points are rejected.
    return this.length>0&&this.length==11&&this.all { it in '0'..'9' }
}

fun String.isEmail():Boolean{
    val regex = Regex("[\\w.-]+@[\\w-]+(\\.[\\w-]+)*\\.\\w{2,}")
    return regex.matches(this)
}

fun String.isNumber():Boolean{
    val regex = Regex("^-?\\d+(\\.\\d+)?$")
    return regex.matches(this)
}

/**
 * 过滤前缀
 */
fun String.filterPrefix():String{
    // Drops the first character only when it is a C or F, e.g. "C123" gives "123" and "1C23"
    // stays "1C23".
    return if(this.startsWith("C")|| this.startsWith("F")){
        this.substring(1)
    }else{
        this
    }
}
