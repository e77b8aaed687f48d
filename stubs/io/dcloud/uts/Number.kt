/*
 * Stands in for the uni-app runtime's number support (io.dcloud.uts): JS's Math and the operators
 * on Number, with JavaScript's number meaning. Every result is a double, handed back as an Int
 * when it is whole and fits, so 2 + 1 is 3 and prints "3", never "3.0".
 */
package io.dcloud.uts

private fun number(value: Double): Number {
	if (value == kotlin.math.floor(value) && value >= Int.MIN_VALUE && value <= Int.MAX_VALUE) {
		return value.toInt()
	}
	return value
}

object Math {
	fun max(a: Number, b: Number): Number {
		return number(kotlin.math.max(a.toDouble(), b.toDouble()))
	}

	fun min(a: Number, b: Number): Number {
		return number(kotlin.math.min(a.toDouble(), b.toDouble()))
	}

	/** Halves round up, as in JS: 2.5 gives 3 and -2.5 gives -2. */
	fun round(x: Number): Number {
		return number(kotlin.math.floor(x.toDouble() + 0.5))
	}

	fun abs(x: Number): Number {
		return number(kotlin.math.abs(x.toDouble()))
	}
}

operator fun Number.plus(other: Number): Number {
	return number(this.toDouble() + other.toDouble())
}

operator fun Number.minus(other: Number): Number {
	return number(this.toDouble() - other.toDouble())
}

operator fun Number.times(other: Number): Number {
	return number(this.toDouble() * other.toDouble())
}

operator fun Number.div(other: Number): Number {
	return number(this.toDouble() / other.toDouble())
}

operator fun Number.compareTo(other: Number): Int {
	return this.toDouble().compareTo(other.toDouble())
}

fun numberEquals(a: Number, b: Number): Boolean {
	return a.toDouble() == b.toDouble()
}

/** A whole number prints without a fraction in any radix; other numbers print in radix 10. */
fun Number.toString(radix: Int): String {
	val value = this.toDouble()
	if (value == kotlin.math.floor(value) && kotlin.math.abs(value) < 1e18) {
		return java.lang.Long.toString(value.toLong(), radix)
	}
	return value.toString()
}
