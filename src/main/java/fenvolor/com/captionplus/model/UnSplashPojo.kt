package fenvolor.com.captionplus.model

/**
 * The reply to an Unsplash photo search. Nothing reads its fields yet, so none are mapped.
 */
class UnSplashPojo
