/*
 * Lets Room store a List of Language in one text column as Gson JSON and rebuild it.
 */
package fenvolor.com.captionplus.data.local

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fenvolor.com.captionplus.model.Language

class LanguageConverter {
    @TypeConverter
    fun fromLanguageToJson(location: List<Language>): String{
        val gson = Gson()
        val type = object : TypeToken<List<Language>>(){}.type
        return gson.toJson(location, type)
    }
    @TypeConverter
    fun jsonToLanguage(json: String): List<Language>{
        val gson = Gson()
        // The TypeToken carries the element type through erasure, so each parsed element comes
        // back as a Language.
        val type = object : TypeToken<List<Language>>() {}.type
        return gson.fromJson(json, type)
    }


}
