/*
 * Opens the Settings, Preference and Error Analysis preference dialogs from their menus, fills
 * fields by position, presses the buttons, and checks the outcome by building fresh SettingInfo
 * and PreferInfo objects that read modem.conf and modem.pref again. Menu actions that wait on a
 * modal dialog run on their own threads through menuLater, and each thread is joined once the
 * dialog closes. The last test swaps in a SecurityManager that turns System.exit into an
 * exception, so the exit path can be observed without ending the test run.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import org.junit.After;
import org.junit.Test;

/** Jobs 2, 3, 10 and 16: the settings, the preferences and the way out. */
public class DialogTest {
	modem app;

	/**
	 * The whole file as one string, so content before and after a refused save can be compared
	 * exactly.
	 */
	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get(name)));
	}

	modem start() throws Exception {
		// Password admin with the default one-second preferences.
		Gui.conf("admin");
		Gui.pref();
		return app=Gui.start();
	}

	@After
	public void close() {
		if(app != null)
			Gui.close(app);
	}

	@Test
	public void settingSavesModemConfReadBackAtNextStart() throws Exception {
		start();
		// The Setting action waits inside the modal dialog, so it needs its own thread.
		Thread t=Gui.menuLater(app,app.Setting);
		Dialog d=Gui.dialog("Settings...");
		// TextFields: password, IP address, MAC address, ARP command
		Gui.type(d,0,"secret");
		Gui.type(d,1,"127.0.0.1");
		Gui.type(d,2,"00:11:22:33:44:55");
		((Checkbox) Gui.find(d,Checkbox.class,0)).setState(true);	// Serial
		Gui.press(d,"SAVE");
		t.join(20000);
		assertFalse(d.isShowing());
		// The program is closed, then a new SettingInfo reads back what SAVE wrote to modem.conf.
		Gui.close(app);
		SettingInfo si=new SettingInfo();
		assertEquals("secret",si.getPwd());
		assertTrue(si.isSerial());
		assertEquals("00:11:22:33:44:55",si.getMacaddr());

		// A second start works from the saved file: changing only the method must keep the
		// password and IP address from the first save.
		app=Gui.start();
		t=Gui.menuLater(app,app.Setting);
		d=Gui.dialog("Settings...");
		((Checkbox) Gui.find(d,Checkbox.class,1)).setState(true);	// TCP/IP
		Gui.press(d,"SAVE");
		t.join(20000);
		si=new SettingInfo();
		assertTrue(si.isTcpip());
		assertEquals("secret",si.getPwd());
		assertEquals("127.0.0.1",si.getIpaddr());
	}

	@Test
	public void settingRefusesEmptyPasswordAndEmptyAddress() throws Exception {
		start();
		// Neither refused SAVEs nor CANCEL may change this file, as the final assertion checks.
		String before=read("modem.conf");
		Thread t=Gui.menuLater(app,app.Setting);
		Dialog d=Gui.dialog("Settings...");
		Gui.type(d,0,"");
		Gui.press(d,"SAVE");
		Dialog n=Gui.dialog("Input Error");
		// Label 1 is the message, because NoticeDialog adds the title as label 0.
		assertEquals("Password is always needed when login the modem",((java.awt.Label) Gui.find(n,java.awt.Label.class,1)).getText());
		Gui.press(n,"OK");
		// A refusal leaves the dialog open for correction.
		assertTrue(d.isShowing());
		Gui.type(d,0,"admin");
		Gui.type(d,1,"");
		Gui.press(d,"SAVE");
		Gui.press(Gui.dialog("Input Error"),"OK");
		assertTrue(d.isShowing());
		Gui.press(d,"CANCEL");
		t.join(20000);
		assertFalse(d.isShowing());
		assertEquals(before,read("modem.conf"));
	}

	@Test
	public void preferenceSavesModemPrefAndRefusesNonNumber() throws Exception {
		start();
		Thread t=Gui.menuLater(app,app.Prefer);
		Dialog d=Gui.dialog("Preference...");
		// TextFields: data directory, loop, down/up, too much, continuous, reset after
		Gui.type(d,1,"x");
		Gui.press(d,"SAVE");
		Gui.press(Gui.dialog("Input Error"),"OK");
		assertTrue(d.isShowing());
		Gui.type(d,0,"data/");
		Gui.type(d,1,"7");
		Gui.type(d,3,"12");
		((Checkbox) Gui.find(d,Checkbox.class,4)).setState(false);	// CRC in TOTAL
		Gui.press(d,"SAVE");
		t.join(20000);
		assertFalse(d.isShowing());
		PreferInfo pi=new PreferInfo();
		assertEquals("data/",pi.getDirName());
		assertEquals(7,pi.getLoopInt());
		assertEquals(12,pi.getErrMuchInt());
		assertFalse(pi.isCrcInc());
		// HEC is left as it was and stays included.
		assertTrue(pi.isHecInc());
	}

	@Test
	public void errorPreferenceSavesModemPrefAndRefusesNonNumber() throws Exception {
		start();
		Gui.menu(app,app.ErrDetail);
		Thread t=Gui.menuLater(app.err_frame,app.err_frame.Prefer);
		Dialog d=Gui.dialog("Preference...");
		// TextFields: analysis cycle, effective digits, X adjust, Y adjust, X range
		Gui.type(d,1,"3.5");
		Gui.press(d,"SAVE");
		Gui.press(Gui.dialog("Input Error"),"OK");
		assertTrue(d.isShowing());
		String[] v={"15","3","2","4","9"};
		for(int i=0;i<v.length;i++)
			Gui.type(d,i,v[i]);
		Gui.press(d,"SAVE");
		t.join(20000);
		assertFalse(d.isShowing());
		PreferInfo pi=new PreferInfo();
		assertEquals(15,pi.getAnaCycle());
		assertEquals(3,pi.getEffDigit());
		assertEquals(2,pi.getXadjust());
		assertEquals(4,pi.getYadjust());
		assertEquals(9,pi.getXrange());
		// loop_int 1 from Gui.pref is still there, so saving the error preferences keeps the other
		// settings in modem.pref.
		assertEquals(1,pi.getLoopInt());
	}

	@Test
	public void closingAsksBeforeExitAndCloseExits() throws Exception {
		start();
		// Every permission is allowed except exit, which throws instead, with the status in the
		// message.
		SecurityManager sm=new SecurityManager() {
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		};
		System.setSecurityManager(sm);
		try {
			// A one-element array so the lambda can record what happened.
			String[] exited={null};
			for(String answer : new String[] {"NO","YES"}) {
				// windowClosing waits on the modal Confirm dialog, so it runs on another thread
				// while this one answers.
				Thread t=new Thread(() -> {
					try { app.windowClosing(new WindowEvent(app.main_frame,WindowEvent.WINDOW_CLOSING)); }
					catch(SecurityException e) { exited[0]=e.getMessage(); }
				});
				t.start();
				Gui.press(Gui.dialog("Confirm"),answer);
				t.join(20000);
				// NO leaves the program running, so nothing is recorded; YES exits with status 0.
				assertEquals(answer.equals("YES") ? "exit 0" : null,exited[0]);
			}
			try {
				// File > Close exits on this thread without asking, so the exception arrives here.
				Gui.menu(app,app.Close);
				fail("File > Close did not exit");
			} catch(SecurityException e) {
				assertEquals("exit 0",e.getMessage());
			}
		} finally {
			// Removed in finally so that later tests exit normally.
			System.setSecurityManager(null);
		}
	}
}
