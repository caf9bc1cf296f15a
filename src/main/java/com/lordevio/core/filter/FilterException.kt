/*
 * Exception subclass that carries only a message, with no cause.
 */
package com.lordevio.core.filter

class FilterException(message: String) : Exception(message)
