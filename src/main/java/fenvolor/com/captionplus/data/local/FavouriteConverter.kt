/*
 * Lets Room store an ArrayList of Favourite in one text column by turning it into a Gson JSON
 * string and back.
 */
package fenvolor.com.captionplus.data.local

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fenvolor.com.captionplus.model.Favourite

class FavouriteConverter {
    @TypeConverter
    fun fromFavouriteToJson(favourites: ArrayList<Favourite>): String{
        val gson = Gson()
        // The TypeToken keeps the element type that erasure would drop, so fromJson builds
        // Favourite objects and not generic maps.
        val type = object : TypeToken<ArrayList<Favourite>>(){}.type
        return gson.toJson(favourites, type)
    }
    @TypeConverter
    fun jsonToFavourites(json: String): ArrayList<Favourite>{
        val gson = Gson()
        val type = object : TypeToken<ArrayList<Favourite>>() {}.type
        return gson.fromJson(json, type)
    }


}
