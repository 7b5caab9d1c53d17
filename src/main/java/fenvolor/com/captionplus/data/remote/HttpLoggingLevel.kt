package fenvolor.com.captionplus.data.remote

import okhttp3.logging.HttpLoggingInterceptor

/**
 * Lets a client set the log level in call form, HttpLoggingInterceptor().level(Level.BODY).
 */
fun HttpLoggingInterceptor.level(level: HttpLoggingInterceptor.Level): HttpLoggingInterceptor = apply { this.level = level }
