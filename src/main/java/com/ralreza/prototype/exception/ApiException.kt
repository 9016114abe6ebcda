/*
 * An Exception that also keeps an integer code beside its message.
 */
package com.ralreza.prototype.exception

class ApiException(val code: Int, msg: String?) : Exception(msg)
