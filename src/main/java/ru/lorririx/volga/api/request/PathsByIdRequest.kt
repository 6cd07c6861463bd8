/*
 * Carries the string ids of the paths to recompute.
 */
package ru.lorririx.volga.api.request

data class PathsByIdRequest(val ids: List<String>)
