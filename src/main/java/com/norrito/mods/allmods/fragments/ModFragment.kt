/*
 * Shows one Mod's detail screen and leads the user through a chain of stages inside one layout:
 * info, an install dialog, instructions, a download screen, a download dialog, a downloaded screen
 * and a final screen. Each stage is reached by a click listener that the previous stage registers.
 * Native ads are requested into nat2 to nat5 as the user moves along, and each one is shown later
 * only if its callback has already filled it. The download stage asks the shared MainViewModel for
 * every file of the mod and writes each body into the "detector" folder under filesDir. Once all
 * writes succeed, the completion views appear, the first file can be handed to another app through
 * a FileProvider URI, and a rating dialog shown at most once leads to the final screen.
 */
package com.norrito.mods.allmods.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.tabs.TabLayoutMediator
import com.norrito.mods.allmods.AppAdapter
import com.norrito.mods.allmods.Application
import com.norrito.mods.allmods.ImageListAdapter
import com.norrito.mods.allmods.MainActivity
import com.norrito.mods.allmods.R
import com.norrito.mods.allmods.databinding.FragmentModBinding
import com.norrito.mods.allmods.model.Apk
import com.norrito.mods.allmods.model.Mod
import com.norrito.mods.allmods.viewmodels.MainViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

/**
 * The Fragment(layoutId) constructor inflates fragment_mod, so onViewCreated only binds the view
 * that already exists.
 */
class ModFragment : Fragment(R.layout.fragment_mod) {
    /**
     * Set in onViewCreated. Every listener and download callback below reads it, so none of them
     * may run before the view is created.
     */
    lateinit var binding: FragmentModBinding
    /**
     * Ad slots filled by AdLoader callbacks: nat2 by loadNat2 for the download screen, nat3 by
     * loadNat3 for the final screen, nat4 on view creation for the install dialog, and nat5 when
     * the download screen opens, for the download dialog. Each stays null until its ad arrives,
     * and a failed load leaves it unchanged.
     */
    var nat2: NativeAd? = null
    var nat3: NativeAd? = null
    var nat4: NativeAd? = null
    var nat5: NativeAd? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentModBinding.bind(view)

        val activity = requireActivity() as MainActivity
        binding.toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_24)
        binding.toolbar.setNavigationOnClickListener {
            activity.onBackPressed()
        }

        val position = arguments?.getInt("position", 0)
        // If the fragment has no arguments, mod is null and only the toolbar and the app list
        // below are set up.
        val mod = arguments?.let { it.getSerializable("mod") as Mod }


        val listApk = arrayListOf<Apk>()

        listApk.add(
                Apk().apply {
                    icon = R.mipmap.apk_1
                    name = "One Block Mod"
                    url = "com.norrito.oneblock"
                }
        )
        listApk.add(
                Apk().apply {
                    icon = R.mipmap.apk_2
                    name = "Horror mods"
                    url = "com.norrito.horrmod"
                }
        )
        listApk.add(
                Apk().apply {
                    icon = R.mipmap.apk_3
                    name = "Player shrink mod"
                    url = "com.norrito.shrinkmodss"
                }
        )
        // The three promoted apps appear in a random order each time the view is created.
        listApk.shuffle()

        val adapter = AppAdapter(requireContext(), listApk)

        binding.recyclerApps2.layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.recyclerApps2.adapter = adapter

        if (mod != null) {
            // The image pager and its tab indicator are set up only when the mod has an images
            // list; otherwise the pager gets no adapter.
            mod.images?.let {
                binding.viewPager.adapter = ImageListAdapter(it)

                TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
                    // Tabs carry no text; they only mark the pages
                }.attach()
            }

            binding.itemTitle.text = mod.title
            binding.itemTitle2.text = mod.title
            binding.itemTitle3.text = mod.title
            binding.itemTitle4.text = mod.title

            binding.itemText.text = mod.text

            // skipMemoryCache(true) makes Glide bypass its in-memory cache for this load, so the
            // image comes from the disk cache or the network each time.
            Glide.with(requireActivity())
                .load(mod.image)
                .skipMemoryCache(true)

                .into(binding.itemImaged)

            Glide.with(requireActivity())
                .load(mod.image)
                .skipMemoryCache(true)

                .into(binding.itemImaged2)


            // The native ad held by Application is shown at once if present; if it is null the
            // template stays empty.
            val native = Application.native
            if (native != null) {
                binding.myTemplate.setNativeAd(native)
            }

            // nat2 is requested now so that it has time to load before the download screen, which
            // reads it, is reached.
            loadNat2(mod)

            // Requests nat4 for the install dialog. The Install listener reads the field on each
            // tap, so the ad appears only if it has loaded by then.
            val adLoader = AdLoader.Builder(requireContext(), resources.getString(R.string.nativ))
                    .forNativeAd { nativeAd: NativeAd ->

                        nat4 = nativeAd


                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            super.onAdFailedToLoad(adError)

                        }

                    })
                    .build()

            adLoader.loadAd(AdRequest.Builder().build())

            // Each stage's listener sets the next button's listener, so the stages must be passed
            // in order. Tapping a button again replaces the listener it set earlier.
            binding.buttonInstall.setOnClickListener{

                nat4?.let { it1 -> binding.myTemplateDialog.setNativeAd(it1) }
                binding.dialogInstall.visibility = View.VISIBLE


                // Leaving the install dialog hides both the dialog and the info layout. The
                // instruction layout appears only once Application.showInter runs its callback.
                binding.buttonNext.setOnClickListener {
                    binding.dialogInstall.visibility = View.GONE

                    binding.layoutInfo.visibility = View.GONE

                        Application.showInter(activity) {
                            binding.layoutInstruction.visibility = View.VISIBLE

                        }
                    // This listener is registered as soon as Next is tapped, not after the
                    // interstitial.
                    binding.buttonToDownload.setOnClickListener {
                        Application.showInter(activity) {
                            binding.layoutDownload.visibility = View.VISIBLE

                            binding.layoutInstruction.visibility = View.GONE

                            nat2?.let { it1 ->
                                binding.myTemplate2.setNativeAd(it1)
                            }

                            // Loads the header image into itemImaged again when the download
                            // screen opens, again bypassing the memory cache.
                            Glide.with(requireActivity()).load(mod.image).skipMemoryCache(true).into(binding.itemImaged)

                            // Each pass through this callback requests a new ad into nat5, which
                            // replaces any earlier one once it loads.
                            val adLoader = AdLoader.Builder(
                                requireContext(),
                                resources.getString(R.string.nativ)
                            ).forNativeAd {
                                nat5 = it
                            }.withAdListener(object : AdListener() {
                                override fun onAdFailedToLoad(adError: LoadAdError) {
                                    super.onAdFailedToLoad(adError)
                                }

                            }).build()
                            adLoader.loadAd(AdRequest.Builder().build())


                            binding.buttonDownload.setOnClickListener {
                                binding.dialogDownload.visibility = View.VISIBLE

                                nat5?.let { it1 ->
                                    binding.myTemplateDialogDownload.setNativeAd(
                                        it1
                                    )
                                }

                                // Confirming hides the dialog, shows the progress bar, requests
                                // nat3 for the final screen and starts every file download of the
                                // mod. download() hides the progress bar again after the first
                                // failed write or after the last successful one.
                                binding.buttonDownloadDialog.setOnClickListener {
                                    binding.dialogDownload.visibility = View.GONE

                                    binding.progressBarDownload.visibility = View.VISIBLE

                                    loadNat3(mod)

                                    download(mod)
                                }
                            }
                        }
                    }
                }
            }



        }



    }


        /**
         * The flag is cleared before the dialog is built, so the dialog appears at most once for
         * the stored preferences, and every later call goes straight to the final screen. In the
         * dialog path the switch to the final screen happens only on a rating change. Tapping
         * rateNo just closes the dialog and leaves the downloaded screen in place.
         */
        fun showRateDialog() {
            val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            if (preferences.getBoolean("show_rate_key", true)) {
                preferences.edit().putBoolean("show_rate_key", false).apply()
                val view = LayoutInflater.from(requireContext())
                    .inflate(R.layout.dialog_rate, null, false)
                val ratingBar = view.findViewById<RatingBar>(R.id.rating_bar)
                val rateNo = view.findViewById<TextView>(R.id.rateNo)
                val dialog = AlertDialog.Builder(requireContext())
                    .setView(view)
                    .show()

                rateNo.setOnClickListener { dialog.dismiss() }
                // Any rating change closes the dialog and moves to the final screen. Only ratings
                // of 4 or more, such as 4.0 or 4.5, first open the app's store page.
                ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ ->
                    if (rating >= 4) {
                        val packageName = requireActivity().packageName
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$packageName")
                                )
                            )
                        } catch (e: ActivityNotFoundException) {
                            // Used when no app handles the market: scheme, so the store page opens
                            // in a browser instead.
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                                )
                            )
                        }
                    }

                    binding.layoutDownloded.visibility = View.GONE

                    binding.layoutFinal.visibility = View.VISIBLE


                    nat3?.let { it1 ->
                        binding.myTemplate3.setNativeAd(
                            it1
                        )
                    }


                    dialog.dismiss()
                }
            } else {


                binding.layoutDownloded.visibility = View.GONE

                binding.layoutFinal.visibility = View.VISIBLE


                nat3?.let { it1 ->
                    binding.myTemplate3.setNativeAd(
                        it1
                    )
                }


            }
        }

        /**
         * Copies the body to filesDir/detector/name in 4096-byte chunks until read returns -1. It
         * returns false if the name resolves outside that folder or if any read or write throws
         * IOException. It returns true only after the whole stream has been flushed. download()
         * calls it on Dispatchers.IO.
         */
        fun writeResponseBodyToDisk(body: ResponseBody, name: String): Boolean {
            try {
                val folder = File(requireActivity().filesDir, "detector")
                // The result is not checked. If the folder cannot be created, opening the output
                // stream throws, and the method returns false.
                folder.mkdirs()
                val file = fileInFolder(folder, name) ?: return false
                var inputStream: InputStream? = null
                var outputStream: OutputStream? = null
                try {
                    val buffer = ByteArray(4096)
                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(file)
                    while (true) {
                        val read = inputStream.read(buffer)
                        if (read == -1) {
                            break
                        }
                        outputStream.write(buffer, 0, read)
                    }
                    outputStream.flush()
                    return true
                } catch (e: IOException) {
                    return false
                } finally {
                    inputStream?.close()
                    outputStream?.close()
                }
            } catch (e: IOException) {
                // a failure while closing the streams also counts as a failed write
                return false
            }
        }

    /**
     * Keeps names from escaping the folder. Both paths are canonicalised, so a name such as ../x
     * resolves into the parent folder, fails the prefix test and gives null. The trailing
     * separator also stops a sibling: ../detector2/a becomes .../detector2/a, which does not start
     * with .../detector/.
     */
    private fun fileInFolder(folder: File, name: String): File? {
        val file = File(folder, name)
        val basePath = folder.canonicalPath + File.separator
        return if (file.canonicalPath.startsWith(basePath)) file else null
    }

    fun loadNat2(mod: Mod) {
        // requireContext would throw once the fragment is detached, so the request is skipped in
        // that case.
        if (!isAdded) return

        val adLoader = AdLoader.Builder(requireContext(), resources.getString(R.string.nativ))
            .forNativeAd {
                nat2 = it
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                }

            })
            .build()
        adLoader.loadAd(AdRequest.Builder().build())

    }

    /**
     * Called from the download dialog's button while the fragment is shown. The ad lands in nat3
     * for the final screen.
     */
    fun loadNat3(mod: Mod) {
        val adLoader = AdLoader.Builder(requireContext(), resources.getString(R.string.nativ))
            .forNativeAd {
                nat3 = it
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                }

            })
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    fun download(mod: Mod) {
        // The delegate uses the activity's ViewModel store, so this MainViewModel instance is
        // shared with the activity.
        val viewModel: MainViewModel by activityViewModels()

        // This counts the files still to be written; the completion views switch only when it
        // reaches zero. A failed write is not counted: the progress bar goes and the download
        // screen stays, so Download can be tapped again.
        var needDownloaded = 0

        // If the mod has no downloads list, nothing is requested, and the progress bar shown by
        // the caller stays visible.
        mod.downloads?.also { downloads ->
            needDownloaded = downloads.size
            for (download in downloads) {

                // observeForever has no lifecycle owner, and nothing here removes the observer.
                // The isAdded check stops a late body from touching the views. Each emitted body
                // starts its own write.
                viewModel.downloadMod(download.url).observeForever { responseBody ->
                    if (!isAdded) return@observeForever

                    // save in disk
                    CoroutineScope(Dispatchers.IO).launch {
                        if (!writeResponseBodyToDisk(responseBody, download.fileName)) {
                            withContext(Dispatchers.Main) { binding.progressBarDownload.visibility = View.GONE }
                            return@launch
                        }

                        // The decrement is synchronized on the downloads list because writes
                        // finish on parallel IO threads. With three files the counter goes 3, 2,
                        // 1, 0, and only the write that brings it to 0 switches the views.
                        if (synchronized(downloads) { --needDownloaded } == 0) {
                            // download ok
                            withContext (Dispatchers.Main) {

                                binding.progressBarDownload.visibility = View.GONE

                                binding.layoutDownloded.visibility = View.VISIBLE

                                binding.layoutDownload.visibility = View.GONE

                                binding.buttonDownload.isEnabled = true

                                binding.buttonOpen.setOnClickListener {

                                    showRateDialog()

                                }

                                binding.buttonSave.setOnClickListener {
                                    // Only the first entry of the downloads list is handed on. Its
                                    // path is resolved again through fileInFolder, and a name
                                    // outside the folder makes the tap do nothing.
                                    val actualDown = downloads[0]
                                                    val myFile =
                                        fileInFolder(
                                            File(requireActivity().filesDir, "detector"),
                                            actualDown.fileName
                                        ) ?: return@setOnClickListener
                                    installMod(
                                        requireContext(),
                                        myFile
                                    )
                                }

                                binding.buttonDone.setOnClickListener {
                                    (requireActivity() as MainActivity).openHome()
                                }
                            }
                        }
                    }
                }
            }
        }
    }



    /**
     * Opens the file in whichever app handles its type. The MIME type is built from everything
     * from the last dot onward, so pack.zip gives application/.zip.
     */
    fun installMod(context: Context, file: File) {
        val name = file.name
        // The content URI comes from the FileProvider registered under packageName + ".provider".
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths that
        // provider exposes.
        val uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".provider",
            file
        )
        val ending = name.substring(name.lastIndexOf("."))

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/$ending")
        // NEW_TASK lets the intent start from a non-activity context. The read grant lets the
        // receiving app open the content URI.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e : ActivityNotFoundException) {
            e.printStackTrace()
            android.app.AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage("Minecraft PE is not installed on your device, or its version is outdated. Please install the game and try again.")
                .setPositiveButton("ok", null)
                .show()
        }
    }


}
