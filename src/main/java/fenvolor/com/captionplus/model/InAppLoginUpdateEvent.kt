package fenvolor.com.captionplus.model

//create login or logout update event pojo
data class InAppLoginUpdateEvent(
    val isLogin : Boolean
)
