/*
 * Checks the unit boundaries of TimeUtil.getTimeDesc, given in seconds, and WorksType.valueOf over
 * the channel numbers.
 */
package com.dorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorlevia.enums.WorksType;
import com.dorlevia.utils.TimeUtil;

import org.junit.Test;

public class HelpersTest {

	@Test
	public void timeDescriptionsByRange() {
		// Each pair sits on a boundary: under 180 s has no number, minutes start at 180, hours at
		// 3600, days by 86400, months at 720 h and years at 8640 h.
		int hour = 3600;
		assertEquals("刚刚", TimeUtil.getTimeDesc(179));
		assertEquals("3分钟前", TimeUtil.getTimeDesc(180));
		assertEquals("59分钟前", TimeUtil.getTimeDesc(hour - 1));
		assertEquals("1小时前", TimeUtil.getTimeDesc(hour));
		assertEquals("23小时前", TimeUtil.getTimeDesc(24 * hour - 1));
		assertEquals("1天前", TimeUtil.getTimeDesc(90000));
		assertEquals("29天前", TimeUtil.getTimeDesc(720 * hour - 1));
		assertEquals("1个月前", TimeUtil.getTimeDesc(720 * hour));
		assertEquals("11个月前", TimeUtil.getTimeDesc(8640 * hour - 1));
		assertEquals("1年前", TimeUtil.getTimeDesc(8640 * hour));
	}

	@Test
	public void worksTypeOfEachChannelAndNoneOutside() {
		// Values 0 to 4 round-trip; values outside that range give null rather than throwing.
		for (int i = 0; i < 5; ++i) {
			assertEquals(i, WorksType.valueOf(i).value());
		}
		assertEquals(WorksType.Oilpainting, WorksType.valueOf(4));
		assertNull(WorksType.valueOf(5));
		assertNull(WorksType.valueOf(-1));
	}
}
