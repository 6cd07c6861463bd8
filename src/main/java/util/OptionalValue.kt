package util

/**
 * Carries a value that may be absent through streams that allow no null.
 */
class OptionalValue<T>(val value: T?)
