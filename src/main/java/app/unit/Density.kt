package app.unit

/** Pixels per density-independent unit, for unit conversions in draw code. */
interface Density

enum class LayoutDirection { Ltr, Rtl }
