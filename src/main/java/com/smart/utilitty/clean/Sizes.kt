/*
 * Turns byte counts into binary gigabytes and prints them with one decimal for the size labels.
 */
package com.smart.utilitty.clean

import java.util.Locale

private const val BYTES_IN_GIGABYTE = 1024.0 * 1024.0 * 1024.0

/**
 * Divides by 1024³. For example 13,153,337,344 bytes gives 12.25, which formatOneDecimal prints as
 * "12.3".
 */
fun Long.bytesToGigabytes(): Double = this / BYTES_IN_GIGABYTE

/**
 * For example 12.345 gives "12.3".
 */
fun Double.formatOneDecimal(): String = String.format(Locale.US, "%.1f", this)
