package app.config

/** The same switches under the name PricesRepository uses. */
typealias AppConfig = app.common.android.config.AppConfig
