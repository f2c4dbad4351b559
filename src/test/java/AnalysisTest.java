/*
 * Drives the program as a user would, through the Gui helpers: modem.conf and modem.pref are
 * written, the program is started, and menus, buttons, file dialogs and synthetic mouse events act
 * on it. The tests then check fields of the main window, CarrierFrame and ErrorFrame, and files
 * written to the working directory such as saved.bit, backup.his and hist.his. Each test keeps the
 * running program in app, so the @After method closes it even when an assertion fails.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Test;

/** Jobs 9 and 13-17: snapshots, Bitmap Analysis and Error Analysis. */
public class AnalysisTest {
	/**
	 * Stays null if a test fails before starting the program; close then has nothing to dispose.
	 */
	modem app;

	@After
	public void close() {
		if(app != null)
			Gui.close(app);
	}

	/**
	 * Extra pref lines follow the one-second poll settings; for example "ana_cycle\t0" makes the
	 * analysis cycle zero. Both files are written before Gui.start so they are in place when the
	 * program starts.
	 */
	modem connect(String... pref) throws Exception {
		Gui.conf("admin");
		Gui.pref(pref);
		app=Gui.start();
		Gui.menu(app,app.Connect);
		Gui.polled(app);
		return app;
	}

	static void mouse(GraphPanel g,int id,int x,int y) throws Exception {
		// invokeAndWait returns only after the event thread has run the owner's mouse callback, so
		// the pos label can be asserted straight away.
		EventQueue.invokeAndWait(() -> g.dispatchEvent(new MouseEvent(g,id,0,0,x,y,0,false)));
	}

	@Test
	public void saveCopyAndReadSnapshot() throws Exception {
		// Resets the shared modem server on port 23 so every test begins from the same modem
		// state.
		Gui.standIn();
		connect();
		Gui.menu(app,app.Suspend);
		// Save waits on a file dialog, so it runs on its own thread while pickFile answers the
		// dialog; join gives up after 20 seconds.
		Thread t=Gui.menuLater(app,app.Save);
		Gui.pickFile("saved.bit");
		t.join(20000);
		String saved=new String(Files.readAllBytes(Paths.get("saved.bit")));
		assertTrue(saved.contains("Actual Bit Rate (FAR END INTERLEAVED CHANNEL): 428\n"));
		assertTrue(saved.contains("Downstream Noise Margin  : 6.5\n"));
		Gui.menu(app,app.Copy);
		String copied=(String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// The first line of each text is left out; everything after it must match between file and
		// clipboard.
		assertEquals(saved.substring(saved.indexOf("\n")),copied.substring(copied.indexOf("\n")));

		CarrierFrame cf=app.carrier_frame;
		Gui.menu(app,app.Analysis);
		Gui.press(cf,"CLR");
		// Waiting for an empty text area confirms CLR was handled before READ loads the file.
		Gui.waitFor(() -> cf.current.getText().equals(""),"CLR");
		Gui.press(cf,"READ");
		Gui.pickFile("saved.bit");
		// Field 13 showing "107" marks the read as finished; the other fields are checked only
		// after that.
		Gui.waitFor(() -> cf.current_line[13].getText().equals("107"),"READ");
		assertEquals("428",cf.current_line[3].getText());
		assertEquals("6.5",cf.current_line[6].getText());
		assertEquals(app.mtext[12].getText(),cf.current_line[12].getText());
		assertEquals(64,cf.current.getText().split("\n").length);
	}

	@Test
	public void bitmapGraphDrawsTonesAndFollowsTheMouse() throws Exception {
		Gui.standIn();
		connect();
		CarrierFrame cf=app.carrier_frame;
		Gui.menu(app,app.Analysis);
		assertTrue(cf.isShowing());
		Gui.press(cf,"DRAW");
		// ymax reaches 13 only once the DRAW has painted the tone table.
		Gui.waitFor(() -> cf.ymax == 13,"the graph to paint");
		Point size=cf.graph.getGraphSize();
		// tone 100 holds 10 bits: cyan at its x, 10/13 up the plot
		BufferedImage img=new BufferedImage(cf.graph.getWidth(),cf.graph.getHeight(),BufferedImage.TYPE_INT_RGB);
		// update clears the image and paints it through the owner's paintCallBack, as a real
		// repaint does.
		EventQueue.invokeAndWait(() -> cf.graph.update(img.getGraphics()));
		// A graph y is turned into a screen row as height-1-y, the same as GraphPanel.sy; with 13
		// as the top, 10 bits sit 10*size.y/13 up.
		assertEquals(Color.cyan.getRGB(),img.getRGB(100*size.x/255,cf.graph.getHeight()-1-10*size.y/13));
		assertEquals(Color.black.getRGB(),img.getRGB(100*size.x/255,cf.graph.getHeight()-1-12*size.y/13));

		// a second block that is no table, and a third, leave the first drawn
		cf.current.append("////\n[  0] - 1\n////\n");
		EventQueue.invokeAndWait(() -> cf.graph.update(img.getGraphics()));
		assertEquals(Color.cyan.getRGB(),img.getRGB(100*size.x/255,cf.graph.getHeight()-1-10*size.y/13));

		// One pixel right of tone 32's x, at the top row of the plot.
		mouse(cf.graph,MouseEvent.MOUSE_MOVED,32*size.x/255+1,cf.graph.getHeight()-size.y);
		assertEquals("[32]=138khz,13",cf.pos.getText());
		mouse(cf.graph,MouseEvent.MOUSE_EXITED,0,0);
		assertEquals("Put Cursor on Graph",cf.pos.getText());
		Gui.press(cf,"CLOSE");
		Gui.waitFor(() -> ! cf.isShowing(),"CLOSE");
	}

	/** Two readings an analysis cycle (10 min) apart, as bsp_perf gives them. */
	@Test
	public void errorAnalysisComputesFromReadingsAndDraws() throws Exception {
		// No connection is made here; the readings are fed to ErrorFrame directly.
		Gui.conf("admin");
		Gui.pref();
		app=Gui.start();
		ErrorFrame ef=app.err_frame;
		Gui.menu(app,app.ErrDetail);
		assertTrue(ef.getHeight() <= Toolkit.getDefaultToolkit().getScreenSize().height);
		ef.setTime();
		String[] fec={"10","40"};
		for(int n=0;n<2;n++) {
			// Readings land 600 and 1200 seconds after starttime, one 10-minute cycle apart.
			ef.nowtime=ef.starttime+600*(n+1);
			// Index [0][0][0] is downstream, fast channel, FEC; [0][2][0] is downstream total FEC.
			ef.setItem(0,0,0,fec[n]);
			ef.setItem(0,2,0,fec[n]);
			ef.calcAll();
		}
		// DIFF is 40-10=30, and 30 over the 600 seconds between readings gives DELTA 0.05.
		String[] want={"40","30","0.05","0.05","0.05","0.025"};	// #AMNT #DIFF DELTA PRIOR MEAN MAVG
		for(int l=0;l<6;l++)
			assertEquals(ef.vtype[l],want[l],ef.vtext[0][0][0][l].getText());
		assertEquals("30",ef.vtext[0][2][0][1].getText());
		// Upstream FEC is never set, so its difference stays 0.
		assertEquals("0",ef.vtext[1][0][0][1].getText());
		assertEquals(3,ef.edb.size());
		// backup.his holds two lines more than edb has entries; the next test checks the same
		// relation.
		assertEquals(5,Files.readAllLines(Paths.get("backup.his")).size());

		// Y:=% gives the share of time at or below the Y value
		ef.yval.setText("0.04");
		Gui.waitFor(() -> ef.gxpcnt.getState(),"Y: to be checked");
		Gui.press(ef,"DRAW");
		Gui.waitFor(() -> ef.xpcnt.getText().equals("50"),"the percentage");
		assertEquals(Color.orange,ef.xpcnt.getForeground());
		Point dim=ef.graph.getGraphSize();
		// Top-right corner of the plot, so pos names the newest entry and the topmost y value.
		mouse(ef.graph,MouseEvent.MOUSE_MOVED,dim.x,ef.graph.getHeight()-dim.y);
		assertTrue(ef.pos.getText(),ef.pos.getText().matches("#2@\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d, y=0\\.15"));	// top: MEAN x Y adjust

		// an X range whose last index is 0 holds no interval: it ends at the newest entry
		ef.xadjust.setState(true);
		ef.xto.setText("0");
		// Painting is what recomputes Xto, so the assertion follows a repaint into an off-screen
		// image.
		EventQueue.invokeAndWait(() -> ef.graph.update(new BufferedImage(ef.graph.getWidth(),ef.graph.getHeight(),BufferedImage.TYPE_INT_RGB).getGraphics()));
		assertEquals(2,ef.Xto);
	}

	@Test
	public void historyGrowsEachCycleIsSavedReadAndManipulated() throws Exception {
		// Step 1 on the modem server and an analysis cycle of 0 let the history grow while polling
		// goes on.
		Gui.standIn().step=1;
		connect("ana_cycle\t0");
		ErrorFrame ef=app.err_frame;
		Gui.waitFor(() -> ef.edb.size() >= 4,"history entries");
		// Suspending stops polling, so the entry count read next matches what the files hold.
		Gui.menu(app,app.Suspend);
		assertEquals("1",ef.vtext[0][1][2][1].getText());
		assertEquals("6",ef.vtext[1][2][0][1].getText());
		assertTrue(Double.parseDouble(ef.vtext[0][0][0][5].getText()) > 0);
		int size=ef.edb.size();
		assertEquals(size+2,Files.readAllLines(Paths.get("backup.his")).size());

		Gui.menu(app,app.ErrDetail);
		// the filled table stays within the window's top panel
		java.awt.Component top=ef.getComponent(0);
		// An empty event lets pending layout work finish before screen positions are compared.
		EventQueue.invokeAndWait(() -> {});
		java.awt.Component last=ef.vtext[1][2][0][5];
		assertTrue(last.getLocationOnScreen().y+last.getHeight() <= top.getLocationOnScreen().y+top.getHeight());
		Thread s=Gui.menuLater(ef,ef.Save);
		Gui.pickFile("hist.his");
		s.join(20000);
		assertEquals(size+2,Files.readAllLines(Paths.get("hist.his")).size());

		// Manipulate DB: N = size is refused, N = 2 deletes the two oldest, then initialize
		ErrorInfo third=(ErrorInfo) ef.edb.elementAt(2);
		String[] n={String.valueOf(size),"2"};
		for(int i=0;i<2;i++) {
			Thread t=Gui.menuLater(ef,ef.Init);
			java.awt.Dialog d=Gui.dialog("Manipulate DB Entries");
			Gui.type(d,0,n[i]);
			Gui.press(d,"OK");
			// N equal to the whole history is refused with an Input Error notice, which must be
			// dismissed before the menu thread can end.
			if(i == 0)
				Gui.press(Gui.dialog("Input Error"),"OK");
			t.join(20000);
		}
		assertEquals(size-2,ef.edb.size());
		assertSame(third,ef.edb.elementAt(0));
		Thread t=Gui.menuLater(ef,ef.Init);
		java.awt.Dialog d=Gui.dialog("Manipulate DB Entries");
		((java.awt.Checkbox) Gui.find(d,java.awt.Checkbox.class,1)).setState(true);
		Gui.press(d,"OK");
		t.join(20000);
		assertEquals(0,ef.edb.size());
		assertEquals("",ef.vtext[0][0][0][0].getText());

		Gui.menuLater(ef,ef.Read);
		Gui.pickFile("hist.his");
		// Reading hist.his brings back every entry that was saved.
		Gui.waitFor(() -> ef.edb.size() == size,"Read");
		// After the read, the upstream total FEC delta equals the value stored in the newest
		// entry.
		assertEquals(((ErrorInfo) ef.edb.elementAt(size-1)).getItem(1,2,0),ef.tdelta[1][2][0]);
		// Close only hides Error Analysis; the program keeps running.
		Gui.menu(ef,ef.Close);
		assertFalse(ef.isShowing());
	}
}
