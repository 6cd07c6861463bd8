/*
 * next moves the offset on by one limit, so offset 0 with limit 20 gives offset 20.
 */
package paging

/**
 * One page of a list read from the server.
 */
data class Page(val offset: Int = 0, val limit: Int = 20) {
    fun next() = Page(offset + limit, limit)
}
