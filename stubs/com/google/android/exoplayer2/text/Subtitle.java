// Stand-in for ExoPlayer's Subtitle (AAR-only library): the cues shown at a time.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface Subtitle {
    List<Cue> getCues(long timeUs);
}
