/*
 * Always returns the same screen object, never null, even though the return type is nullable.
 */
package app.screens

/**
 * Where a service tile's tutorial leads: the simple tutorial intro.
 */
class TutorialLink {
    fun screen(): Screen<*>? = Screen.TutorialIntroSimpleScreen
}
