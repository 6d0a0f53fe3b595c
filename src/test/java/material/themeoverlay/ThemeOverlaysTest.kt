/*
 * Checks ThemeOverlays.wrapContext: with no materialThemeOverlay attribute it returns the given
 * context, with one it wraps it in a ThemedContext carrying that theme, and a context already
 * wrapped that way is returned as is.
 */
package material.themeoverlay

import co.fenrevel.mtp.bubble.officialweb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import theme.ThemedContext

@RunWith(RobolectricTestRunner::class)
class ThemeOverlaysTest {
    @Test
    fun wrapsOnlyWhenAnOverlayIsSetAndNotYetApplied() {
        val ctx = RuntimeEnvironment.getApplication()
        val plain = Robolectric.buildAttributeSet().build()
        assertSame(ctx, ThemeOverlays.wrapContext(ctx, plain, 0, 0))

        val overlay = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.materialThemeOverlay, "@android:style/Theme.Material.Light").build()
        val wrapped = ThemeOverlays.wrapContext(ctx, overlay, 0, 0) as ThemedContext
        assertEquals(android.R.style.Theme_Material_Light, wrapped.themeResId)
        // Passing the wrapped context back returns it unchanged, so the overlay is not applied
        // twice.
        assertSame(wrapped, ThemeOverlays.wrapContext(wrapped, overlay, 0, 0))
    }
}
