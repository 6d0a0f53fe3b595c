/*
 * Checks AdResult's builder defaults and value equality. A result built with only a status has
 * timestamp 0 and no message. Two results built the same way are equal and share a hash code, and
 * a different status makes them unequal.
 */
package result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AdResultTest {
    @Test
    public void builtResultsStartAtTimestampZeroAndCompareByValue() {
        AdResult ok = AdResult.newBuilder().setStatus(AdResult.Status.OK).build();
        assertEquals(0L, ok.getTimestamp());
        assertNull(ok.getMessage());

        AdResult same = AdResult.newBuilder().setStatus(AdResult.Status.OK).build();
        assertEquals(ok, same);
        assertEquals(ok.hashCode(), same.hashCode());
        assertNotEquals(ok, AdResult.newBuilder().setStatus(AdResult.Status.AUTH_ERROR).build());
    }
}
