package app.core

/** Whether a network is usable, as [NetworkMonitor] last heard. */
enum class Availability { UNKNOWN, AVAILABLE, UNAVAILABLE }
