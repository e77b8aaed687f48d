/*
 * Stands in for the uni-app runtime's UTSCallback (io.dcloud.uts): a JS function handed to a
 * plug-in. invoke calls it with the arguments, and fnJS is the slot where a plug-in keeps the
 * Kotlin wrapper it made for this callback.
 */
package io.dcloud.uts

open class UTSCallback(private val function: (args: Array<out Any?>) -> Unit) {
	open var fnJS: Any? = null

	open fun invoke(vararg args: Any?) {
		function(args)
	}
}
