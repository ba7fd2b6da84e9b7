/*
 * Shows the home list of mods and pages in more as the user scrolls. onViewCreated starts native
 * ad loading and asks the activity-scoped MainViewModel for the first page. Its callback builds
 * the adapter and attaches a scroll listener. The listener calls getNext, which sets loading,
 * fetches the next page and appends it to the adapter's list. Taps refresh the native ad list,
 * then open the mod through MainActivity.
 */
package com.norrito.mods.allmods.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrito.mods.allmods.Application
import com.norrito.mods.allmods.LinearScrollListener
import com.norrito.mods.allmods.MainActivity
import com.norrito.mods.allmods.ModListAdapter
import com.norrito.mods.allmods.R
import com.norrito.mods.allmods.databinding.FragmentHomeBinding
import com.norrito.mods.allmods.viewmodels.MainViewModel

class HomeFragment : Fragment(R.layout.fragment_home) {

    /**
     * Assigned in onViewCreated, so getNext must not run before the view exists.
     */
    lateinit var binding: FragmentHomeBinding
    /**
     * Shared by getNext and the scroll listener's isLoading.
     */
    var loading = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentHomeBinding.bind(view)

        // activityViewModels resolves to the activity's instance, so the separate delegate in
        // getNext gets the same model.
        val model: MainViewModel by activityViewModels()
        val activity = (requireActivity() as MainActivity)
        Application.loadNativ(requireContext())

        model.getMods {
            // The callback may arrive after the fragment is detached, when requireContext would
            // throw.
            if (!isAdded) return@getMods
            binding.progressBar.visibility = View.GONE
            // The scroll listener below casts this layout manager, so the two must stay
            // LinearLayoutManager.
            binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
            // On each tap, loadNativList runs before openMod.
            binding.recyclerView.adapter = ModListAdapter(it) { mod, position ->
                Application.loadNativList(requireContext())
                activity.openMod(mod, position)
            }
            // loading blocks more page loads while getModsNext is pending. Its callback clears the
            // flag.
            binding.recyclerView.addOnScrollListener(object : LinearScrollListener(
                binding.recyclerView.layoutManager as LinearLayoutManager
            ) {
                override fun loadMoreItems() {
                    getNext()
                }

                override fun isLoading(): Boolean {
                    return loading
                }
            })
        }

        binding.dialogInstall.setOnClickListener {
            // Only the tapped dialog view is hidden.
            it.visibility = View.GONE
        }

    }

    fun getNext() {
        loading = true
        val model: MainViewModel by activityViewModels()
        model.getModsNext {
            loading = false
            // The safe cast yields null if the first page has not set the adapter yet, and the
            // fetched page is then ignored.
            val adapter = binding.recyclerView.adapter as? ModListAdapter
            adapter?.let { listAdapter ->
                val currentLastPosition = listAdapter.list.size
                // The size is read before addAll. With 20 entries and 10 new ones,
                // notifyItemRangeInserted(20, 10) announces positions 20 to 29.
                listAdapter.list.addAll(it)
                listAdapter.notifyItemRangeInserted(currentLastPosition, it.size)
            }
        }
    }

}
