// Stand-in for coil's ImageRequest (an AAR-only image library): what to load, for which Context.
package coil.request

import android.content.Context

class ImageRequest private constructor(val context: Context, val data: Any?) {
    class Builder(private val context: Context) {
        private var data: Any? = null

        fun data(data: Any?) = apply { this.data = data }

        fun build() = ImageRequest(context, data)
    }
}
