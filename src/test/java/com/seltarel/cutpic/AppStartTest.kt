/*
 * Checks that the launcher opens MainActivity with three labelled tabs whose fragments carry tags
 * "0" to "2". Only the first fragment is visible at start, and clicking each tab must show exactly
 * its own fragment.
 */
package com.seltarel.cutpic

import android.view.View
import kotlinx.android.synthetic.main.act_main_layout.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppHarness() {
    @Test
    fun launcherOpensHomeWithThreeTabs() {
        val main = launch()
        val tabs = listOf(main.homeTab, main.worksTab, main.mineTab)
        assertEquals(listOf("首页", "作品", "我的"), tabs.map { it.text.toString() })
        val fragments = (0..2).map { main.supportFragmentManager.findFragmentByTag("$it")!! }
        assertEquals(listOf(true, false, false), fragments.map { it.isVisible })
        tabs.forEachIndexed { i, tab ->
            click(tab)
            assertEquals(i, fragments.indexOfFirst { it.isVisible })
        }
        assertTrue(fragments[2].requireView().visibility == View.VISIBLE)
    }
}
