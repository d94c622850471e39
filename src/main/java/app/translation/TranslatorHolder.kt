/*
 * Wraps a caller-supplied list of objects of any type, exposed read-only.
 */
package app.translation

class TranslatorHolder(val translators: List<Any>)
