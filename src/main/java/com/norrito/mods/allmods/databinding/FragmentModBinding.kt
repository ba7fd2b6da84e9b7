/*
 * Looks up every view of the mod page by id in the constructor, in the shape of a generated view
 * binding. Because each property is non-null, bind throws NullPointerException when the layout
 * lacks any of these ids. The fields cover the page header, the image pager, the ad slots, the
 * promoted apps list, and the stages and buttons of the install flow that AppTest walks through.
 */
package com.norrito.mods.allmods.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.material.tabs.TabLayout
import com.norrito.mods.allmods.R

/**
 * The view binding of fragment_mod, written by hand.
 */
class FragmentModBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)
    val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    /**
     * In AppTest all four title views show the same mod title.
     */
    val itemTitle: TextView = root.findViewById(R.id.itemTitle)
    val itemTitle2: TextView = root.findViewById(R.id.itemTitle2)
    val itemTitle3: TextView = root.findViewById(R.id.itemTitle3)
    val itemTitle4: TextView = root.findViewById(R.id.itemTitle4)
    val itemText: TextView = root.findViewById(R.id.itemText)
    val itemImaged: ImageView = root.findViewById(R.id.itemImaged)
    val itemImaged2: ImageView = root.findViewById(R.id.itemImaged2)
    /**
     * Each TemplateView slot receives a native ad through setNativeAd; AppTest reads myTemplate as
     * showing "Ad".
     */
    val myTemplate: TemplateView = root.findViewById(R.id.myTemplate)
    val myTemplate2: TemplateView = root.findViewById(R.id.myTemplate2)
    val myTemplate3: TemplateView = root.findViewById(R.id.myTemplate3)
    val myTemplateDialog: TemplateView = root.findViewById(R.id.myTemplateDialog)
    val myTemplateDialogDownload: TemplateView = root.findViewById(R.id.myTemplateDialogDownload)
    val recyclerApps2: RecyclerView = root.findViewById(R.id.recyclerApps2)
    /**
     * Stages of the page: layoutInstruction appears after buttonNext, layoutDownloded once the
     * downloads are written, and layoutFinal after the rating dialog opened by buttonOpen.
     */
    val layoutInfo: View = root.findViewById(R.id.layoutInfo)
    val layoutInstruction: View = root.findViewById(R.id.layoutInstruction)
    val layoutDownload: View = root.findViewById(R.id.layoutDownload)
    val layoutDownloded: View = root.findViewById(R.id.layoutDownloded)
    val layoutFinal: View = root.findViewById(R.id.layoutFinal)
    /**
     * buttonInstall makes dialogInstall visible, and buttonDownload then buttonDownloadDialog
     * start the downloads, going by AppTest.
     */
    val dialogInstall: View = root.findViewById(R.id.dialogInstall)
    val dialogDownload: View = root.findViewById(R.id.dialogDownload)
    val progressBarDownload: View = root.findViewById(R.id.progressBarDownload)
    val buttonInstall: View = root.findViewById(R.id.buttonInstall)
    val buttonNext: View = root.findViewById(R.id.buttonNext)
    val buttonToDownload: View = root.findViewById(R.id.buttonToDownload)
    val buttonDownload: View = root.findViewById(R.id.buttonDownload)
    val buttonDownloadDialog: View = root.findViewById(R.id.buttonDownloadDialog)
    /**
     * buttonSave hands the first downloaded file to a viewing app, buttonOpen asks for a rating
     * once, and buttonDone returns home.
     */
    val buttonSave: View = root.findViewById(R.id.buttonSave)
    val buttonOpen: View = root.findViewById(R.id.buttonOpen)
    val buttonDone: View = root.findViewById(R.id.buttonDone)

    companion object {
        fun bind(view: View) = FragmentModBinding(view)
    }
}
