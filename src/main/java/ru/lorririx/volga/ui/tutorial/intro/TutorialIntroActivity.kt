package ru.lorririx.volga.ui.tutorial.intro

import androidx.appcompat.app.AppCompatActivity

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class TutorialIntroActivity : AppCompatActivity() {}
