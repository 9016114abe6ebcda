/*
 * Marker interface typed by its presenter, with no members declared.
 */
package com.ralreza.prototype

interface BaseView<T>
