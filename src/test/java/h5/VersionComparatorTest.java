package h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionComparatorTest {
    @Test
    public void nullRanksLowestAndNonNumericPartsCountZero() {
        assertTrue(VersionComparator.compare(null, "1.0") < 0);
        assertTrue(VersionComparator.compare("1.0", null) > 0);
        assertEquals(0, VersionComparator.compare("1.a", "1.0"));
        assertTrue(VersionComparator.compare("1.10", "1.9") > 0);
    }
}
