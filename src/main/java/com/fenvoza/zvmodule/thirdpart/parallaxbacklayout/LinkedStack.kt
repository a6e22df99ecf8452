/*
 * Keeps keys in insertion order in a list beside a key-to-value map, to look up values, find the
 * key added just before another, or read keys by position.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout

import java.util.LinkedList

class LinkedStack<K, V> {
    private val mLinkedList = LinkedList<K>()
    private val mTraceInfoHashMap = LinkedHashMap<K, V>()

    fun put(k: K, v: V) {
        // Putting an existing key appends a second list entry while the map keeps only the newer
        // value.
        mLinkedList.add(k)
        mTraceInfoHashMap.put(k, v)
    }

    fun remove(k: K) {
        mLinkedList.remove(k)
        mTraceInfoHashMap.remove(k)
    }

    fun before(k: K): K? {
        val index = mLinkedList.indexOf(k)
        // Gives null for the first key (index 0) or an absent one (index -1).
        return if (index < 1) {
            null
        } else {
            mLinkedList[index - 1]
        }
    }

    operator fun get(k: K): V? = mTraceInfoHashMap[k]

    fun getKey(index: Int): K {
        return mLinkedList[index]
    }

    fun size(): Int {
        return mLinkedList.size
    }
}
