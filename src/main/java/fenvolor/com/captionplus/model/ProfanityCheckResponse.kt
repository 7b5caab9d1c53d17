package fenvolor.com.captionplus.model

data class ProfanityCheckResponse(
    val OriginalText: String,
    val Terms: List<Terms>?
)
