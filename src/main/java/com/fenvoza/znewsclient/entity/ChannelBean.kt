/*
 * Describes one channel catalog as an item for a multi-type list adapter, where itemType picks the
 * view type and defaults to 1. Every text field starts as an empty string, so neither constructor
 * leaves one null.
 */
package com.fenvoza.znewsclient.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class ChannelBean : MultiItemEntity, Serializable {
    var catalogId = ""
    var catalogName = ""
    var childCount = ""
    var contentType = ""
    var intro = ""
    var jsonLink = ""
    var logoFile = ""
    var url = ""

    var alias = ""

    override var itemType = 1

    /**
     * This constructor keeps itemType at 1, which equals TYPE_MY.
     */
    constructor(catalogName: String) {
        this.catalogName = catalogName
    }

    constructor(catalogName: String, catalogId: String, itemType: Int) {
        this.catalogId = catalogId
        this.catalogName = catalogName
        this.itemType = itemType
    }

    companion object {
        /**
         * These are vars with private setters, so code outside ChannelBean can read them but not
         * change them.
         */
        var TYPE_MY = 1
            private set
        var TYPE_OTHER = 2
            private set
        var TYPE_MY_CHANNEL = 3
            private set
        var TYPE_OTHER_CHANNEL = 4
            private set
    }

    /**
     * alias is not included in this string.
     */
    override fun toString(): String =
        "ChannelBean(catalogId='$catalogId', catalogName='$catalogName', childCount='$childCount', contentType='$contentType', intro='$intro', jsonLink='$jsonLink', logoFile='$logoFile', url='$url', itemType=$itemType)"
}
