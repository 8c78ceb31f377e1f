/*
 * Shows either the privacy policy or the user agreement in one layout, chosen by the int extra
 * "id" set in startActivity.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.seltarel.cutpic.R
import com.seltarel.cutpic.net.Api

class PrivacyActivity : BaseActivity() {

    companion object{
        /**
         * Puts id into the "id" extra, which onBaseCreate reads to pick the document.
         */
        fun startActivity(context:Context,id:Int){
            context.startActivity(
                Intent(context,PrivacyActivity::class.java).apply {
                    putExtra("id",id)
                }
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_privacy_layout
    }

    override fun onApiCreate(): Api {
        return Api(mContext)
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        // Only 0 selects the privacy policy, and a missing extra defaults to -1 and falls to the
        // user agreement.
        if(intent.getIntExtra("id",-1) == 0){
            findViewById<TextView>(R.id.titleTv).text = "隐私政策"
            findViewById<TextView>(R.id.tv1)!!.visibility = View.VISIBLE
            // Exactly one of tv1 and tv2 is visible on each branch.
            findViewById<TextView>(R.id.tv2)!!.visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.titleTv).text = "用户协议"
            findViewById<TextView>(R.id.tv1)!!.visibility = View.GONE
            findViewById<TextView>(R.id.tv2)!!.visibility = View.VISIBLE
        }
    }
}
