/*
 * Base ViewModel that gives each instance its own RestProvider.
 */
package com.norrito.mods.allmods.viewmodels

import androidx.lifecycle.ViewModel

import com.norrito.mods.allmods.rest.RestProvider

open class BaseViewModel: ViewModel() {

    var restProvider = RestProvider()

}
