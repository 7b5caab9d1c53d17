package fenvolor.com.captionplus.data.remote

import android.content.Context
import retrofit2.Response

class ResponseHandler<T>(private val response: Response<T>) {


    fun handleResponse(context: Context?): T? {
        return if (response.isSuccessful) {
            if (response.code() == 200) {
                // requested data is fetched from the server
                val data = response.body()
                data
            } else {
                // request succeeded, but data is not found
                when (response.code()) {
                    401 -> null
                    422 -> null
                    500 -> null
                    404 -> null
                    else -> null
                }
            }
        } else {
            // request failed
            null
        }
    }

}
