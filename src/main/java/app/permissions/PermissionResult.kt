/*
 * One value per finished request, emitted by PhotoCapture.request.
 */
package app.permissions

/**
 * The answer to a permission request.
 */
enum class PermissionResult {
    GRANTED,
    DENIED,

    /** Denied for good: only the app's system settings can grant it now. */
    SETTINGS
}
