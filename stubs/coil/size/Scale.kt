// Stand-in for coil's Scale (an AAR-only image library).
package coil.size

enum class Scale { FIT, FILL }
