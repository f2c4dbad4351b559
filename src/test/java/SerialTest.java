import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

/** Jobs 5 and 8: the serial line, a socat pty bridged to the modem stand-in's console. */
public class SerialTest {
	@Test
	public void connectOverSerialThenStopAndStart() throws Exception {
		Gui.standIn().serial=true;
		String tty=new File("ttyModem").getAbsolutePath();
		// raw and echo=0 pass bytes unchanged with no local echo. The link path is what the
		// configuration names as the port.
		Process socat=new ProcessBuilder("socat","pty,link=" + tty + ",raw,echo=0","tcp:localhost:23").inheritIO().start();
		modem app=null;
		try {
			Gui.waitFor(() -> new File(tty).exists(),"the pty");
			Gui.conf("serial","admin",tty,"127.0.0.1");
			Gui.pref();
			long from=Gui.mark();
			app=Gui.start();
			Gui.menu(app,app.Connect);
			Gui.polled(app);
			assertEquals("6.5",app.mtext[6].getText());
			assertNotNull(app.port);
			// A serial connection uses the port alone, never a socket.
			assertNull(app.sock);
			Gui.waitLog(from,"Success to Init Modem Environment");

			Gui.menu(app,app.Suspend);	// stopped while suspended
			Gui.menu(app,app.Stop);
			assertTrue(app.sts.getText().endsWith("Monitor thread is stopped now"));
			assertNull(app.th);
			assertTrue(app.Start.isEnabled());
			Gui.menuLater(app,app.IpDisable);	// no monitor to suspend
			Gui.press(Gui.dialog("Fail to suspend"),"OK");
			Gui.menu(app,app.Start);
			assertTrue(app.th.isAlive());
			Gui.pollsOn(app);
			from=Gui.mark();
			Gui.menu(app,app.Suspend);
			assertTrue(Gui.log(from).contains("Suspend...sleep"));
		} finally {
			if(app != null)
				Gui.close(app);
			socat.destroy();
			socat.waitFor();
		}
	}

	@Test
	public void portThatCannotOpenAndStopOverTcpGiveNotices() throws Exception {
		Gui.conf("serial","admin","/dev/ttyNone","127.0.0.1");
		Gui.pref();
		modem app=Gui.start();
		try {
			Gui.menuLater(app,app.Connect);
			Gui.press(Gui.dialog("Fail to open /dev/ttyNone"),"OK");
			// Waits for the notice to close before checking that nothing started.
			Gui.waitFor(() -> Gui.showing("Fail to open /dev/ttyNone") == null,"the notice to close");
			assertNull(app.th);
			assertTrue(app.Connect.isEnabled());
		} finally {
			Gui.close(app);
		}
		// A configuration without a serial setting, so the connection is TCP and Stop is refused.
		Gui.conf("admin");
		app=Gui.start();
		try {
			Gui.menuLater(app,app.Stop);
			Gui.press(Gui.dialog("You cannot STOP with TCP connection"),"OK");
		} finally {
			Gui.close(app);
		}
	}
}
