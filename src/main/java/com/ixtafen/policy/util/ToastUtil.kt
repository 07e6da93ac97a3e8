/*
 * Shows long or short toasts centred on screen using the ew_policy_toast layout, whose root must
 * be a TextView for the casts to succeed; each call inflates a fresh view and builds a new Toast.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.ixtafen.policy.R

object ToastUtil {

    /**
     * Sets the given text directly, while the Int overloads below look up a string resource id.
     */
    fun showToast(context: Context, res: String){
        val view = LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
        view.text = res
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = view
        toast.show()
    }

    fun showToast(context: Context, res: Int){
        val view = LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
        view.setText(res)
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = view
        toast.show()
    }

    /**
     * Same as the Int showToast, but with the short duration.
     */
    fun showShortToast(context: Context, res: Int){
        val view = LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
        view.setText(res)
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        toast.show()
    }
}
