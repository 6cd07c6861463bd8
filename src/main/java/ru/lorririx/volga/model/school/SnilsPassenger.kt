/*
 * A passenger entry with an id and name, both defaulted.
 */
package ru.lorririx.volga.model.school

data class SnilsPassenger(val id: Long = 0, val name: String = "")
