import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import org.junit.After;
import org.junit.Test;

/** Jobs 4, 6, 7, 11, 12 and 18-21: monitoring over TCP/IP, the modem stand-in on the other end. */
public class MonitorTest {
	/**
	 * Set by connect and shut by close; null when a test fails before starting the program.
	 */
	modem app;
	/**
	 * The log mark that waitLog and log read after; tests move it forward to look at one step
	 * only.
	 */
	long from;

	/** Starts the program with modem.conf over TCP/IP and connects through File > Connect. */
	modem connect(String pwd,String... pref) throws Exception {
		Gui.conf(pwd);
		Gui.pref(pref);
		from=Gui.mark();
		app=Gui.start();
		Gui.menu(app,app.Connect);
		return app;
	}

	/**
	 * Runs after every test, so a failed assertion still leaves no window or connection behind.
	 */
	@After
	public void close() {
		if(app != null)
			Gui.close(app);
	}

	/**
	 * Counts the .bit files in the working directory; each bsp down/up or restart is expected to
	 * add exactly one.
	 */
	static int snapshots() {
		return new File(".").list((d,n) -> n.endsWith(".bit")).length;
	}

	@Test
	public void connectFillsTheFieldsAndLogsChanges() throws Exception {
		Gui.standIn().step=1;
		connect("admin");
		Gui.polled(app);
		Gui.waitLog(from,"RX Error changed:6 -> 12");
		for(int i=0;i<16;i++)
			assertNotEquals("field " + i,"",app.mtext[i].getText());
		assertEquals("6.5",app.mtext[6].getText());
		assertEquals("12.0",app.mtext[7].getText());
		assertEquals("107",app.mtext[13].getText());
		String log=Gui.log(from);
		assertTrue(log.contains("Success to Login"));
		assertTrue(log.contains("Success to Init Modem Environment"));
		assertTrue(log.contains("Modem Version: 3.2"));
		assertTrue(app.sts.getText().contains("Running @bsp"));
		assertFalse(app.Connect.isEnabled());
	}

	@Test
	public void wrongPasswordAndNothingListeningFail() throws Exception {
		Gui.standIn();
		connect("wrong");
		Gui.waitLog(from,"Fail to Login...Exit");
		assertEquals("",app.mtext[0].getText());
		Gui.waitFor(() -> app.sock == null && app.is == null,"the connection to close");
		Gui.close(app);

		Gui.conf("tcpip","admin","","127.0.0.2");
		app=Gui.start();
		Gui.menu(app,app.Connect);
		Gui.press(Gui.dialog("Fail to connect 127.0.0.2"),"OK");
		Gui.waitFor(() -> app.sts.getText().endsWith("Fail to connect to 127.0.0.2"),"status");
	}

	@Test
	public void disconnectClosesAndConnectWorksAgain() throws Exception {
		Gui.standIn();
		connect("admin","loop_int\t0");	// polls back to back: Disconnect meets a read
		Gui.polled(app);
		Thread monitor=app.th;
		Gui.menu(app,app.Disconnect);
		// Checked as soon as the menu call returns, so Disconnect must have ended the polling
		// thread before it returns, even mid-read.
		assertFalse(monitor.isAlive());
		assertTrue(app.Connect.isEnabled());
		assertFalse(app.Disconnect.isEnabled());
		assertNull(app.sock);
		Gui.waitLog(from,"Disconnected");
		from=Gui.mark();
		Gui.menu(app,app.Connect);
		Gui.waitLog(from,"Success to Init Modem Environment");
	}

	@Test
	public void suspendThenResume() throws Exception {
		Gui.standIn();
		connect("admin");
		Gui.polled(app);
		Gui.menu(app,app.Suspend);
		assertTrue(app.sts.getText().endsWith("Monitor thread is suspended now"));
		assertTrue(app.Resume.isEnabled());
		Gui.waitLog(from,"Suspend...sleep");
		from=Gui.mark();
		// Waiting 2.5 seconds with nothing new in the log shows that no poll ran while suspended.
		Thread.sleep(2500);
		assertEquals("",Gui.log(from));
		Gui.menu(app,app.Resume);
		// Either status is accepted, because the resumed thread may already have polled and
		// rewritten it.
		assertTrue(app.sts.getText().contains("resumed") || app.sts.getText().contains("Running @"));
		Gui.waitLog(from,"Wake up and Resume");
		Gui.waitFor(() -> app.sts.getText().contains("Running @bsp"),"polling to go on");
	}

	@Test
	public void warningsFollowThePreferences() throws Exception {
		ModemStandIn m=Gui.standIn();
		m.nm_down=-1.5;
		m.step=5;	// six counters of a direction: 30 a poll, the default "too much"
		connect("admin","err_on_int\t2","err_off_int\t1");
		Gui.waitLog(from,"RX Noise Margin Warn:Negative Noise Margin@-1.5");
		assertEquals(Color.red,app.mtext[6].getBackground());
		assertEquals(Color.pink,app.mtext[7].getBackground());
		// Step 5 makes a jump of 6×5=30 a poll.
		Gui.waitLog(from,"RX Error Warn:Too Much Increase@+30");
		assertEquals(Color.yellow,app.mtext[14].getBackground());
		Gui.waitLog(from,"RX Error Warn:Continuous Increase ON@");
		// Stopping the counters is what brings the continuous-increase warning to OFF. The field
		// then goes back to pink, the colour that field 7 shows with an ordinary margin.
		m.step=0;
		Gui.waitLog(from,"RX Error Warn:Continuous Increase OFF@");
		Gui.waitFor(() -> app.mtext[14].getBackground() == Color.pink,"yellow to clear");
	}

	@Test
	public void changedCarrierTableLogsBitswap() throws Exception {
		Gui.standIn();
		connect("admin");
		Gui.waitLog(from,"Bitswap Detect:107/");
		String line=Gui.log(from).split("Bitswap Detect:")[1];
		assertTrue(line,line.matches("(?s)107/\\d+->107/\\d+\\|\\[\\d+\\] \\d+->\\d+\n.*"));
	}

	@Test
	public void commandInputTalksToTheModemAndClosingResumes() throws Exception {
		Gui.standIn();
		connect("admin");
		Gui.polled(app);
		Gui.menu(app,app.CmdInput);
		assertTrue(app.cmd_frame.isShowing());
		// Fired without waiting, since the notice that Resume shows blocks until OK is pressed.
		Gui.menuLater(app,app.Resume);
		Gui.press(Gui.dialog("You must close Command Input before Resume"),"OK");
		CmdFrame cf=app.cmd_frame;
		cf.cmd.setText("bsp channel");
		EventQueue.invokeLater(() -> cf.cmd.dispatchEvent(new ActionEvent(cf.cmd,ActionEvent.ACTION_PERFORMED,"bsp channel")));
		// 428 is 4 times the upstream total of 107.
		Gui.waitFor(() -> cf.output.getText().contains("Actual Bit Rate (FAR END INTERLEAVED CHANNEL): 428"),"the reply");
		from=Gui.mark();
		EventQueue.invokeLater(() -> cf.dispatchEvent(new WindowEvent(cf,WindowEvent.WINDOW_CLOSING)));
		Gui.waitLog(from,"Wake up and Resume");
		assertFalse(cf.isShowing());
		Gui.pollsOn(app);
	}

	/**
	 * Shared by two tests. Reset must be logged before Established, one snapshot must be added,
	 * and the carrier window must hold the previous table, down to its last row, [252].
	 */
	void bspDownUp() throws Exception {
		connect("admin");
		Gui.polled(app);
		int before=snapshots();
		Gui.menu(app,app.BspDownUp);
		String log=Gui.log(from);
		assertTrue(log.indexOf("WLK Reset") < log.indexOf("WLK Established"));
		assertEquals(before+1,snapshots());
		assertTrue(app.carrier_frame.prev.getText().contains("[252] - "));
		assertEquals("107",app.carrier_frame.prev_line[13].getText());
		Gui.waitLog(from,"Wake up and Resume");
	}

	@Test
	public void bspDownUpRetrains() throws Exception {
		Gui.standIn();
		bspDownUp();
	}

	@Test
	public void bspDownUpWithOlderVersionAsksBspMode() throws Exception {
		Gui.standIn().version="J18L00301.00/1.1.e.05/1.2.6";
		bspDownUp();
		assertEquals(110,app.ModemVer);
	}

	@Test
	public void bspDownUpWithTheLinkLostGivesNotice() throws Exception {
		ModemStandIn m=Gui.standIn();
		m.version="2.9.9";	// the program waits for IDLE, which this version does not send over TCP
		connect("admin");
		Gui.polled(app);
		Gui.menuLater(app,app.BspDownUp);
		Gui.waitFor(() -> ! m.up,"bsp down");
		m.os.close();
		Gui.press(Gui.dialog("Fail to exec bsp up"),"OK");
		Gui.waitLog(from,"Wake up and Resume");
	}

	@Test
	public void restartLogsInAgainAndGoesOn() throws Exception {
		Gui.standIn();
		connect("admin");
		Gui.polled(app);
		int before=snapshots();
		from=Gui.mark();
		Gui.menu(app,app.Restart);
		Gui.waitLog(from,"Exec restart...Reboot");
		Gui.waitLog(from,"Modem Reboot. Try to Login");
		Gui.waitLog(from,"Success to Login");
		assertEquals(before+1,snapshots());
		Gui.pollsOn(app);
	}

	@Test
	public void ipDisable() throws Exception {
		Gui.standIn();
		connect("admin");
		Gui.polled(app);
		Gui.menu(app,app.IpDisable);
		Gui.waitLog(from,"Exec ip disable");
		Gui.waitLog(from,"Wake up and Resume");
	}
}
