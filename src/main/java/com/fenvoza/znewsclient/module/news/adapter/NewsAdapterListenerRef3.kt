package com.fenvoza.znewsclient.module.news.adapter

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection

/**
 * Bound reference to the adapter's mListener property; reads and writes go straight to the adapter
 * passed in.
 */
internal class NewsAdapterListenerRef3(adapter: NewsAdapter) : MutablePropertyReference0(adapter) {
    override fun get() = (receiver as NewsAdapter).mListener

    /**
     * A value that is not a ListenerBuilder or null fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as NewsAdapter).mListener = value as NewsAdapter.ListenerBuilder?
    }

    override val name get() = "mListener"

    override fun getOwner() = Reflection.getOrCreateKotlinClass(NewsAdapter::class.java)

    /**
     * Must match the getter's JVM signature, or reference equality and reflection lookups break.
     */
    override fun getSignature() = "getMListener()Lcom/fenvoza/znewsclient/module/news/adapter/NewsAdapter\$ListenerBuilder;"
}
