import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.MenuBar;
import org.junit.Test;

/** Job 1: the start. */
public class StartTest {
	@Test
	public void startOpensMainWindowAndBuildsAnalysisWindows() throws Exception {
		Gui.conf("admin");
		Gui.pref();
		modem app=Gui.start();
		try {
			assertEquals("Modem Telemeter v2.00 - Overall Information",app.main_frame.getTitle());
			assertTrue(app.main_frame.isShowing());
			MenuBar mb=app.main_frame.getMenuBar();
			String[] menus={"File","Edit","Window","Command"};
			for(int i=0;i<menus.length;i++)
				assertEquals(menus[i],mb.getMenu(i).getLabel());
			assertEquals("Bitmap Analysis",app.carrier_frame.getTitle());
			assertEquals("Error Analysis",app.err_frame.getTitle());
			assertFalse(app.carrier_frame.isShowing());
			assertFalse(app.err_frame.isShowing());
			assertTrue(app.Connect.isEnabled());
			assertFalse(app.Disconnect.isEnabled());
			assertNull(app.th);
		} finally {
			Gui.close(app);
		}
	}

	@Test
	public void firstArgumentConnectsSecondReloadsBackup() throws Exception {
		Gui.standIn();
		Gui.conf("admin");
		Gui.pref();
		// start time, the 12 first amounts, then entries of a time and 18 totals
		String totals="\t1\t2\t3\t4\t5\t6\t7\t8\t9\t0\t0\t0\t1\t2\t3\t4\t5\t6";
		Gui.write("backup.his","1700000000\n1\t2\t3\t4\t5\t6\t7\t8\t9\t10\t11\t12\t\n0" + totals + "\n600" + totals.replace("\t1","\t61") + "\n");
		long from=Gui.mark();
		modem app=Gui.start("connect","reload");
		try {
			// Two entries follow the first amounts, at times 0 and 600.
			assertEquals(2,app.err_frame.edb.size());
			assertEquals(1700000000L,app.err_frame.starttime);
			assertEquals(61,((ErrorInfo) app.err_frame.edb.elementAt(1)).getItem(0,0,0));
			assertEquals("12",app.err_frame.vtext[1][1][2][0].getText());
			Gui.waitLog(from,"Success to Init Modem Environment");
		} finally {
			Gui.close(app);
		}
	}
}
