/*
 * Empty open supertype that Mod and Ads both extend; it declares nothing.
 */
package com.norrito.mods.allmods.model

open class BaseItem
