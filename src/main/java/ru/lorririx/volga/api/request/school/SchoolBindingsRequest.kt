/*
 * Carries the child id, serialized as child_id, when asking for a binding code.
 */
package ru.lorririx.volga.api.request.school

import com.google.gson.annotations.SerializedName

data class SchoolBindingsRequest(@SerializedName("child_id") val childId: Long)
