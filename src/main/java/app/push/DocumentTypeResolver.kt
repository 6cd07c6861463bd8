package app.push

import app.screens.Screen

class DocumentTypeResolver {
    /**
     * Both school types open the pass screen; any other type, including null, opens nothing.
     */
    fun screenFor(type: String?): Screen<*>? = when (type) {
        "SCHOOL_PHOTO", "SCHOOL_PASSES" -> Screen.SchoolPassScreen
        else -> null
    }

    companion object
}
