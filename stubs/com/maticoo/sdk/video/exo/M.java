// Stand-in for a Maticoo ad SDK video type (AAR-only); ExoMetadataUtil only names it.
package com.maticoo.sdk.video.exo;

public class M {
}
