import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the modem stand-in, the files the program reads, and a user's hands on
 * the program's menus, dialogs and files. The working directory is target/work.
 */
class Gui {
	static ModemStandIn modem_standin;

	/** The modem stand-in on port 23, one for all tests, set back to a fresh modem's state. */
	static ModemStandIn standIn() throws Exception {
		if(modem_standin == null) {
			modem_standin=new ModemStandIn();
			Thread t=new Thread(() -> {
				try { modem_standin.listen(); } catch(Exception e) { e.printStackTrace(); }
			});
			t.setDaemon(true);
			t.start();
			waitFor(() -> {
				try { new Socket(InetAddress.getLoopbackAddress(),23).close(); return true; } catch(Exception e) { return false; }
			},"the modem stand-in to listen");
		}
		ModemStandIn m=new ModemStandIn();
		modem_standin.pwd=m.pwd;
		modem_standin.version=m.version;
		modem_standin.nm_down=m.nm_down;
		modem_standin.nm_up=m.nm_up;
		modem_standin.step=m.step;
		modem_standin.serial=false;
		modem_standin.bits=m.bits;
		modem_standin.counter=m.counter;
		modem_standin.lines=0;
		modem_standin.swaps=0;
		modem_standin.up=m.up;
		modem_standin.up_at=m.up_at;
		return modem_standin;
	}

	static void write(String name,String text) throws Exception {
		FileWriter fw=new FileWriter(name);
		fw.write(text);
		fw.close();
	}

	/** modem.conf: always this machine's address, so no other is ever contacted. */
	static void conf(String method,String pwd,String port,String ipaddr) throws Exception {
		write("modem.conf","pwd\t" + pwd + "\nmethod\t" + method + "\nport\t" + port + "\nipaddr\t" + ipaddr + "\nmacaddr\t\narpcmd\t\n");
	}

	static void conf(String pwd) throws Exception {
		conf("tcpip",pwd,"","127.0.0.1");
	}

	/** modem.pref: a poll a second; more "key\tvalue" lines may follow. */
	static void pref(String... lines) throws Exception {
		String s="loop_int\t1\ndownup_int\t1\n";
		for(String l : lines)
			s+=l + "\n";
		write("modem.pref",s);
	}

	/** Starts the program as its start command does and returns it. */
	static modem start(String... args) {
		List<Frame> before=Arrays.asList(Frame.getFrames());
		modem.main(args);
		for(Frame f : Frame.getFrames())
			if(! before.contains(f) && f.getTitle().startsWith("Modem Telemeter"))
				return (modem) f.getComponent(0);
		throw new AssertionError("no main window");
	}

	/** Waits for a poll that fills every field. */
	static void polled(modem app) throws Exception {
		waitFor(() -> ! app.mtext[15].getText().equals(""),"a full poll");
	}

	/** Empties a field and waits for the next poll to fill it again. */
	static void pollsOn(modem app) throws Exception {
		app.mtext[0].setText("");
		waitFor(() -> app.mtext[0].getText().equals("0"),"polling to go on");
	}

	static void close(modem app) {
		app.disconnect_modem();
		app.carrier_frame.dispose();
		app.err_frame.dispose();
		app.main_frame.dispose();
	}

	/** A menu item of the main window or of Error Analysis. */
	static void menu(ActionListener window,MenuItem item) {
		window.actionPerformed(new ActionEvent(item,ActionEvent.ACTION_PERFORMED,item.getActionCommand()));
	}

	/** For menu items whose action waits on a dialog. */
	static Thread menuLater(ActionListener window,MenuItem item) {
		Thread t=new Thread(() -> menu(window,item));
		t.start();
		return t;
	}

	static void waitFor(BooleanSupplier cond,String what) throws Exception {
		for(long end=System.currentTimeMillis()+40000;! cond.getAsBoolean();Thread.sleep(100))
			if(System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
	}

	/** The showing dialog with this title, or null. */
	static Dialog showing(String title) {
		for(Window w : Window.getWindows())
			if(w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
				return (Dialog) w;
		return null;
	}

	/**
	 * The dialog with this title once it shows and the thread that opened it waits on it. A click
	 * that comes sooner closes it before Dialog.show has set up its wait, and the opener then
	 * waits for ever.
	 */
	static Dialog dialog(String title) throws Exception {
		waitFor(() -> showing(title) != null && ! opening(),"dialog " + title);
		return showing(title);
	}

	/** Whether a thread is in Dialog.show and not yet waiting in it. */
	static boolean opening() {
		for(StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			int n=0;
			for(StackTraceElement e : stack)
				if(e.getClassName().equals("java.awt.Dialog") && e.getMethodName().equals("show"))
					n++;
				else if(e.getClassName().equals("java.awt.WaitDispatchSupport") && e.getMethodName().equals("enter"))
					n--;
			if(n > 0)
				return true;
		}
		return false;
	}

	/** The components of this type in a window, in the order they were added. */
	static List<Component> all(Container c,Class<?> type) {
		List<Component> found=new ArrayList<>();
		for(Component k : c.getComponents()) {
			if(type.isInstance(k))
				found.add(k);
			if(k instanceof Container)
				found.addAll(all((Container) k,type));
		}
		return found;
	}

	static Component find(Container c,Class<?> type,int n) {
		return all(c,type).get(n);
	}

	/** Types into the n-th text field of a window. */
	static void type(Container c,int n,String text) {
		((TextField) find(c,TextField.class,n)).setText(text);
	}

	/**
	 * Clicks a button as the user does, on the event thread. Returns when the click is handled or
	 * waits on a dialog that it opened.
	 */
	static void press(Container c,String label) throws Exception {
		for(Component k : all(c,Button.class)) {
			Button b=(Button) k;
			if(b.getLabel().equals(label)) {
				EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,b.getActionCommand())));
				EventQueue.invokeAndWait(() -> {});
				return;
			}
		}
		fail("no button " + label);
	}

	/** Picks a file in the file dialog once it shows, and presses Enter there. */
	static void pickFile(String path) throws Exception {
		FileDialog[] d=new FileDialog[1];
		waitFor(() -> {
			for(Window w : Window.getWindows())
				if(w instanceof FileDialog && w.isShowing())
					d[0]=(FileDialog) w;
			return d[0] != null && ! opening();
		},"file dialog");
		File f=new File(path).getAbsoluteFile();
		d[0].setDirectory(f.getParent() + "/");
		d[0].setFile(f.getName());
		Thread.sleep(500);
		Robot r=new Robot();
		r.keyPress(KeyEvent.VK_ENTER);
		r.keyRelease(KeyEvent.VK_ENTER);
		waitFor(() -> ! d[0].isShowing(),"file dialog to close");
	}

	/** The length of event.log now, where a test's own lines begin. */
	static long mark() {
		return new File("event.log").length();
	}

	static String log(long from) throws Exception {
		RandomAccessFile f=new RandomAccessFile("event.log","r");
		byte[] b=new byte[(int) Math.max(0,f.length()-from)];
		f.seek(from);
		f.readFully(b);
		f.close();
		return new String(b);
	}

	/** Waits for a line holding text in event.log after from. */
	static void waitLog(long from,String text) throws Exception {
		waitFor(() -> {
			try { return log(from).contains(text); } catch(Exception e) { return false; }
		},"'" + text + "' in event.log");
	}
}
