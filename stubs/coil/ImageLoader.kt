// Stand-in for coil's ImageLoader (an AAR-only image library): it loads nothing.
package coil

class ImageLoader
