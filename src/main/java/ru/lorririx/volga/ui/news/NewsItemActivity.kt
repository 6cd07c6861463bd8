/*
 * Empty activity; createArgs stores the NewsItem under the key item, using NewsItem's own parcel
 * code.
 */
package ru.lorririx.volga.ui.news

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import ru.lorririx.volga.model.NewsItem

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class NewsItemActivity : AppCompatActivity() {
    companion object {
        fun createArgs(item: NewsItem) = bundleOf("item" to item)
    }
}
