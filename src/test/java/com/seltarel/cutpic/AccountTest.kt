/*
 * Robolectric tests of the account screens: login from the home tab, profile editing, logout, the
 * feedback checks, the about, privacy and agreement pages, and the Mine tab's VIP and cache
 * branches. Each test drives real activities through AppHarness. It clicks a view, builds the
 * screen that was started with next, and polls with waitFor for answers that arrive from other
 * threads. Login state lives in the apptoken preference, which login fills and logout clears.
 */
package com.seltarel.cutpic

import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import com.seltarel.cutpic.activitys.EditMineDataActivity
import com.seltarel.cutpic.activitys.FeedBackActivity
import com.seltarel.cutpic.activitys.MineActivity
import com.seltarel.cutpic.activitys.PrivacyActivity
import com.seltarel.cutpic.activitys.SelectActivity
import com.seltarel.cutpic.activitys.SettingActivity
import com.seltarel.cutpic.activitys.VersionActivity
import com.seltarel.cutpic.activitys.login.LoginActivity
import com.seltarel.cutpic.fragments.MineFragment
import com.seltarel.lib_base.utils.SPUtil
import java.io.File
import kotlinx.android.synthetic.main.act_edit_mine_layout.*
import kotlinx.android.synthetic.main.act_feedback_layout.*
import kotlinx.android.synthetic.main.act_login_layout.*
import kotlinx.android.synthetic.main.act_login_layout.phoneEt
import kotlinx.android.synthetic.main.act_privacy_layout.*
import kotlinx.android.synthetic.main.act_setting_layout.*
import kotlinx.android.synthetic.main.act_version_layout.*
import kotlinx.android.synthetic.main.frg_home_layout.*
import kotlinx.android.synthetic.main.frg_mine_layout.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AccountTest : AppHarness() {
    private val phone = "13800000000"
    /**
     * The saved login token, which logout leaves null.
     */
    private fun token() = SPUtil.getString(app, "apptoken", "apptoken_key")
    /**
     * The Mine tab's fragment, found by tag "2"; by default it comes from a fresh launch.
     */
    private fun tab(main: MainActivity = launch()) = main.supportFragmentManager.findFragmentByTag("2") as MineFragment
    private fun text(v: TextView) = v.text.toString()

    /** Home mineClick without a token -> LoginActivity (an empty phone is refused) -> the profile. */
    private fun login(main: MainActivity): MineActivity {
        click(home(main).mineClick)
        val login = next(LoginActivity::class.java)
        click(login.loginBtn)
        assertEquals("请输入手机号", toast())
        login.phoneEt.setText(phone)
        click(login.loginBtn)
        // Login completes asynchronously, so the test polls until the login screen finishes before
        // it takes the profile screen that was started.
        waitFor("login") { login.isFinishing }
        return next(MineActivity::class.java)
    }

    @Test
    fun logInShowsProfile() {
        val mine = login(launch())
        // The !! fails the test if a successful login stored no token at all.
        assertTrue(token()!!.isNotEmpty())
        // Until it is edited, the profile shows the phone as the user's name.
        waitFor("profile") { text(mine.mineNameTv) == phone }
    }

    @Test
    fun editedProfileShowsOnResume() {
        val mine = login(launch())
        click(mine.editClick)
        val edit = next(EditMineDataActivity::class.java)
        // The edit screen fills its name field with the phone after an asynchronous load, so the
        // test waits before typing.
        waitFor("fields") { text(edit.nameEt) == phone }
        edit.nameEt.setText("小明")
        edit.introEt.setText("爱拍照")
        click(edit.saveBtn)
        waitFor("save") { edit.isFinishing }
        // Pausing and resuming the profile screen by hand is what makes it reload, which is how
        // the saved edits reach it after the edit screen closes.
        getInstrumentation().run { callActivityOnPause(mine); callActivityOnResume(mine) }
        waitFor("profile") { text(mine.mineNameTv) == "小明" && text(mine.mineInfoTv) == "爱拍照" }
    }

    @Test
    fun logOutClosesAllAndRestarts() {
        val main = launch()
        val mine = login(main)
        click(mine.settingClick)
        val set = next(SettingActivity::class.java)
        click(set.outClick)
        // Logout clears the token at once and finishes every open screen, including MainActivity,
        // and then starts MainActivity afresh.
        assertNull(token())
        assertTrue(main.isFinishing && mine.isFinishing && set.isFinishing)
        next(MainActivity::class.java)
    }

    @Test
    fun feedbackPrompts() {
        click(tab().feedbackClick)
        val fb = next(FeedBackActivity::class.java)
        // Each pair is a phone and a comment. An empty phone is checked first and then an empty
        // comment. Only the full pair is accepted and closes the screen.
        val shown = listOf("" to "好用", phone to "", phone to "好用").map { (p, c) ->
            fb.phoneEt.setText(p)
            fb.contentEt.setText(c)
            click(fb.submitBtn)
            toast() to fb.isFinishing
        }
        assertEquals(listOf("请输入手机号" to false, "请输入您宝贵的意见" to false, "提交成功" to true), shown)
    }

    @Test
    fun aboutPrivacyAndSelect() {
        val main = launch()
        click(tab(main).aboutUsClick)
        assertEquals("版本号 1.0.0", text(next(VersionActivity::class.java).versionTv))
        click(home(main).mineClick)
        val login = next(LoginActivity::class.java)
        // Both links open PrivacyActivity with a matching title. The first shows only tv1 and the
        // second only tv2, which the index-based visibility list checks.
        listOf(login.privacyTv to "隐私政策", login.agreementTv to "用户协议").forEachIndexed { i, (link, title) ->
            click(link)
            val p = next(PrivacyActivity::class.java)
            assertEquals(title, text(p.titleTv))
            assertEquals(listOf(i == 0, i == 1), listOf(p.tv1, p.tv2).map { it.visibility == View.VISIBLE })
        }
        // SelectActivity is only set up, so this checks that it starts without throwing.
        Robolectric.buildActivity(SelectActivity::class.java).setup()
    }

    @Test
    fun mineBranches() {
        // Any saved token, here "t", counts as logged in, so mineClick opens the profile instead
        // of login.
        SPUtil.save(app, "apptoken", "apptoken_key", "t")
        // Each call launches afresh, so both the tab and the profile read the command preference
        // again.
        fun vip(): List<Int> {
            val main = launch()
            click(home(main).mineClick)
            return listOf(tab(main).vipImg, next(MineActivity::class.java).vipImg).map { it.visibility }
        }
        assertEquals(listOf(View.GONE, View.GONE), vip())
        // commit writes synchronously, so the next launch already sees command_key true and both
        // VIP images show.
        app.getSharedPreferences("command", 0).edit().putBoolean("command_key", true).commit()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), vip())
        // The file sits in a nested folder, so clearing must also remove directories to leave the
        // cache dir empty.
        File(app.cacheDir, "a/b").apply { parentFile!!.mkdirs(); writeText("x") }
        click(tab().clearClick)
        assertEquals(0, app.cacheDir.list()!!.size)
        assertEquals("清理成功", toast())
    }
}
