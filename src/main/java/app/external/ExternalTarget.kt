package app.external

/**
 * The target type of screens that are opened by an intent outside the app.
 */
class ExternalTarget
