/*
 * Wraps Android SharedPreferences access behind one shared SpAction instance, so every call passes
 * a Context, a preferences file name and a key. Each method opens the named file in private mode
 * itself, and nothing is cached between calls. Writes go through an editor and commit(), which
 * finishes the write before returning; its boolean result is discarded. Lists are stored as a JSON
 * string made by Gson and parsed back with Gson on read, so a list saved by setListValue must be
 * read with getListValue under the same file and key.
 */
package com.fenvoza.znewsclient.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * SharedPreferences 工具类 提供读取和存储配置信息
 */

class SpAction private constructor() {

    /**
     * The holder object builds the single SpAction when it is first loaded, which happens when
     * instance is first read.
     */
    private object SingletonHolder {
        val holder = SpAction()
    }

    companion object {
        /**
         * The constructor is private, so this field is the only way to get an SpAction.
         */
        val instance: SpAction = SingletonHolder.holder
    }

    fun removeAct(context: Context, spName: String, key: String) {
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        // Removing a key that is not present changes nothing; commit() blocks the calling thread
        // until the file is written.
        preferences.edit().remove(key).commit()
    }

    /**
     * 保存int
     */
    fun setIntValue(context: Context, spName: String, key: String, value: Int) {
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        preferences.edit().putInt(key, value).commit()
    }

    /**
     * 读取int
     */
    fun getIntValue(context: Context, spName: String, key: String): Int {
        // A missing key reads as 0, so a stored 0 and an absent key cannot be told apart.
        return getIntValue(context, spName, key, 0)
    }

    fun getIntValue(context: Context, spName: String, key: String, defaultValue: Int): Int {
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        return preferences.getInt(key, defaultValue)
    }

    /**
     * 保存float
     */
    fun setFloatValue(context: Context, spName: String, key: String, value: Float) {
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        preferences.edit().putFloat(key, value).commit()
    }

    /**
     * 读取float
     */
    fun getFloatValue(context: Context, spName: String, key: String): Float {
        // There is no overload that takes a default, so an absent key always reads as 0.0f.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getFloat(key, 0.0f)
    }

    /**
     * 保存boolean
     */
    fun setBooleanValue(context: Context, spName: String, key: String, value: Boolean) {
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        preferences.edit().putBoolean(key, value).commit()
    }

    /**
     * 读取boolean
     */
    fun getBooleanValue(context: Context, spName: String, key: String): Boolean {
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        // An absent key reads as false; use the overload below to choose another default.
        return preferences.getBoolean(key, false)
    }

    fun getBooleanValue(context: Context, spName: String, key: String, isDefault: Boolean): Boolean {
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        return preferences.getBoolean(key, isDefault)
    }

    /**
     * 保存long
     */
    fun setLongValue(context: Context, spName: String, key: String, value: Long) {
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        preferences.edit().putLong(key, value).commit()
    }

    /**
     * 读取Long
     */
    fun getLongValue(context: Context, spName: String, key: String, defValue: Long): Long {
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        return preferences.getLong(key, defValue)
    }

    /**
     * 保存String
     * @param context
     * @param spName SharedPreferences名称
     * @param key
     * @param value
     */
    fun setStringValue(context: Context, spName: String, key: String, value: String) {
        // 存储key-value并提交
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        preferences.edit().putString(key, value).commit()
    }

    /**
     * 清除相应SharedPreferences文件
     * @param context
     * @param spName
     */
    fun clearByFileName(context: Context, spName: String) {
        // Clears every key in the named file, including keys that were not written through this
        // class.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().commit()
    }

    /**
     * 读取String
     * @param context
     * @param spName SharedPreferences名称
     * @param key
     * @param defValue 默认值
     * @return value
     */
    fun getStringValue(context: Context, spName: String, key: String, defValue: String): String {
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        // An absent key returns defValue without reading the value, and a null stored string also
        // falls back to defValue through the elvis.
        return if (preferences != null && preferences.contains(key)) {
            preferences.getString(key, defValue) ?: defValue
        } else {
            defValue
        }
    }

    /**
     * 保存List<T>（以JSON存储）
     * @param context
     * @param spName
     * @param key
     * @param value
     */
    fun <T> setListValue(context: Context, spName: String, key: String, value: List<T>) {
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        // A new Gson is created on each call; an empty list is stored as "[]", which getListValue
        // parses back to an empty list.
        preferences.edit().putString(key, Gson().toJson(value)).commit()
    }

    /**
     * 读取List<T>，无数据时返回空列表
     */
    fun <T> getListValue(context: Context, spName: String, key: String): MutableList<T> {
        // Starts empty, so an absent key falls through to the empty-list return below.
        var dataStr: String? = ""
        val preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        if (preferences != null && preferences.contains(key)) {
            dataStr = preferences.getString(key, "")
        }
        // Covers both an absent key and a stored empty or null string; the caller gets a new
        // mutable ArrayList.
        if (dataStr.isNullOrEmpty()) {
            return ArrayList()
        }
        // The anonymous TypeToken subclass gives Gson a list type to parse the stored JSON into.
        val type = object : TypeToken<MutableList<T>>() {}.type
        return Gson().fromJson(dataStr, type)
    }

}
