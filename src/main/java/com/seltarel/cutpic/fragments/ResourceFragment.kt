/*
 * Shows the images in the camera folder as a three-column grid and opens a full-screen viewer when
 * one is tapped. The adapter is bound to resourceList, so loading only refills that list and
 * notifies the adapter. initView must run before initData because the adapter is lateinit. The
 * folder is scanned on creation and again on every resume, so images saved elsewhere appear when
 * the user returns.
 */
package com.seltarel.cutpic.fragments

import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.king.image.imageviewer.ImageViewer
import com.king.image.imageviewer.loader.GlideImageLoader
import com.seltarel.cutpic.R
import com.seltarel.cutpic.beans.ResourceBean
import com.seltarel.cutpic.net.Api
import com.seltarel.cutpic.utils.FileUtils
import com.seltarel.cutpic.utils.RecyUtils
import com.seltarel.cutpic.utils.baserecycler.RecyclerAdapter
import com.seltarel.cutpic.utils.baserecycler.RecyclerViewHolder

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.frg_resource_layout.*

class ResourceFragment : BaseFragment() {
    // Assigned in initView. Touching it before then throws, because it is lateinit.
    private lateinit var resourceAdapter: RecyclerAdapter<ResourceBean>;

    /**
     * 资源列表
     */
    private var resourceList = ArrayList<ResourceBean>()
    // Same camera folder that MineFragment creates. If it does not exist yet, there is nothing to
    // list.
    private var outPutPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initData() {
        var file: File = File(outPutPath);
        if (!file.exists()) {
            // Returning here toggles neither the grid nor the placeholder, so the views keep their
            // current visibility.
            return
        }
        // Gets the folder's paths filtered by the .jpg and .png suffixes. For example, two photos
        // give size 2 and show the grid, while zero shows the placeholder.
        val list = FileUtils.getFilePaths(outPutPath, ".jpg", ".png")
        val size = list.size
        if (size >= 1) {
            noDataImg.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            bottomTv.visibility = View.VISIBLE
            // The list is cleared before refilling. Otherwise each resume would append a duplicate
            // of every image.
            resourceList.clear()
            for (s in list) {
                resourceList.add(ResourceBean(s))
            }
            resourceAdapter.notifyDataSetChanged()
        } else {
            noDataImg.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            bottomTv.visibility = View.GONE
        }
    }

    private fun initView() {
        resourceAdapter = object : RecyclerAdapter<ResourceBean>(resourceList) {
            override fun getLayoutIdType(viewType: Int): Int {
                return R.layout.adapter_home_text
            }

            override fun bindData(holder: RecyclerViewHolder, item: ResourceBean, position: Int) {
                var img = holder.findViewById<ImageView>(R.id.adapterImg)
                Glide.with(mContext)
                        .load(item.img)
                        .apply(
                                RequestOptions().transform(CenterCrop(), RoundedCorners(20))
                        )
                        .into(img)

            }

        };
        RecyUtils.setRyLaSpanCount(recyclerView, mContext, 3);
        recyclerView.adapter = resourceAdapter

        resourceAdapter.setOnItemClickListener { view: View?, i: Int ->
            val list = ArrayList<String>()
            // The viewer gets a one-item list, so it shows only the tapped image rather than
            // paging through the folder.
            list.add(resourceList.get(i).img)
            ImageViewer.load(list)
                    .imageLoader(GlideImageLoader())
                    .orientation(1)
                    .start(this, view)
        };
    }

    override fun onApiCreate(): Api? {
        // No Api instance is created, because this screen only reads local files.
        return null
    }

    override fun onResume() {
        super.onResume()
        initData()

    }

    override fun getLayoutId(): Int {
        return R.layout.frg_resource_layout
    }
}
