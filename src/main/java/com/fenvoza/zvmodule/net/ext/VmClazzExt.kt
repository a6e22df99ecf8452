/*
 * Reads the first type argument of the object's generic superclass, so a subclass declaring its
 * ViewModel type can get that class at runtime.
 */
package com.fenvoza.zvmodule.net.ext

import java.lang.reflect.ParameterizedType

/**
 * 取页面类声明的第一个泛型参数，即其ViewModel的类
 */
@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): VM {
    // A superclass that is not parameterized fails the cast with ClassCastException.
    return (obj.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as VM
}
