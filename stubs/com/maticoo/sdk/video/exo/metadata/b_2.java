// Stand-in for a Maticoo ad SDK metadata type (AAR-only); ExoMetadataUtil only names it.
package com.maticoo.sdk.video.exo.metadata;

public class b_2 {
}
