/*
 * Shows a short toast with a custom layout and the gotham font, through a lazily created shared
 * instance. setCustomToast switches to the main thread to inflate and show the toast, then cancels
 * it after one second.
 */
package fenvolor.com.captionplus.customView

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R

@SuppressLint("InflateParams", "WrongConstant")
class CustomToast {



    fun setCustomToast( context: Context, message: String) {
        GlobalScope.launch(Dispatchers.Main ) {
            val layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null)
            val textview = layout.findViewById(R.id.my_custom_toast) as TextView
            textview.text = message
            textview.typeface = ResourcesCompat.getFont(context, R.font.gotham)
            val toast = Toast(context)
            toast.view = layout
            toast.duration = Toast.LENGTH_SHORT
            toast.show()
            // Handler() binds to the main looper here because the block runs on Dispatchers.Main;
            // the cancel cuts the toast to 1000 ms.
            Handler().postDelayed({ toast.cancel() }, 1000)
        }


    }

    companion object {
        private var instance: CustomToast? = null
        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        @Synchronized
        fun getInstance(): CustomToast {
            if (instance == null) {
                instance = CustomToast()
            }
            return instance as CustomToast
        }
    }
}
