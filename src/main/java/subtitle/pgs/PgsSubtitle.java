/*
 * Wraps one cue list as a Subtitle with a single event at time 0, so the same cues apply from then
 * on.
 */
package subtitle.pgs;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

import java.util.List;

/** The cues of one PGS sample; they show whatever the time. */
final class PgsSubtitle implements Subtitle {
    private final List<Cue> cues;

    PgsSubtitle(List<Cue> cues) {
        this.cues = cues;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // Only a negative time has a next event, at index 0. From time 0 onward there is none,
        // which is reported as C.INDEX_UNSET.
        return timeUs < 0 ? 0 : C.INDEX_UNSET;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

    @Override
    public long getEventTime(int index) {
        return 0;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return cues;
    }
}
