/*
 * Open event base class carrying a mutable integer eventType for subclasses.
 */
package com.fenvoza.znewsclient.entity

open class BaseEvent(var eventType: Int)
