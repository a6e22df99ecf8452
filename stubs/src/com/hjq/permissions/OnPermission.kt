/*
 * Stand-in for the permission library com.hjq.permissions (not served here): the answer to a
 * permission request.
 */
package com.hjq.permissions

interface OnPermission {
    /** [all] is true when every requested permission is granted. */
    fun hasPermission(granted: MutableList<String>, all: Boolean)

    /** [never] is true when some permission may no longer be asked for. */
    fun noPermission(denied: MutableList<String>, never: Boolean)
}
