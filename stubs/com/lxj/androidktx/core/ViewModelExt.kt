// Stand-in for AndroidKTX's getVM extensions: the ViewModel of an activity or a fragment.
package com.lxj.androidktx.core

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <reified T : ViewModel> FragmentActivity.getVM(): T = getVM(T::class.java)

fun <T : ViewModel> FragmentActivity.getVM(cls: Class<T>): T = ViewModelProvider(this).get(cls)

inline fun <reified T : ViewModel> Fragment.getVM(): T = getVM(T::class.java)

fun <T : ViewModel> Fragment.getVM(cls: Class<T>): T = ViewModelProvider(this).get(cls)
