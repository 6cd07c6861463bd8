package app.screens

/**
 * A screen handed to the activity or fragment that opens it.
 */
class PassRequest(val screen: Screen<*>)
