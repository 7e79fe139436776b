/*
 * Checks model classes that need no database. SessionController holds sessions looked up by user
 * id or key. RGDate starts at today's midnight and counts years between dates. Site finds a Press
 * by its key.
 */
package zalneren;

import static org.junit.Assert.*;

import zalneren.session.Session;
import zalneren.session.SessionController;
import zalneren.site.Press;
import zalneren.site.Site;
import zalneren.user.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class ModelTest {

	@Test
	public void keepsSessions() {
		SessionController controller = new SessionController();
		Session first = new Session("127.0.0.1", new User(1), "k1");
		assertTrue(controller.AddSession(first));
		// A second session for user 1 is refused by default and with false, but accepted with
		// true. Lookup by user id 1 still returns the first one.
		assertFalse(controller.AddSession(new Session("127.0.0.1", new User(1), "k2")));
		assertFalse(controller.AddSession(new Session("127.0.0.1", new User(1), "k2"), false));
		assertTrue(controller.AddSession(new Session("127.0.0.1", new User(1), "k3"), true));
		assertTrue(controller.AddSession(new Session("127.0.0.1", new User(2), "k4")));
		assertSame(first, controller.getSession(1));
		assertSame(first, controller.getSession("k1"));
		assertEquals("k4", controller.getSession(2).getSessionKey());
		assertTrue(controller.SessionExists("k3"));
		assertFalse(controller.SessionExists("k2"));
		assertTrue(controller.SessionExists(2));
		assertEquals(Integer.valueOf(1), first.GetUserId());
		assertNotNull(first.getLastAction());
		assertTrue(controller.RemoveSession(first));
		// Removing the same session twice reports false the second time.
		assertFalse(controller.RemoveSession(first));
		assertNull(controller.getSession("k1"));
		assertTrue(controller.ClearSessions());
		assertFalse(controller.SessionExists(2));
	}

	@Test
	public void worksWithDates() {
		Calendar today = Calendar.getInstance();
		// The time fields are cleared because the no-argument RGDate is expected to equal today at
		// midnight.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		assertEquals(today.getTime(), new RGDate().getDate());
		RGDate earlier = new RGDate(new GregorianCalendar(2020, Calendar.DECEMBER, 31).getTime());
		Date later = new GregorianCalendar(2023, Calendar.JANUARY, 1).getTime();
		// The expected 3 equals 2023 minus 2020, though the dates are only two years and a day
		// apart. A Date argument gives -3, while an RGDate gives 3 in either order.
		assertEquals(Integer.valueOf(-3), earlier.getYearDifference(later));
		assertEquals(Integer.valueOf(3), earlier.getYearDifference(new RGDate(later)));
		assertEquals(Integer.valueOf(3), new RGDate(later).getYearDifference(earlier));
	}

	@Test
	public void describesASiteWithItsPresses() {
		Press home = new Press("Home", "home", "index.html", false, false);
		List<Press> presses = new ArrayList<Press>();
		presses.add(home);
		Site site = new Site(1, "Shop", "shop.test", "shop", "home", "favicon.ico", presses);
		assertSame(home, site.getPress("home"));
		// An unknown key gives null rather than an error.
		assertNull(site.getPress("cart"));
	}
}
