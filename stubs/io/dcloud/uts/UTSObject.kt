/*
 * Stands in for the uni-app runtime's object types (io.dcloud.uts): UTSObject is the base of the
 * typed objects a plug-in hands to JS, UTSJSONObject the base of the JS-side option objects, and
 * JsonNotNull marks a field that is never null in JSON.
 */
package io.dcloud.uts

open class UTSObject

open class UTSJSONObject

annotation class JsonNotNull
