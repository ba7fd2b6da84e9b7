package com.norrito.mods.allmods.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.norrito.mods.allmods.Application
import com.norrito.mods.allmods.MainActivity
import com.norrito.mods.allmods.R
import com.norrito.mods.allmods.databinding.FragmentSplashBinding
import com.norrito.mods.allmods.viewmodels.MainViewModel
import java.util.concurrent.TimeUnit

/**
 * Each shaderAds emission stores the ads, starts a new five-second timer and reloads the native
 * list. The timer stops while the fragment is stopped and starts over from five seconds when it
 * starts again.
 */
class SplashFragment : Fragment(R.layout.fragment_splash) {
    lateinit var binding : FragmentSplashBinding
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSplashBinding.bind(view)
        val mainModel by activityViewModels<MainViewModel>()

        mainModel.getShaderAds().observe(viewLifecycleOwner) {
            Application.setAds(it)
            startHomeTimer()
            Application.loadNativList(requireContext())
        }
    }

    var timer : CountDownTimer? = null

    override fun onStart() {
        super.onStart()
        timer?.start()
    }

    override fun onStop() {
        timer?.cancel()
        super.onStop()
    }

    private fun startHomeTimer(){
        // Five seconds total with one-second ticks; onTick does nothing, so only onFinish opening
        // home matters.
        timer = object : CountDownTimer(TimeUnit.SECONDS.toMillis(5),1000){
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                startMain()
            }
        }.start()
    }

    /**
     * Requires an attached fragment hosted by MainActivity.
     */
    fun startMain(){
         (requireActivity() as MainActivity).openHome()
    }



}
