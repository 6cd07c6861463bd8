package ru.lorririx.volga.ui.history

import androidx.appcompat.app.AppCompatActivity

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class HistoryActivity : AppCompatActivity() {}
