/*
 * Maps the RSS XML with Simple XML: rss holds an optional channel, which holds the item elements.
 * The roots are not strict, so unknown tags are skipped, and every element is optional. items
 * therefore turns missing fields into empty strings and a missing channel into an empty list.
 */
package ru.lorririx.volga.api.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import ru.lorririx.volga.model.NewsItem

/**
 * The RSS feed: `<rss><channel><item>…</item></channel></rss>`.
 */
@Root(name = "rss", strict = false)
class NewsResponse {

    @field:Element(name = "channel", required = false)
    var channel: Channel? = null

    /**
     * Builds a new list on every read, so changes to Channel.items show up at the next read.
     */
    val items: List<NewsItem>
        get() = channel?.items.orEmpty().map {
            NewsItem(it.title.orEmpty(), it.description.orEmpty(), it.link.orEmpty(), it.pubDate.orEmpty())
        }

    @Root(name = "channel", strict = false)
    class Channel {
        /**
         * inline means the item tags sit directly in channel, with no wrapping list tag.
         */
        @field:ElementList(inline = true, entry = "item", required = false)
        var items: MutableList<Item> = mutableListOf()
    }

    @Root(name = "item", strict = false)
    class Item {
        @field:Element(name = "title", required = false) var title: String? = null
        @field:Element(name = "description", required = false) var description: String? = null
        @field:Element(name = "link", required = false) var link: String? = null
        @field:Element(name = "pubDate", required = false) var pubDate: String? = null
    }
}
