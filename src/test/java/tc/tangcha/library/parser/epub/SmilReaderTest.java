/*
 * Checks that SmilReader.parseClock gives whole milliseconds for clock values with an npt prefix,
 * a minutes:seconds form, or min and h units; for example, 01:01.5 gives 61500.
 */
package tc.tangcha.library.parser.epub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** SMIL clock values in the forms the test book does not use (it has "0.4s", "0:00:00.800", "1200ms"). */
public class SmilReaderTest {

	@Test
	public void clockValuesWithAndWithoutUnitsAreReadInMilliseconds() {
		assertEquals(2500, SmilReader.parseClock("npt=2.5"));
		assertEquals(61500, SmilReader.parseClock("01:01.5"));
		assertEquals(90000, SmilReader.parseClock("1.5min"));
		assertEquals(3600000, SmilReader.parseClock("1h"));
	}
}
