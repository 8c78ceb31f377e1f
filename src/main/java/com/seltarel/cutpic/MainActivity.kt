/*
 * Main screen that keeps three tab fragments in one container and shows exactly one at a time. On
 * first creation it adds all three and shows home. After recreation the FragmentManager restores
 * them with their tags, so only the tab listener is set again. showTab finds each fragment by tag
 * and hides every one but the chosen index in a single transaction.
 */
package com.seltarel.cutpic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.seltarel.cutpic.activitys.BaseActivity
import com.seltarel.cutpic.fragments.HomeFragment
import com.seltarel.cutpic.fragments.MineFragment
import com.seltarel.cutpic.fragments.ResourceFragment
import com.seltarel.cutpic.net.Api
import kotlinx.android.synthetic.main.act_main_layout.*

/** Hosts the home, works and mine tabs; the fragments are tagged "0", "1", "2". */
class MainActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.act_main_layout

    // This screen makes no requests, so api stays null.
    override fun onApiCreate(): Api? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        setStatusBar()
        // Skipped on recreation: the restored fragments already exist, and adding new ones would
        // stack duplicates in the container.
        if (savedInstanceState == null) {
            // commitNow makes the tags findable at once for showTab below; with a plain commit,
            // findFragmentByTag could still return null and the !! would throw.
            supportFragmentManager.beginTransaction()
                .add(R.id.frameLayout, HomeFragment(), "0")
                .add(R.id.frameLayout, ResourceFragment(), "1")
                .add(R.id.frameLayout, MineFragment(), "2")
                .commitNow()
            // Checked before the listener is attached, so it does not fire; the first tab is shown
            // by the explicit call below.
            tabGroup.check(R.id.homeTab)
            showTab(0)
        }
        tabGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.homeTab -> showTab(0)
                R.id.worksTab -> showTab(1)
                R.id.mineTab -> showTab(2)
            }
        }
    }

    private fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // 0..2 matches the three tags; e.g. showTab(1) shows "1" and hides "0" and "2".
        for (i in 0..2) {
            // The !! relies on all three tags having been added in onBaseCreate or restored by the
            // FragmentManager.
            val fragment = supportFragmentManager.findFragmentByTag("$i")!!
            if (i == index) transaction.show(fragment) else transaction.hide(fragment)
        }
        transaction.commit()
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }
}
