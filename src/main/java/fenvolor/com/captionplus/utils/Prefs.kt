package fenvolor.com.captionplus.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value settings over one SharedPreferences file. RootApplication builds it once in
 * onCreate, before anything reads or writes a key.
 */
object Prefs {
    private lateinit var preferences: SharedPreferences

    fun getString(key: String, defValue: String = ""): String = preferences.getString(key, defValue) ?: defValue

    fun getInt(key: String, defValue: Int = 0): Int = preferences.getInt(key, defValue)

    fun getBoolean(key: String, defValue: Boolean = false): Boolean = preferences.getBoolean(key, defValue)

    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    /**
     * Removes every key, the login state included.
     */
    fun clear() = preferences.edit().clear().apply()

    class Builder {
        private lateinit var context: Context
        private var mode = Context.MODE_PRIVATE
        private var prefsName = ""
        private var useDefaultSharedPreference = false

        fun setContext(context: Context) = apply { this.context = context }

        fun setMode(mode: Int) = apply { this.mode = mode }

        fun setPrefsName(prefsName: String) = apply { this.prefsName = prefsName }

        /**
         * With true, the app's default preferences file (<package>_preferences) is used and the
         * name given to setPrefsName is ignored.
         */
        fun setUseDefaultSharedPreference(useDefault: Boolean) = apply { this.useDefaultSharedPreference = useDefault }

        fun build() {
            val name = if (useDefaultSharedPreference) context.packageName + "_preferences" else prefsName
            preferences = context.getSharedPreferences(name, mode)
        }
    }
}
