/*
 * Reports app usage statistics to a server. A singleton holds the app context, an encrypted key
 * and a stay timer. Each report method builds a string map of device parameters, chn, SiteID and
 * its own fields, then posts it on a coroutine to the front/stat/dealer path under the configured
 * base host. init must run first: every report method returns early while appKey is null or empty.
 * enterPage and leavePage, and addStatistic with KeepAlive or Unload events, share triggerLastTime
 * to compute StickTime in whole seconds. Failures, including thrown exceptions, are only logged
 * and never reach the caller.
 */
package com.fenvoza.zcmsstatisticsdk

import android.app.Application
import android.content.Context
import android.widget.Toast

import com.fenvoza.zcmsstatisticsdk.net.ZRetrofitClient
import com.fenvoza.zcmsstatisticsdk.util.ZEncryptUtil
import com.fenvoza.zcmsstatisticsdk.util.ZSDeviceUtils
import com.fenvoza.zcmsstatisticsdk.util.ZSLog

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is public, so a second instance would keep its own key, scope and timer apart
 * from the shared one.
 */
class ZCMSStatisticSDK {

    // 应用上下文
    var appContext: Application? = null
    // 主线程协程
    private var uiScope: CoroutineScope? = null
    // 是否为Debug模式
    var isDebug = true
    // APPKEY
    var appKey : String? = null
    // 时间戳
    var triggerLastTime: Long = -1
    // SDK单例
    companion object {
        /**
         * Created when the companion is first used; all report state lives in this one object, so
         * every caller shares the key, scope and timer.
         */
        val instance = ZCMSStatisticSDK()
    }

    // 初始化方法
    // @param app:  Application
    // @param key:  传入项目APPKEY
    // @param debug:  是否为Debug模式
    fun init(app: Application, key: String, debug: Boolean) {
        // Calling init again overwrites the context, key and debug flag, so later reports use the
        // newest values.
        appContext = app
        //生成用户标记，避免字符为空
        ZSLog.log(key+"_"+System.currentTimeMillis())
        // appKey is the result of ZEncryptUtil.encryptAES over the key, an underscore and the
        // current epoch millis, so it differs on each init even for the same key. An empty key
        // leaves appKey empty, which makes every report method return early.
        appKey = if (key.isNotEmpty()) ZEncryptUtil.encryptAES(key+"_"+System.currentTimeMillis()) else ""
        isDebug = debug
        //初始化配置
        ZSLog.log(toString())
    }

    // 添加全局统计
    // @param context: Context
    // @param params: 用于统计的数据集合，不用传入必填项，如果传入了键为page或chn会使用指定的page或chn
    fun addStatistic(context: Context,params: HashMap<String,String>) {
        // isNullOrEmpty covers both the state before init (null) and init with an empty key; no
        // request is made in either case.
        if (appKey.isNullOrEmpty()) {
            if(appContext != null) {
                // The null check just above allows the !! here. Without init no toast appears and
                // the call is silently dropped.
                Toast.makeText(appContext!!,"SDK初始化失败！请检查配置项", Toast.LENGTH_SHORT).show()
            }
            return
        }
        // 初始化协程
        if (uiScope == null){
            // The scope is created on first use and shared by all calls, so cancel() affects every
            // pending request; after cancel() the next call creates a new one.
            uiScope = CoroutineScope(Dispatchers.Main)
        }
        // 获取设备信息并合并到params
        appContext?.let {
            // Device parameters go into the caller's own map, so the caller's map is changed as
            // well and entries with the same keys are overwritten. chn and SiteID below are set
            // only when still absent after this merge.
            val deviceUtils = ZSDeviceUtils.getDeviceUtils(it)
            params.putAll(deviceUtils.getDeviceParams())
        }
        // handle chn
        if (!params.containsKey("chn")) {
            // chn falls back to the encrypted appKey (calls without a key have returned above).
            params["chn"] = appKey ?: ""
        }
        // handle site id
        if (!params.containsKey("SiteID")) {
            // SiteID is read from ZCMSStatisticConfig.instance at each call, so a config change
            // after init still applies.
            params["SiteID"] = ZCMSStatisticConfig.instance.siteId
        }
        //处理有Event
        if (params.containsKey("Event")) {
            // A KeepAlive event starts the stay timer, just as enterPage does.
            if ("KeepAlive" == params["Event"] ){
                triggerLastTime  = System.currentTimeMillis()
            } else if("Unload" == params["Event"]){
                // Without a prior KeepAlive the timer is -1 and no StickTime is computed; a
                // StickTime the caller passed in is then sent unchanged.
                if (triggerLastTime != -1L) {
                    val now_time = System.currentTimeMillis()
                    // Example: KeepAlive at 10000 ms and Unload at 35900 ms gives 25900 / 1000 =
                    // 25. Integer division truncates, so stays under one second report 0.
                    val sticktime = (now_time - triggerLastTime) / 1000
                    params["StickTime"] = sticktime.toString()
                }
                //Unload事件后重置触发时间
                triggerLastTime  = -1L
            }
        }
        // handle page
        if (!params.containsKey("page")) {
            // Defaults page to the fully qualified class name of the passed context, such as an
            // Activity subclass.
            params["page"] = context.javaClass.name
        }
        // add stat
        ZSLog.log(params.toString())
        // The map is read on the IO dispatcher after this method returns, so changes the caller
        // makes to params after this call may reach the request.
        uiScope?.launch {
            val tResult = withContext(Dispatchers.IO) {
                // Any exception from the service call becomes null and is logged as an error below
                // instead of reaching the caller.
                try {
                    //网络获取
                    ZRetrofitClient.instance.service.addStatistic(ZCMSStatisticConfig.instance.baseHost+"front/stat/dealer",params)
                } catch (e: Exception) {
                    null
                }
            }
            // Success needs a non-null result, non-null data and a status of exactly "1".
            // Otherwise only the server message, or nothing when the result is null, is logged.
            if( tResult == null || tResult.data == null || "1" != tResult.status) {
                ZSLog.log("addStatistic  error:"+ (tResult?.message ?: ""))
            }else{
                ZSLog.log("addStatistic  result:"+tResult.toString())
            }
        }
    }

    // 添加栏目统计
    // @param catalogInnerCode: 栏目标识
    fun addCatalogStat(catalogInnerCode: String) {
        if (appKey.isNullOrEmpty()) {
            if(appContext != null) {
                Toast.makeText(appContext!!,"SDK初始化失败！请检查配置项", Toast.LENGTH_SHORT).show()
            }
            return
        }
        // 初始化用来存储的map
        val params: HashMap<String,String> = hashMapOf<String,String>()
        // 初始化协程
        if (uiScope == null){
            uiScope = CoroutineScope(Dispatchers.Main)
        }
        // 获取设备信息并合并到params
        appContext?.let {
            val deviceUtils = ZSDeviceUtils.getDeviceUtils(it)
            // The map is new here, so only the keys set below can replace device values: chn and
            // SiteID when absent, and CatalogInnerCode always.
            params.putAll(deviceUtils.getDeviceParams())
        }
        // handle chn
        if (!params.containsKey("chn")) {
            params["chn"] = appKey ?: ""
        }
        // handle site id
        if (!params.containsKey("SiteID")) {
            params["SiteID"] = ZCMSStatisticConfig.instance.siteId
        }
        // add catalog
        params["CatalogInnerCode"] = catalogInnerCode
        // add stat
        ZSLog.log("addCatalogStat  params:"+params)
        // The request and result handling are the same as in addStatistic; no event is set and the
        // stay timer is left untouched.
        uiScope?.launch {
            val tResult = withContext(Dispatchers.IO) {
                try {
                    //网络获取
                    ZRetrofitClient.instance.service.addStatistic(ZCMSStatisticConfig.instance.baseHost+"front/stat/dealer",params)
                } catch (e: Exception) {
                    null
                }
            }
            if( tResult == null || tResult.data == null || "1" != tResult.status) {
                ZSLog.log("addCatalogStat  error:"+ (tResult?.message ?: ""))
            }else{
                ZSLog.log("addCatalogStat  result:"+tResult.toString())
            }
        }
    }

    // 添加内容统计
    // @param catalogInnerCode: 栏目内部编码
    // @param contentId: 内容LeafID
    // @param type: 内容类型，一般填Article
    // @param title: 内容标题，一般不用传
    fun addContentStat(catalogInnerCode: String, contentId: String, type: String = "Article",title: String = "") {
        // type and title have defaults, so callers may pass only the catalog code and content id.
        if (appKey.isNullOrEmpty()) {
            if(appContext != null) {
                Toast.makeText(appContext!!,"SDK初始化失败！请检查配置项", Toast.LENGTH_SHORT).show()
            }
            return
        }
        // 初始化用来存储的map
        val params: HashMap<String,String> = hashMapOf<String,String>()
        // 初始化协程
        if (uiScope == null){
            uiScope = CoroutineScope(Dispatchers.Main)
        }
        // 获取设备信息并合并到params
        appContext?.let {
            val deviceUtils = ZSDeviceUtils.getDeviceUtils(it)
            params.putAll(deviceUtils.getDeviceParams())
        }
        // handle chn
        if (!params.containsKey("chn")) {
            params["chn"] = appKey ?: ""
        }
        // handle site id
        if (!params.containsKey("SiteID")) {
            params["SiteID"] = ZCMSStatisticConfig.instance.siteId
        }
        // add catalog
        params["CatalogInnerCode"] = catalogInnerCode
        // add leafid
        params["LeafID"] = contentId
        // add type
        params["Type"] = type
        // add title
        if (title.isNotEmpty()) {
            // Title is left out when empty, while Type is always sent, with Article as the
            // default.
            params["Title"] = title
        }
        // add stat
        ZSLog.log("addContentStat  params:"+params)
        uiScope?.launch {
            val tResult = withContext(Dispatchers.IO) {
                try {
                    //网络获取
                    ZRetrofitClient.instance.service.addStatistic(ZCMSStatisticConfig.instance.baseHost+"front/stat/dealer",params)
                } catch (e: Exception) {
                    null
                }
            }
            if( tResult == null || tResult.data == null || "1" != tResult.status) {
                ZSLog.log("addContentStat  error:"+ (tResult?.message ?: ""))
            }else{
                ZSLog.log("addContentStat  result:"+tResult.toString())
            }
        }
    }

    // 进入界面
    // @param context: Context
    // @param alias: 别名
    fun enterPage(context: Context,alias:String = "") {
        if (appKey.isNullOrEmpty()) {
            if (appContext != null) {
                Toast.makeText(appContext!!,"SDK初始化失败！请检查配置项", Toast.LENGTH_SHORT).show()
            }
            return
        }
        // The timer is cleared here and restarted just before the request, so an earlier page's
        // start time never carries over.
        triggerLastTime = -1
        val cName: String = context.javaClass.name
        // 初始化用来存储的map
        val params: HashMap<String,String> = hashMapOf<String,String>()
        // 初始化协程
        if (uiScope == null){
            uiScope = CoroutineScope(Dispatchers.Main)
        }
        // 获取设备信息并合并到params
        appContext?.let {
            val deviceUtils = ZSDeviceUtils.getDeviceUtils(it)
            params.putAll(deviceUtils.getDeviceParams())
        }
        // handle chn
        if (!params.containsKey("chn")) {
            params["chn"] = appKey ?: ""
        }
        // handle site id
        if (!params.containsKey("SiteID")) {
            params["SiteID"] = ZCMSStatisticConfig.instance.siteId
        }
        // add page
        if (cName.isNotEmpty()) {
            // Here page is always the context's class name, since the map starts empty apart from
            // device parameters.
            params["page"] = cName
        }
        // add title
        if (alias.isNotEmpty()) {
            params["Title"] = alias
        }
        // add event
        params["Event"] = "KeepAlive"
        // add stat
        ZSLog.log("enterPage  params:"+params)
        triggerLastTime  = System.currentTimeMillis()
        // enterTime keeps this call's start so the coroutine below can tell whether leavePage or
        // another enterPage has changed triggerLastTime in the meantime.
        val enterTime = triggerLastTime
        uiScope?.launch {
            val tResult = withContext(Dispatchers.IO) {
                try {
                    //网络获取
                    ZRetrofitClient.instance.service.addStatistic(ZCMSStatisticConfig.instance.baseHost+"front/stat/dealer",params)
                } catch (e: Exception) {
                    null
                }
            }
            if( tResult == null || tResult.data == null || "1" != tResult.status) {
                ZSLog.log("enterPage  error:"+ (tResult?.message ?: ""))
            }else{
                ZSLog.log("enterPage  result:"+tResult.toString())
                // On success, the start is moved to the response time, so stay time excludes the
                // network delay of the KeepAlive; not when the page has left or another entered since.
                if (triggerLastTime == enterTime) triggerLastTime  = System.currentTimeMillis()
            }
        }
    }

    // 离开界面
    // @param context: Context
    // @param catalogInnerCode: 栏目内部编码
    // @param contentId: 内容LeafID
    // @param type: 内容类型，一般填Article
    // @param title: 内容标题，一般不用传
    fun leavePage(context: Context,catalogInnerCode: String = "",contentId: String = "",type: String = "Article",title: String = "") {
        if (appKey.isNullOrEmpty()) {
            if(appContext != null) {
                Toast.makeText(appContext!!,"SDK初始化失败！请检查配置项", Toast.LENGTH_SHORT).show()
            }
            return
        }
        // leavePage does not check that this context matches the one given to enterPage; the
        // single shared timer is used either way.
        val cName: String = context.javaClass.name
        // 初始化用来存储的map
        val params: HashMap<String,String> = hashMapOf<String,String>()
        // 初始化协程
        if (uiScope == null){
            uiScope = CoroutineScope(Dispatchers.Main)
        }
        // 获取设备信息并合并到params
        appContext?.let {
            val deviceUtils = ZSDeviceUtils.getDeviceUtils(it)
            params.putAll(deviceUtils.getDeviceParams())
        }
        // handle chn
        if (!params.containsKey("chn")) {
            params["chn"] = appKey ?: ""
        }
        // handle site id
        if (!params.containsKey("SiteID")) {
            params["SiteID"] = ZCMSStatisticConfig.instance.siteId
        }
        // add page
        if (cName.isNotEmpty()) {
            params["page"] = cName
        }
        // add catalog
        if (catalogInnerCode.isNotEmpty()){
            // Optional fields are added only when non-empty, so leavePage(context) sends only
            // device fields, chn, SiteID, page, Type, Event and possibly StickTime.
            params["CatalogInnerCode"] = catalogInnerCode
        }
        // add leafid
        if (contentId.isNotEmpty()){
            params["LeafID"] = contentId
        }
        // add type
        if (type.isNotEmpty()){
            // type defaults to Article, so Type is sent unless the caller passes an empty string.
            params["Type"] = type
        }
        // add title
        if (title.isNotEmpty()) {
            params["Title"] = title
        }
        // add event
        params["Event"] = "Unload"
        // add staytime
        if (-1L != triggerLastTime) {
            val now_time = System.currentTimeMillis()
            // Example: enterPage's success response at 5000 ms and leavePage at 12999 ms gives
            // 7999 / 1000 = 7 seconds.
            val sticktime = (now_time - triggerLastTime) / 1000
            params["StickTime"] = sticktime.toString()
        }
        //将触发值重置为-1
        triggerLastTime  = -1L
        // add stat
        ZSLog.log("leavePage  params:"+params)
        uiScope?.launch {
            val tResult = withContext(Dispatchers.IO) {
                try {
                    //网络获取
                    ZRetrofitClient.instance.service.addStatistic(ZCMSStatisticConfig.instance.baseHost+"front/stat/dealer",params)
                } catch (e: Exception) {
                    null
                }
            }
            if( tResult == null || tResult.data == null || "1" != tResult.status) {
                ZSLog.log("leavePage  error:"+ (tResult?.message ?: ""))
            }else{
                ZSLog.log("leavePage  result:"+tResult.toString())
            }
        }
    }


    // 取消协程，之后的统计重新创建协程
    fun cancel() {
        // Cancelling the shared scope stops every request still in flight from any report method,
        // including enterPage's timer update after success.
        uiScope?.cancel()
        // Setting the field to null makes the next report method create a new Main scope, because
        // a cancelled scope cannot start new coroutines.
        uiScope = null
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("ZCMSStatisticSDK(")
        // Includes the config's own toString and the encrypted appKey; init logs this string.
        sb.append(ZCMSStatisticConfig.instance.toString() + ",")
        sb.append("appKey=$appKey")
        sb.append(", isDebug=$isDebug")
        sb.append(")")
        return sb.toString()
    }

}
