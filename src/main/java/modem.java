/*
 * Polls a modem over either a serial port or a TCP connection to port 23 and shows its line
 * statistics in an AWT window, logging changes and warnings to a text area and a file. main builds
 * the frame and calls init, which lays out the menus and the status grid; connect_modem then
 * starts a monitor thread that runs run(). That thread logs in and initializes the modem, reads
 * its version, and then loops over the bsp channel, bsp line and bsp perf commands. Each command
 * goes out through send_cmd, and its reply is read line by line with readLine until a line ending
 * in "> " arrives. The menu handlers on the GUI thread share the same is/os streams, so any
 * handler that talks to the modem first parks the monitor thread through the
 * suspend_flg/status_flg handshake and wakes it again afterwards. modem_status_chk recognises
 * login prompts and loss of SHOWTIME in any reply, handles them, saves a snapshot file, and makes
 * the caller abandon the current reply.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

/**
 * One object plays several roles at once: the panel placed in the main frame, the Runnable
 * executed by the monitor thread, and the listener for window, menu and clipboard events.
 */
public class modem extends Applet implements Runnable,WindowListener,ActionListener,ClipboardOwner {
	static String ver="v2.00";

	// main
	Frame main_frame;
	CarrierFrame carrier_frame;
	ErrorFrame err_frame;
	CmdFrame cmd_frame;
	/**
	 * Filled by the Copy menu item with the text built by copy().
	 */
	Clipboard clipboard=getToolkit().getSystemClipboard();
	MenuItem Connect,Disconnect,Suspend,Resume,Stop,Start,Save,Close,
		 Setting,Prefer,Copy,Analysis,ErrDetail,CmdInput,
		 BspDownUp,Restart,IpDisable;
	/**
	 * One label per grid row; the row of a field is its mtext index divided by two.
	 */
	Label[] mlabel;
	/**
	 * Sixteen read-only value fields: an even index is the downstream column (logged as RX) and
	 * the odd index that follows is the upstream column (TX) of the same row. settext,
	 * eval_nm_status and eval_error_status all depend on this index%2 and index/2 pairing.
	 */
	TextField[] mtext;
	TextField sts;
	TextArea syslog;
	/**
	 * Set from the command line: autorun when any argument is given, autoreload when two or more
	 * are given.
	 */
	boolean autorun=false;
	boolean autoreload=false;

	// monitor
	boolean tcp_init=true;
	/**
	 * port is set only for serial links and sock only for TCP links, while is/os are the streams
	 * of whichever link is open. Both the monitor thread and the menu handlers read and write
	 * them.
	 */
	SerialPort port;
	Socket sock;
	InputStream is;
	OutputStream os;
	/**
	 * The monitor thread; it is null when no thread exists, for example after Stop or disconnect.
	 */
	Thread th;
	/**
	 * true while the monitor thread runs and false only while it is parked inside suspend_chk; the
	 * GUI thread polls it.
	 */
	boolean status_flg=true;
	/**
	 * A park request set by the GUI thread and honoured by the monitor thread at its next
	 * suspend_chk.
	 */
	boolean suspend_flg=false;

	// modem info
	int ModemVer;	// 110, 300 or 320 from the version table, 999=newer version
	/**
	 * Threshold for version-dependent reading: bsp down/up and modem_status_chk take the newer
	 * path when ModemVer >= NewVer. An undetected version (-1) therefore counts as older.
	 */
	int NewVer=300;

	// setting dialog
	SettingInfo si;
	PreferInfo pi;

	/**
	 * readLine matches this prompt case-insensitively, while the callers test its exact upper-case
	 * ending.
	 */
	String pwd_prompt="PASSWORD:";
	/**
	 * Appended under pi.getDirName(); the prefix is concatenated directly, so it must end with a
	 * separator.
	 */
	String syslog_file="event.log";
	/**
	 * Each of these three two-entry arrays is indexed by index%2: entry 0 tracks the near-end
	 * error total (field 14) and entry 1 the far-end total (field 15). ecount_on counts
	 * consecutive polls with a rising total, ecount_off counts the unchanged polls that follow a
	 * warning, and warn_start holds the total at which a rising run began.
	 */
	int[] ecount_on=new int[2];
	int[] ecount_off=new int[2];
	int[] warn_start=new int[2];

	public static void main(String[] args) {
		boolean autorun=false;		// default
		boolean autoreload=false;	// default

		Frame frame=new Frame("Modem Telemeter " + ver + " - Overall Information");	// app
		// init params
		if(args.length>0)
			autorun=true;
		// Only the number of arguments matters here; the values themselves are never read.
		if(args.length>1)
			autoreload=true;
		// create instance
		modem app=new modem(frame,autorun,autoreload);
		// modem defines no start method, so the inherited Applet start runs after init.
		app.init();
		app.start();
	}
	/**
	 * Only stores the frame and the flags; all components are created later in init.
	 */
	public modem(Frame frame,boolean autorun,boolean autoreload) {
		main_frame=frame;
		main_frame.addWindowListener(this);
		this.autorun=autorun;
		this.autoreload=autoreload;
	}
	public void init() {
		// get screen size
		Toolkit t=Toolkit.getDefaultToolkit();
		// load infos
		si=new SettingInfo();
		pi=new PreferInfo();
		// set menu 
		set_menu();
		// create main frame
		create_main_frame();
		// The panel is added before pack so that the frame is sized from the grid built just
		// above.
		main_frame.add("Center",this);
		main_frame.pack();
		// create carrier,error frame
		carrier_frame=new CarrierFrame(main_frame,"Bitmap Analysis",pi);
		// Both analysis frames are created before any reload or autorun, because the monitor
		// thread writes into them from its first poll.
		err_frame=new ErrorFrame(main_frame,"Error Analysis",pi);
		// reload last error stat
		if(autoreload)
			err_frame.reload();
		// show main frame
		main_frame.setVisible(true);
		// get main frame location
		Point frm=main_frame.getLocationOnScreen();
		// set other frame location
		carrier_frame.setLocation(t.getScreenSize().width-carrier_frame.getSize().width,t.getScreenSize().height-carrier_frame.getSize().height);
		// The error frame is placed at the right screen edge, level with the main frame's top,
		// while the carrier frame goes to the bottom-right corner. getLocationOnScreen needs the
		// frame to be showing, which is why setVisible is called first.
		err_frame.setLocation(t.getScreenSize().width-err_frame.getSize().width,frm.y);
		// autorun
		if(autorun)
			connect_modem();
	}
	/**
	 * Every item uses its label as its action command, which actionPerformed compares against; a
	 * label change must therefore stay unique across all items.
	 */
	public void set_menu() {
		MenuBar mbar=new MenuBar();
		main_frame.setMenuBar(mbar);

		Menu mfile=new Menu("File");
		Menu medit=new Menu("Edit");
		Menu mwindow=new Menu("Window");
		Menu mcmd=new Menu("Command");
		mbar.add(mfile);
		mbar.add(medit);
		mbar.add(mwindow);
		mbar.add(mcmd);

		Connect=new MenuItem("Connect");
		mfile.add(Connect);
		Disconnect=new MenuItem("Disconnect");
		mfile.add(Disconnect);
		Suspend=new MenuItem("Suspend");
		mfile.add(Suspend);
		Resume=new MenuItem("Resume");
		mfile.add(Resume);
		Stop=new MenuItem("Stop");
		mfile.add(Stop);
		Start=new MenuItem("Start");
		mfile.add(Start);
		Save=new MenuItem("Save");
		mfile.add(Save);
		Close=new MenuItem("Close");
		mfile.add(Close);
		Setting=new MenuItem("Setting");
		medit.add(Setting);
		Prefer=new MenuItem("Preference");
		medit.add(Prefer);
		Copy=new MenuItem("Copy");
		medit.add(Copy);
		Analysis=new MenuItem("Bitmap Analysis");
		mwindow.add(Analysis);
		ErrDetail=new MenuItem("Error Analysis");
		mwindow.add(ErrDetail);
		CmdInput=new MenuItem("Command Input");
		mwindow.add(CmdInput);
		BspDownUp=new MenuItem("bsp down/up");
		mcmd.add(BspDownUp);
		Restart=new MenuItem("restart");
		mcmd.add(Restart);
		IpDisable=new MenuItem("ip disable etherb");
		mcmd.add(IpDisable);

		Connect.addActionListener(this);
		Disconnect.addActionListener(this);
		Suspend.addActionListener(this);
		Resume.addActionListener(this);
		Stop.addActionListener(this);
		Start.addActionListener(this);
		Save.addActionListener(this);
		Close.addActionListener(this);
		Setting.addActionListener(this);
		Prefer.addActionListener(this);
		Copy.addActionListener(this);
		Analysis.addActionListener(this);
		ErrDetail.addActionListener(this);
		CmdInput.addActionListener(this);
		BspDownUp.addActionListener(this);
		Restart.addActionListener(this);
		IpDisable.addActionListener(this);

	// Until a link exists only Connect is offered; each state change below re-sets all six File
	// items together.
	Connect.setEnabled(true);
	Disconnect.setEnabled(false);
	Suspend.setEnabled(false);
	Resume.setEnabled(false);
	Stop.setEnabled(false);
	Start.setEnabled(false);
	}
	public void create_main_frame() {
		setLayout(new BorderLayout());
		setBackground(Color.pink);
		setForeground(Color.black);
		// Center panel
		Panel cpanel=new Panel();
		// Nine rows of three cells: a header row, then the eight statistic rows each holding a
		// label, a downstream field and an upstream field.
		cpanel.setLayout(new GridLayout(9,3));
		// label
		mlabel=new Label[8];
		for (int i=0;i<8;i++)
			mlabel[i]=new Label();
		mlabel[0].setText("Fast Channel");
		mlabel[1].setText("Interleaved Channel");
		mlabel[2].setText("Capacity Occupation");
		mlabel[3].setText("Noise Margin");
		mlabel[4].setText("Attenuation");
		mlabel[5].setText("Output Power");
		mlabel[6].setText("Carrier Load");
		mlabel[7].setText("Error");
		// text
		mtext=new TextField[16];
		// The fields are read-only and take the panel's pink and black colours; the later colour
		// tests compare against Color.pink by reference.
		for(int i=0;i<16;i++) {
			mtext[i]=new TextField();
			mtext[i].setEditable(false);
			mtext[i].setBackground(getBackground());
			mtext[i].setForeground(getForeground());
		}
		cpanel.add(new Label("Current Status"),0);
		cpanel.add(new Label("Downstream"),1);
		cpanel.add(new Label("Upstream"),2);
		// Cells 0 to 2 are the header, so row i occupies cells 3i+3 to 3i+5. For example, the
		// Error row (i=7) holds fields 14 and 15.
		int k=3;
		for(int i=0;i<8;i++) {
			cpanel.add(mlabel[i],k);
			k++;
			cpanel.add(mtext[2*i],k);
			k++;
			cpanel.add(mtext[2*i+1],k);
			k++;
		}
		// Bottom panel
		Panel lpanel=new Panel();
		lpanel.setLayout(new BorderLayout());
		// The on-screen event log; set_syslog clears it once its text passes 3200 characters.
		lpanel.add("Center",syslog=new TextArea(3,20));
		syslog.setEditable(false);
		syslog.setBackground(getBackground());
		syslog.setForeground(getForeground());
		Panel spanel=new Panel();
		spanel.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
		spanel.add(new Label("Status"));
		spanel.add(sts=new TextField(40));
		sts.setEditable(false);
		sts.setBackground(getBackground());
		sts.setForeground(getForeground());
		lpanel.add("South",spanel);

		add("Center",cpanel);
		add("South",lpanel);
	}
	/**
	 * Each handler that exchanges text with the modem first parks the monitor thread with
	 * suspend_child and returns without acting if that fails. It then resumes the thread, so the
	 * two threads never read the same reply.
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd=ae.getActionCommand();

		if(cmd.equals(Connect.getActionCommand()) ) {
			// Connect
			connect_modem();
		} else if(cmd.equals(Disconnect.getActionCommand()) ) {
			// Disconnect
			disconnect_modem();
		} else if(cmd.equals(Suspend.getActionCommand()) ) {
			// Suspend
			suspend_child();
		} else if(cmd.equals(Resume.getActionCommand()) ) {
			// Resume
			if(cmd_frame != null && cmd_frame.isShowing()) {
				// The command window is expected to be closed before the monitor thread takes the
				// stream back.
				new NoticeDialog(main_frame,"You must close Command Input before Resume","",true);
				return;
			}
			resume_child();
		} else if(cmd.equals(Stop.getActionCommand()) ) {
			// Stop
			if(si.isTcpip()) {
				// Stop is refused for TCP; the user is told to disconnect and connect again
				// instead.
				new NoticeDialog(main_frame,"You cannot STOP with TCP connection","Discconect the connection and then connect again",true);
				return;
			}
			// Stop is only for serial links. A new thread started with Start reuses the open port.
			// A thread stopped while suspended never sets status_flg back, so it is set here.
			th.stop();th=null;status_flg=true;
			Connect.setEnabled(false);
			Disconnect.setEnabled(true);
			Suspend.setEnabled(false);
			Resume.setEnabled(false);
			Stop.setEnabled(false);
			Start.setEnabled(true);
			set_status("Monitor thread is stopped now");
		} else if(cmd.equals(Start.getActionCommand()) ) {
			// Start
			if(cmd_frame != null && cmd_frame.isShowing()) {
				new NoticeDialog(main_frame,"You must close Command Input before Start","",true);
				return;
			}
			start_child();
		} else if(cmd.equals(Save.getActionCommand()) ) {
			// Save
			save();
		} else if(cmd.equals(Close.getActionCommand()) ) {
			// Close
			System.exit(0);
		} else if(cmd.equals(Setting.getActionCommand()) ) {
			// Setting
			new SettingDialog(main_frame,"Settings...",si);
		} else if(cmd.equals(Prefer.getActionCommand()) ) {
			// Preference
			new PreferDialog(main_frame,"Preference...",pi);
		} else if(cmd.equals(Copy.getActionCommand()) ) {
			// Copy
			String all=copy();
			StringSelection ss=new StringSelection(all);
			// This object is the owner, so lostOwnership is called when another program replaces
			// the contents.
			clipboard.setContents(ss,this);
		} else if(cmd.equals(Analysis.getActionCommand()) ) {
			// Carrier Frame
			carrier_frame.show();
		} else if(cmd.equals(ErrDetail.getActionCommand()) ) {
			// Error Frame
			try {
				err_frame.show();
			} catch(Exception ee) {
				System.out.println("error show:" + ee);
			}
		} else if(cmd.equals(CmdInput.getActionCommand()) ) {
			// Command Input Frame
			if(cmd_frame != null && cmd_frame.isShowing()) {
				new NoticeDialog(main_frame,"You have already opened Command Input","Before open new, close the old one",true);
				return;
			}
			// When a monitor thread exists it is parked before the command window opens; if
			// parking fails the window is not opened.
			if(th != null)
				if(! suspend_child())
					return;
			cmd_frame=new CmdFrame(this,"Command Input");
			cmd_frame.setLocation(50,50);
			cmd_frame.show();
		} else if(cmd.equals(BspDownUp.getActionCommand()) ) {
			// bsp down
			if(! suspend_child())
				return;
			// bsp down is sent and its reply drained to the prompt; when that fails a dialog is
			// shown and the thread is simply resumed.
			if(exec_cmd("bsp down") ) {
				// bsp up
				if(si.isSerial() || ModemVer >= NewVer) {
					String str;
					for(;;) {
						if( (str=readLine(is)) == null || str.indexOf("IDLE") > -1)
							break;
					}
				}
				try {
					// The wait between down and up is taken from preferences in seconds; for
					// example, a setting of 5 sleeps 5000 ms.
					Thread.currentThread().sleep(pi.getDownupInt()*1000);
				} catch (Exception e) {}
				if(send_cmd("bsp up") ) {
					// The fixed text contains both NOT and SHOWTIME, so modem_status_chk takes its
					// reset branch. It saves a snapshot and keeps reading until the line is back
					// in SHOWTIME_L0, and only then is the monitor thread resumed.
					modem_status_chk("Modem is NOT in SHOWTIME yet");
				} else {
					new NoticeDialog(main_frame,"Fail to exec bsp up","Line maybe down. Try restart command",true);
				}
			}
			resume_child();
		} else if(cmd.equals(Restart.getActionCommand()) ) {
			// restart
			if(! suspend_child())
				return;
			// For restart, send_cmd returns right after writing and reads no reply.
			if(send_cmd("restart") )
				set_syslog("Exec restart...Reboot");
			resume_child();
		} else if(cmd.equals(IpDisable.getActionCommand()) ) {
			// ip disable 
			if(! suspend_child())
				return;
			// The menu label itself, "ip disable etherb", is the command that gets sent.
			if(exec_cmd(cmd) )
				set_syslog("Exec ip disable");
			else
				set_syslog("Fail to exec ip disable");
			resume_child();
		}
	}
	/**
	 * A serial port is opened here on the GUI thread, while a TCP socket is opened by the monitor
	 * thread in run. suspend_flg is cleared so the new thread does not park at its first check.
	 */
	public void connect_modem() {
		if(cmd_frame != null && cmd_frame.isShowing()) {
			new NoticeDialog(main_frame,"You must close Command Input before Connect","",true);
			return;
		}
		if(si.isSerial() && ! open_serialport() )
			return;
		suspend_flg=false;
		th=new Thread(this);
		th.start();
		Connect.setEnabled(false);
		Disconnect.setEnabled(true);
		Suspend.setEnabled(true);
		Resume.setEnabled(false);
		Stop.setEnabled(true);
		Start.setEnabled(false);
		set_status("Connect to the modem");
		set_syslog("Connect to the modem");
	}
	public void disconnect_modem() {
		try {
			Connect.setEnabled(true);
			Disconnect.setEnabled(false);
			Suspend.setEnabled(false);
			Resume.setEnabled(false);
			Stop.setEnabled(false);
			Start.setEnabled(false);
			set_status("Disconnected");
			set_syslog("Disconnected");

			// The thread is stopped, and its end awaited, before its streams are closed: a stop
			// still pending in a socket read is lost when the socket closes under it. The fields
			// are nulled so connect and restart start from scratch. The monitor thread itself
			// (a failed login) closes them first and then ends.
			Thread t=th;
			// The wait of up to 11 seconds is longer than the 10-second socket read timeout set in
			// open_tcpip.
			if(t != null && t.isAlive() && t != Thread.currentThread()) { t.stop(); t.join(11000); }
			if(is != null) is.close();
			if(os != null) os.close();
			if(port != null) port.close();
			if(sock != null) sock.close();
			is=null;os=null;port=null;sock=null;th=null;status_flg=true;
			if(t == Thread.currentThread()) t.stop();
		} catch(Exception e) {
			// Any exception, whether from closing a stream or waiting for the thread, is only
			// reported; fields not yet nulled keep their values.
			new NoticeDialog(main_frame,"Fail to disconnect, shutdown this program and restart again ",e.toString(),true);
		}
	}
	public void windowOpened(WindowEvent e) {
	}
	public void windowClosing(WindowEvent e) {
		// The program exits only when the user confirms; otherwise the window stays open.
		ConfirmDialog cd=new ConfirmDialog(main_frame,"Do you really want to exit?");
		if(cd.get_status() )
			System.exit(0);
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowActivated(WindowEvent e) {
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void lostOwnership(Clipboard clip,Transferable cont) {
	}
	/**
	 * Asks the monitor thread to park itself at its next suspend_chk, so it never stops in the
	 * middle of a modem reply. The flag is polled every second, and the user is asked whether to
	 * keep waiting every 10 seconds. On success the monitor thread has set status_flg false and
	 * the stream is free for this thread. With no monitor thread it fails at once.
	 */
	public boolean suspend_child() {
		int cnt=0;
		String msg="";
		set_status("Try to suspend");
		suspend_flg=true;
		// The loop ends when the monitor thread parks (status_flg false), when no thread exists,
		// or when the user declines to keep waiting.
		while(status_flg && th != null) {
			try {
				Thread.currentThread().sleep(1000);
			} catch(Exception e) {
				break;
			}
			msg=msg + ".";
			set_status(msg);
			cnt++;
			if(cnt == 10) {
				// The monitor thread is held while the question is on screen and released after it
				// is answered.
				th.suspend();
				ConfirmDialog cd=new ConfirmDialog(main_frame,"Cannot suspend within 10 seconds. Continue?");
				th.resume();
				if(! cd.get_status() )
					break;
				else
					cnt=0;msg="";
			}
		}
		// Success is judged only by status_flg, so a missing thread counts as a failure.
		if(status_flg==false) {
			set_status("Monitor thread is suspended now");
			Connect.setEnabled(false);
			Disconnect.setEnabled(true);
			Suspend.setEnabled(false);
			Resume.setEnabled(true);
			Stop.setEnabled(true);
			Start.setEnabled(false);
			return true;
		} else {
			// The request is withdrawn so that a thread which never parked does not park later on
			// its own.
			suspend_flg=false;
			new NoticeDialog(main_frame,"Fail to suspend","Try to STOP or shutdown program",true);
			return false;
		}
	}
	public boolean resume_child() {
		int cnt=0;
		String msg="";
		// The request is cleared before waking the thread; otherwise its next suspend_chk would
		// park it again.
		suspend_flg=false;
		while(status_flg == false) {
			// A resume that comes before the monitor thread has suspended itself is lost, so it is
			// sent again each second until the thread is awake.
			th.resume();
			try {
				Thread.currentThread().sleep(1000);
			} catch(Exception e) {
				break;
			}
			msg=msg + ".";
			set_status(msg);
			cnt++;
			if(cnt == 10) {
				ConfirmDialog cd=new ConfirmDialog(main_frame,"Cannot resume within 10 seconds. Continue?");
				if(! cd.get_status() ) {
					break;
				} else {
					cnt=0;msg="";
				}
			}
		}
		// If the thread was already running, status_flg is true and this succeeds without any
		// wait.
		if(status_flg == true) {
			set_status("Monitor thread is resumed");
			Connect.setEnabled(false);
			Disconnect.setEnabled(true);
			Suspend.setEnabled(true);
			Resume.setEnabled(false);
			Stop.setEnabled(true);
			Start.setEnabled(false);
			return true;
		} else {
			suspend_flg=false;
			new NoticeDialog(main_frame,"Fail to resume","Try to START or shutdown program",true);
			return false;
		}
	}
	/**
	 * The new thread reuses the serial port left open by Stop; for TCP, run opens a fresh socket
	 * itself.
	 */
	public void start_child() {
		set_status("Monitor thread is starting now");
		suspend_flg=false;
		th=new Thread(this);
		th.start();
		Connect.setEnabled(false);
		Disconnect.setEnabled(true);
		Suspend.setEnabled(true);
		Resume.setEnabled(false);
		Stop.setEnabled(true);
		Start.setEnabled(false);
	}
	/**
	 * Sends a command and discards its reply up to the next prompt. A null read also ends this
	 * drain, so the result reflects only whether send_cmd succeeded.
	 */
	public boolean exec_cmd(String cmd) {
		if(! send_cmd(cmd) ) {
			new NoticeDialog(main_frame,"Fail to exec " + cmd,"Try again or shutdown program",true);
			return false;
		}
		String str;
		for(;;) {
			if( (str=readLine(is)) == null || str.endsWith("> ") ) {
				break;
			}
		}
		return true;
	}
	public boolean open_serialport() {
		try {
			// Waits up to 2000 ms for the port owner, then uses 9600 baud, 8 data bits, 1 stop bit
			// and parity 0, which javax.comm defines as none.
			port=(SerialPort) CommPortIdentifier.getPortIdentifier(si.getPort()).open("modem monitor",2000);
			port.setSerialPortParams(9600,8,1,0);

			is=port.getInputStream();
			os=port.getOutputStream();
			return true;
		} catch(Exception e) {
			new NoticeDialog(main_frame,"Fail to open " + si.getPort(),e.toString(),true);
			return false;
		}
	}
	/**
	 * Keeps trying until the link is up and logged in. Before the first success (tcp_init true), a
	 * failure is reported and ends the attempt. After that, for example when the link drops later,
	 * it retries every 10 seconds without end.
	 */
	public boolean open_tcpip() {
		for(;;) {
			try {
				// Streams from an earlier connection are closed before each attempt; errors while
				// closing them are ignored.
				if(sock != null) sock.close();
				if(is != null) is.close();
				if(os != null) os.close();
			} catch (Exception e) {}
			try {
				set_status("Try to connect " + si.getIpaddr());
				sock=new Socket(si.getIpaddr(),23);
				// With the 10-second read timeout, a quiet link makes readLine return an empty
				// line instead of blocking forever.
				sock.setSoTimeout(10000);
				is=sock.getInputStream();
				os=sock.getOutputStream();
				// The first line the modem sends is read and discarded before the password is
				// sent.
				readLine(is);
				// When login fails, send_pwd has already called disconnect_modem, which closes the
				// streams and ends this thread.
				if(send_pwd() == false)
					return false;
				tcp_init=false;
				return true;
			} catch (Exception e) {
				if(tcp_init) {
					// 1st connection
					new NoticeDialog(main_frame,"Fail to connect " + si.getIpaddr(),e.toString(),true);	
					set_status("Fail to connect to " + si.getIpaddr());
					return false;
				} else {
					// eth disconnect, retry after sleep
					try { Thread.currentThread().sleep(10000); } catch (Exception ee) {}
				}
			}
		}
	}
	/**
	 * The outer loop rebuilds the session whenever a poll fails: TCP reconnects, and both link
	 * types re-run the modem setup and version check. If any of those steps fails, the thread
	 * ends. The inner loop repeats the three polls and offers a park point after each one.
	 */
	public void run() {
		for(;;) {
			if(si.isTcpip() && ! open_tcpip() )
				break;
			set_status("Running @init_modem");
			if(! init_modem())
				break;
			if(! get_version())
				break;
			for(;;) {
				set_status("Running @bsp channel");
				if(! bsp_channel())
					break;
				suspend_chk();
				set_status("Running @bsp line");
				if(! bsp_line())
					break;
				suspend_chk();
				set_status("Running @bsp perf");
				if(! bsp_perf())
					break;
				suspend_chk();
			}
			set_syslog("Connection reset");
			set_status("Connection reset");
			// A snapshot is written to a timestamped file on each reset, before the session is
			// rebuilt.
			save_current_status();
		}
	}
	/**
	 * Waits about pi.getLoopInt() seconds between polls and checks for a park request every
	 * second. For example, a setting of 5 gives up to five checks with a one-second sleep after
	 * each. A setting of 0 checks once without sleeping, and a negative setting checks once and
	 * sleeps one second.
	 */
	public void suspend_chk() {
		// suspend
		int cnt=pi.getLoopInt();
		if(cnt <= 0)
			cnt=1;
		for(int i=0;i<cnt;i++) {
			if(suspend_flg == true) {
				set_syslog("Suspend...sleep");
				// The flag is set before the thread suspends itself because the GUI thread watches
				// it to learn that the stream is free.
				status_flg=false;
				Thread.currentThread().suspend();
				// Once woken, the rest of the wait is skipped and polling resumes at once.
				status_flg=true;
				set_syslog("Wake up and Resume");
				break;
			}
			if(pi.getLoopInt() == 0)
				break;		// cont'd until SuspendReq
			try {
				Thread.currentThread().sleep(1000);
			} catch(Exception e) {}
		}
	}
	/**
	 * Fills fields 0 to 3: near-end values go to the downstream column and far-end values to the
	 * upstream column of the Fast and Interleaved rows. Any other line is passed to
	 * modem_status_chk.
	 */
	public boolean bsp_channel() {
		try {
			if(send_cmd("bsp channel") == false)
				return false;
			String str;
			for(;;) {
				if((str=readLine(is)) == null)
					return false;
				if(str.indexOf("NEAR END FAST CHANNEL") >= 0)
					settext(0,str);
				else if(str.indexOf("FAR END FAST CHANNEL") >= 0)
					settext(1,str);
				else if(str.indexOf("NEAR END INTERLEAVED CHANNEL") >= 0)
					settext(2,str);
				else if(str.indexOf("FAR END INTERLEAVED CHANNEL") >= 0)
					settext(3,str);
				else if(str.endsWith("> "))
					break;
				else {
					if(modem_status_chk(str) == false)
						return true;		// showtime reset
				}
			}
			return true;
		} catch(Exception e) {
			// Any exception, including one from a UI update, counts as a failed poll and makes run
			// rebuild the session.
			return false;
		}
	}
	/**
	 * Fills fields 4 to 11 and, from the carrier load table, fields 12 and 13. A state change seen
	 * by modem_status_chk ends the reply early but still counts as success. Only a lost stream or
	 * an exception returns false.
	 */
	public boolean bsp_line() {
		try {
			if(send_cmd("bsp line") == false)
				return false;
			String str;
			for(;;) {
				if((str=readLine(is)) == null)
					return false;
				if(str.startsWith("Downstream Capacity Occupation"))
					settext(4,str);
				else if(str.startsWith("Upstream Capacity Occupation"))
					settext(5,str);
				else if(str.startsWith("Downstream Noise Margin")) {
					// The margin is checked before the field is rewritten; the check itself uses
					// only the new line.
					eval_nm_status(6,str);
					settext(6,str);
				} else if(str.startsWith("Upstream Noise Margin")) {
					eval_nm_status(7,str);
					settext(7,str);
				} else if(str.startsWith("Downstream Attenuation"))
					settext(8,str);
				else if(str.startsWith("Upstream Attenuation"))
					settext(9,str);
				else if(str.startsWith("Downstream Output Power"))
					settext(10,str);
				else if(str.startsWith("Upstream Output Power"))
					settext(11,str);
				else if(str.startsWith("Carrier Load")) {
						// The table lines following the Carrier Load header are collected into tmp
						// up to the prompt. A state change stops collection and skips all
						// evaluation.
						String tmp="";
						boolean crit=true;
						for(;;) {
							if((str=readLine(is)) == null || str.endsWith("> "))
								break;
							if((crit=modem_status_chk(str)) == false)
								break;
							tmp=tmp + str + "\n";
						}
						int[] status_arr;
						// getarray accepts only a complete table of 256 values, so partial or
						// changing output is dropped without updating any field.
						if(crit && (status_arr=getarray(tmp)) != null) {
							// add the amount of 0-31 B_tones
							int j=0;
							for(int i=0;i<32;i++)
								j+=status_arr[i];
							// Field 13, in the upstream column, gets the sum over tones 0 to 31,
							// and field 12 gets the sum over tones 32 to 255.
							settext(13,String.valueOf(j));
							// add the amount of 32-255 B_tones
							j=0;
							for(int i=32;i<256;i++)
								j+=status_arr[i];
							settext(12,String.valueOf(j));
							// diff
							String pre_str=carrier_frame.gettext();
							// The carrier frame is updated only when the table text changed. A
							// bitswap entry is logged only if a previous table existed, so the
							// very first table just fills the frame.
							if(pre_str != null && ! pre_str.equals(tmp)) {
								carrier_frame.settext(tmp);
								if(! pre_str.equals("")) {
									int[] pre_arr=getarray(pre_str);
									if(pre_arr.length == status_arr.length)
										log_bitswap(pre_arr,status_arr);
								}
							}
							// The table reply ends with its prompt, which has already been read,
							// so the loop stops here.
							break;
						} else
							break;
				}
				else if(modem_status_chk(str) == false)
					break;
			}
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	/**
	 * Logs a summary of the form "low/high->low/high", where low sums tones 0 to 31 and high sums
	 * tones 32 to 255, followed by each changed tone. For example, sums of 10 and 800 before and
	 * 12 and 798 after give "10/800->12/798", with detail such as "[5] 2->3". Both arrays need at
	 * least 256 entries.
	 */
	public void log_bitswap(int[] pre_arr,int[] status_arr) {
		String detail="";
		int ds_s_before=0, ds_n_before=0, ds_s_after=0, ds_n_after=0;
		// calc small bit
		for(int i=0;i<32;i++)
			ds_s_before+=pre_arr[i];
		// calc nomal bit
		for(int i=32;i<256;i++)
			ds_n_before+=pre_arr[i];
		// calc small bit
		for(int i=0;i<32;i++)
			ds_s_after+=status_arr[i];
		// calc nomal bit
		for(int i=32;i<256;i++)
			ds_n_after+=status_arr[i];
		String summary=String.valueOf(ds_s_before) + "/" + String.valueOf(ds_n_before) + "->" + String.valueOf(ds_s_after) + "/" + String.valueOf(ds_n_after);
		// detail
		for(int i=0;i<pre_arr.length;i++) {
			if(pre_arr[i] != status_arr[i]) {
				detail+=(detail.equals("") ? "" : ",") + "[" + String.valueOf(i) + "] " + String.valueOf(pre_arr[i]) + "->" + String.valueOf(status_arr[i]);
			}
		}
		set_syslog("Bitswap Detect:" + summary + "|" + detail);
	}
	public boolean bsp_perf() {
		boolean crit;
		int crit_ne_err=0,crit_fe_err=0;
		boolean near_end=true;
		boolean fast_chan=true;
		String str;

		try {
			if(send_cmd("bsp perf") == false)
				return false;
			// clear error stat by time
			err_frame.setTime();
			// check for error
			crit=true;
			for(;;) {
				if( (str=readLine(is)) == null)
					return false;
				// Header lines set the near_end and fast_chan context for the count lines that
				// follow them. Each line is checked against only one branch.
				if(str.indexOf("NEAR END") >= 0)
					near_end=true;
				else if(str.indexOf("FAR END") >= 0)
					near_end=false;
				else if(str.indexOf("FAST CHANNEL") >= 0)
					fast_chan=true;
				else if(str.indexOf("INTERLEAVED CHANNEL") >= 0)
					fast_chan=false;
				else if(str.indexOf("FEC") >= 0 || str.indexOf("CRC") >= 0 || str.indexOf("HEC") >= 0) {
					// A count line is sorted by its first matching keyword (FEC, then CRC, then
					// HEC). The setItem arguments are the end (0 near, 1 far), the channel (0
					// fast, 1 interleaved) and the kind (0 FEC, 1 CRC, 2 HEC).
					if(str.indexOf("FEC") >= 0) {
						// set Error frame
						if(near_end && fast_chan)
							err_frame.setItem(0,0,0,decompose(str));
						else if(near_end && ! fast_chan)
							err_frame.setItem(0,1,0,decompose(str));
						else if(! near_end && fast_chan)
							err_frame.setItem(1,0,0,decompose(str));
						else if(! near_end && ! fast_chan)
							err_frame.setItem(1,1,0,decompose(str));
						// fec error
						if(pi.isFecInc() ) {
							// Only the error kinds enabled in preferences are added to the
							// near-end or far-end total. A count that is not a number throws, and
							// the poll then fails.
							if(near_end)
								crit_ne_err+=Integer.parseInt(decompose(str));
							else 
								crit_fe_err+=Integer.parseInt(decompose(str));
						}
					} else if(str.indexOf("CRC") >= 0) {
						// set Error frame
						if(near_end && fast_chan)
							err_frame.setItem(0,0,1,decompose(str));
						else if(near_end && ! fast_chan)
							err_frame.setItem(0,1,1,decompose(str));
						else if(! near_end && fast_chan)
							err_frame.setItem(1,0,1,decompose(str));
						else if(! near_end && ! fast_chan)
							err_frame.setItem(1,1,1,decompose(str));
						// crc error
						if(pi.isCrcInc() ) {
							if(near_end)
								crit_ne_err+=Integer.parseInt(decompose(str));
							else
								crit_fe_err+=Integer.parseInt(decompose(str));
						}
					} else if(str.indexOf("HEC") >= 0) { 
						// set Error frame
						if(near_end && fast_chan)
							err_frame.setItem(0,0,2,decompose(str));
						else if(near_end && ! fast_chan)
							err_frame.setItem(0,1,2,decompose(str));
						else if(! near_end && fast_chan)
							err_frame.setItem(1,0,2,decompose(str));
						else if(! near_end && ! fast_chan)
							err_frame.setItem(1,1,2,decompose(str));
						// hec error
						if(pi.isHecInc() ) {
							if(near_end)
								crit_ne_err+=Integer.parseInt(decompose(str));
							else
								crit_fe_err+=Integer.parseInt(decompose(str));
						}
					}
				} else if(str.endsWith("> "))
					break;
				else { // modem is unknown state
					if((crit=modem_status_chk(str)) == false)
						break;
				}
			}
			// When a state change interrupted the reply, the totals are incomplete, so they are
			// not evaluated.
			if(! crit)
				return true;
			// evaluate error status
			eval_error_status(14,crit_ne_err);
			settext(14,String.valueOf(crit_ne_err));
			// Channel slot 2 with kind 0 holds the total for each end.
			err_frame.setItem(0,2,0,String.valueOf(crit_ne_err));	// total
			eval_error_status(15,crit_fe_err);
			settext(15,String.valueOf(crit_fe_err));
			err_frame.setItem(1,2,0,String.valueOf(crit_fe_err));	// total
			// calc err stat
			try {
				err_frame.calcAll();
			} catch (Exception ee) {
				System.out.println("calcAll:" + ee);
			}
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	/**
	 * For field 6 or 7, the text after the colon starting with '-' turns the field red and brings
	 * the window forward, provided negative margins are enabled. Otherwise a red field returns to
	 * pink.
	 */
	public void eval_nm_status(int index,String str) {
		String[] flg_arr={"RX","TX"};			// rx=down tx=up
		str=decompose(str);
		// eval minus noise margin
		if( (str.startsWith("-")) && pi.isNegativeNm() ) {
			main_frame.toFront();
			// Field 6 is logged as RX and field 7 as TX, both under the Noise Margin label (row
			// 3).
			set_syslog(flg_arr[index%2] + " " + mlabel[index/2].getText() + " Warn:Negative Noise Margin@" + str);
			mtext[index].setBackground(Color.red);
		} else if(mtext[index].getBackground() == Color.red) 
			mtext[index].setBackground(Color.pink);
	}
	/**
	 * Compares a new error total with the number the field shows from the previous poll. A jump of
	 * at least getErrMuchInt() turns the field yellow. getErrOnInt() consecutive rises log an ON
	 * warning and turn a pink field red. After that, getErrOffInt() consecutive unchanged polls
	 * log an OFF warning and turn the field pink. A falling total changes nothing.
	 */
	public void eval_error_status(int index,int total) {
		String[] flg_arr={"RX","TX"};			// rx=down tx=up

		int count_max=pi.getErrOnInt();
		int count_min=pi.getErrOffInt();
		int much_err=pi.getErrMuchInt();

		// check flag
		if(! pi.isErrCon() && mtext[index].getBackground() == Color.red)
			mtext[index].setBackground(Color.pink);
		if(! pi.isErrMuch() && mtext[index].getBackground() == Color.yellow)
			mtext[index].setBackground(Color.pink);
		// eval
		int i=0;
		try {
			i=Integer.parseInt(mtext[index].getText() );
		} catch (Exception e) {
			// On the first poll the field is still empty, so there is no previous total to compare
			// with.
			return;
		}
		if(i < total) {	// new>old
			if((total-i) >= much_err && pi.isErrMuch() ) {
				main_frame.toFront();
				set_syslog(flg_arr[index%2] + " " + mlabel[index/2].getText() + " Warn:Too Much Increase@+" + String.valueOf(total-i));
				mtext[index].setBackground(Color.yellow);
			} else if( mtext[index].getBackground() == Color.yellow)
				mtext[index].setBackground(Color.pink);
			// The total from before the first rise is remembered, so the OFF message can report
			// the whole increase of the run.
			if(ecount_on[index%2] == 0)
				warn_start[index%2]=i;
			ecount_on[index%2]++;
			if(ecount_on[index%2] >= count_max && pi.isErrCon() ) {
				// The ON message is logged only on the exact rise that reaches the threshold;
				// later rises just keep the field red. For example, with a threshold of 3, totals
				// of 10, 12, 15 and 18 log "ON@10" when 18 arrives.
				if(ecount_on[index%2] == count_max) {
					main_frame.toFront();
					set_syslog(flg_arr[index%2] + " " + mlabel[index/2].getText() + " Warn:Continuous Increase ON@" + String.valueOf(warn_start[index%2]));
				}
				if(mtext[index].getBackground() == Color.pink)	// yellow is kept
					mtext[index].setBackground(Color.red);
			}
			ecount_off[index%2]=0;
		} else if(i == total) {
			if(mtext[index].getBackground() == Color.yellow)
				mtext[index].setBackground(Color.pink);
			if(ecount_on[index%2] >= count_max && pi.isErrCon()) {
				ecount_off[index%2]++;
				// turn to OFF street
				if(ecount_off[index%2] < count_min)
					return;
				set_syslog(flg_arr[index%2] + " " + mlabel[index/2].getText() + " Warn:Continuous Increase OFF@" + String.valueOf(total) +
						"[+" + String.valueOf(total-warn_start[index%2]) + "/" + String.valueOf(ecount_on[index%2]) + "]");
				mtext[index].setBackground(Color.pink);
			}
			// An unchanged total before any warning restarts the rise count, so only unbroken runs
			// of rises count.
			ecount_on[index%2]=0;
		}
	}
	/**
	 * Stores the text after the colon and logs the change, except the first fill of an empty
	 * field. The value is mirrored into the carrier frame when that frame knows the row's label,
	 * at slot label index*2 plus the column.
	 */
	public void settext(int index,String str) {
		String old_val=mtext[index].getText(); 
		String[] flg_arr={"RX","TX"};			// rx=down tx=up

		String new_val=decompose(str);
		mtext[index].setText(new_val);
		if(old_val != null && ! old_val.equals("") && ! old_val.equals(new_val) )
			set_syslog(flg_arr[index%2] + " " + mlabel[index/2].getText() + " changed:" + old_val + " -> " + new_val);
		// set by index in carrier_frame
		int car_index=carrier_frame.getIndex(mlabel[index/2].getText() );
		if(car_index >= 0)
			carrier_frame.setItem(car_index*2+index%2,new_val);
	}
	/**
	 * Synchronized because both the monitor thread and the GUI thread log. The file is opened in
	 * append mode and closed for each message, and a write failure only prints to the console.
	 */
	public synchronized void set_syslog(String msg) {
		msg=datetime() + " " + msg + "\n";
		// set output
		if(syslog.getText().length() > 3200) syslog.setText("");
		syslog.append(msg);
		// logging
		try {
			FileOutputStream fos=new FileOutputStream(pi.getDirName() + syslog_file,true);
			fos.write(msg.getBytes());
			fos.close();
		} catch(Exception e) {
			System.out.println("Fail to write syslog:" + e);
		}
	}
	public synchronized void set_status(String msg) {
		sts.setText(datetime() + " " + msg);
	}
	/**
	 * Builds "year/month/day hour:minute:second" with two-digit, zero-padded fields other than the
	 * year; the month is shifted by one because Calendar counts months from 0.
	 */
	public static String datetime() {
		Calendar date=Calendar.getInstance();
		String year=String.valueOf(date.get(Calendar.YEAR));
		String month=String.valueOf(date.get(Calendar.MONTH)+1);
		String day=String.valueOf(date.get(Calendar.DAY_OF_MONTH));
		String hour=String.valueOf(date.get(Calendar.HOUR_OF_DAY));
		String min=String.valueOf(date.get(Calendar.MINUTE));
		String sec=String.valueOf(date.get(Calendar.SECOND));
		if(month.length() == 1) month="0" + month;
		if(day.length() == 1) day="0" + day;
		if(hour.length() == 1) hour="0" + hour;
		if(min.length() == 1) min="0" + min;
		if(sec.length() == 1) sec="0" + sec;
		return(year + "/" + month + "/" + day + " " + hour + ":" + min + ":" + sec);
	}
	/**
	 * Returns the text after the first colon, trimmed, or the whole trimmed line if it has no
	 * colon. For example, "Downstream Noise Margin : 12.0 dB" gives "12.0 dB".
	 */
	public String decompose(String str) {
		int i;
		if((i=str.indexOf(":") ) < 0)
			return(str.trim());
		else
			return(str.substring(i+1).trim());
	}
	public int[] getarray(String str_arg) {
		int[] status_arr=new int[256];
		StringTokenizer st=new StringTokenizer(str_arg,"\n");
		// The table must be exactly 64 lines of four values each, filling all 256 tones in order;
		// any other shape returns null.
		if(st.countTokens() != 64) {
			set_syslog("Broken data found, token!=64");
			return null;
		}
		int i=0;
		while(st.hasMoreTokens() ) {
			String ltok=st.nextToken();
			// StringTokenizer treats "--" as a set of delimiter characters, so this splits on
			// every single '-'. Each line must give exactly five fields: the first is skipped and
			// the other four are tone values.
			StringTokenizer stl=new StringTokenizer(ltok,"--");
			if(stl.countTokens() != 5) {
				set_syslog("Broken data found, token!=5:" + ltok);
				return null;
			}
			stl.nextToken();
			while(stl.hasMoreTokens() ) {
				String wtok=stl.nextToken().trim();
				int idx;
				// A bracketed suffix after a value is cut off, so "3[x]" parses as 3. A '[' in
				// first position is not cut, and that value then fails to parse.
				if((idx=wtok.indexOf("[") ) > 0) wtok=wtok.substring(0,idx);
				wtok=wtok.trim();
				try {
					status_arr[i]=Integer.parseInt(wtok);
					i++;
				} catch (Exception ee) {
					set_syslog("Broken data found, not int:" + wtok);
					return null;	// data may be changing
				}
			}
		}
		return(status_arr);
	}
	/**
	 * Writes the command with a carriage return and succeeds once a reply line starts with the
	 * command's echo. An empty command only needs a prompt: on a password prompt it logs in and
	 * sends again, and on "> " it succeeds. For any other command, lines without the echo are
	 * drained up to a prompt or a state change, and then the command is sent again.
	 */
	public boolean send_cmd(String pre_cmd) {
		String cmd=pre_cmd + "\r";
		String str;
		try {
			for(;;) {
				os.write(cmd.getBytes());
				os.flush();
				// restart
				if(pre_cmd.equals("restart") )
					return true;
				// A read timeout yields an empty line, which never matches an echo, so a slow
				// modem leads to a drain and another send.
				if( (str=readLine(is)) == null)
					return false;
				if(! pre_cmd.equals("") && str.startsWith(pre_cmd))
					return true;
				// init command
				if(pre_cmd.equals("") ) {
					for(;;) {
						if(str.endsWith("> ") || str.endsWith(pwd_prompt) )
							break;
						if( (str=readLine(is)) == null) break;
					}
					if(str == null)
						return false;
					if(str.endsWith(pwd_prompt)) {
						modem_status_chk(str);
					} else 
						return true;
					continue;
				}
				for(;;) {
					if( (str.endsWith("> ")) || (modem_status_chk(str) == false) )
						break;
					if( (str=readLine(is)) == null)
						break;
				}
				if(str == null)
					return false;
				// no echo of the command yet, send it again
			}
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Returns false after handling a line that reports a change in modem state, telling the caller
	 * to abandon the current reply; returns true for any ordinary line. The branches are tested in
	 * order, so a line containing SHOWTIME_L0 takes the second branch even if it also contains
	 * NOT.
	 */
	public boolean modem_status_chk(String str) {
		// modem reset
		if(str.endsWith(pwd_prompt) ) {
			// A password prompt means the modem has rebooted: it logs in again, saves a snapshot
			// and restarts the error warnings.
			send_pwd();
			save_current_status();
			for(int i=0;i<2;i++) {
				ecount_on[i]=0;
				ecount_off[i]=0;
			}
			return false;
		}
		if(str.indexOf("SHOWTIME_L0") >= 0) {
			// An empty command brings the dialogue back to a prompt.
			send_cmd("");
			return false;
		}
		if(str.indexOf("NOT") >= 0 && str.indexOf("SHOWTIME") >= 0 ) {
			set_syslog("WLK Reset");
			save_current_status();
			// read stream for older modem versions over tcp
			if(si.isTcpip() && ModemVer < NewVer) {
				for(;;) {
					if((str=readLine(is)) == null)
						return false;
					if(str.equals("") || str.endsWith("> ") ) {
						break;
					}
				}
				// read stream until established
				boolean showtime=false;
				while(showtime==false) {
					try { Thread.currentThread().sleep(2000); } catch (Exception e) {}
					if(send_cmd("bsp mode") == false)
						return false;
					readLine(is);
					if((str=readLine(is)) == null)
						return false;
					if(str.indexOf("SHOWTIME_L0") >= 0)
						showtime=true;
					// ignore last line
					str=readLine(is);
				}
			} else {
				// read stream until established
				for(;;) {
					if((str=readLine(is)) == null)
						return false;
					if(str.indexOf("SHOWTIME_L0") >= 0)
						break;
				}
			}
			set_syslog("WLK Established");
			for(int i=0;i<2;i++) {
				ecount_on[i]=0;
				ecount_off[i]=0;
			}
			return false;
		}
		return true;
	}
	/**
	 * The snapshot is written before the carrier frame copies its current table into its previous
	 * one.
	 */
	public void save_current_status() {
		save_file(pi.getDirName() + createFileName());
		carrier_frame.copy_to_prev();
	}
	/**
	 * Builds "yearmonthday_hourminutesecond.bit" with the same zero padding as datetime. Two
	 * snapshots taken in the same second share a name, and the later one overwrites the earlier.
	 */
	public String createFileName() {
		Calendar date=Calendar.getInstance();
		String year=String.valueOf(date.get(Calendar.YEAR));
		String month=String.valueOf(date.get(Calendar.MONTH)+1);
		String day=String.valueOf(date.get(Calendar.DAY_OF_MONTH));
		String hour=String.valueOf(date.get(Calendar.HOUR_OF_DAY));
		String min=String.valueOf(date.get(Calendar.MINUTE));
		String sec=String.valueOf(date.get(Calendar.SECOND));
		if(month.length() == 1) month="0" + month;
		if(day.length() == 1) day="0" + day;
		if(hour.length() == 1) hour="0" + hour;
		if(min.length() == 1) min="0" + min;
		if(sec.length() == 1) sec="0" + sec;
		return(year+month+day+"_"+hour+min+sec+".bit");
	}
	/**
	 * Sends the password once and reads until a "> " prompt (success), another password prompt or
	 * the end of the stream. Empty timeout lines are skipped, so the wait continues. Any failure
	 * logs and calls disconnect_modem, which ends the monitor thread when that thread is the
	 * caller.
	 */
	public boolean send_pwd() {
		String pwd=si.getPwd();
		String pwd_cmd=pwd + "\r";
		String str="";
		boolean notyet=true;
		set_syslog("Modem Reboot. Try to Login");
		while(notyet==true) {
			try {
				os.write(pwd_cmd.getBytes());
				os.flush();
				for(;;) {
					str=readLine(is);
					if(str == null) {
						notyet=false;
						break;
					}
					if(str.endsWith(pwd_prompt)) {
						break;
					}
					if(str.endsWith("> ")) {
						set_syslog("Success to Login");
						return true;
					}
				}
				notyet=false;
			} catch(Exception e) {
				notyet=false;
				break;
			}
		}
		set_syslog("Fail to Login...Exit");
		disconnect_modem();
		return false;
	}
	/**
	 * Sends home and then event unshow, draining each reply to its prompt. The second command is
	 * sent only if the first was echoed. The end of the stream counts as failure, and on failure
	 * both streams are closed, which ends run.
	 */
	public boolean init_modem() {
		boolean crit=false;
		String str="";

		set_syslog("Start to Init Modem Environment");
		// home
		if( (crit=send_cmd("home")) == true ) {
			while((str=readLine(is)) != null) {
				if(str.endsWith("> ")) 
					break;
			}
		}
		// eventcfg
		if(crit == true && (crit=send_cmd("event unshow")) == true) {
			while((str=readLine(is)) != null) {
				if(str.endsWith("> ")) 
					break;
			}
		}
		if(str == null) crit=false;
		if(! crit) { 
			set_syslog("Fail to Init Modem Environment");
			try {
				is.close();
				os.close();
			} catch(Exception e) {}
		}
		else
			set_syslog("Success to Init Modem Environment");
		return(crit);
	}
	/**
	 * The reply lines are joined without separators and passed to getVersionNum. An unknown
	 * version only produces a warning, and monitoring continues with ModemVer at -1. The log
	 * divides by 100, so 320 prints as 3.2.
	 */
	public boolean get_version() {
		// get modem version
		String verstr="";
		if(send_cmd("isfs cat info") == false)
			return false;
		String str;
		for(;;) {
			if((str=readLine(is)) == null || str.endsWith("> "))
				break;
			verstr+=str;
		}
		if((ModemVer=getVersionNum(verstr)) < 0) {
			set_syslog("Modem Version: UNDETECTED!!");
			new NoticeDialog(main_frame,"Fail to get Modem Version","You may have problems with bsp down/up etc",true);
		} else
			set_syslog("Modem Version: " + ModemVer/100.0);
		return true;
	}
	// 110, 300 or 320 from the table, 999=newer version, -1=undetected
	int getVersionNum(String verinfo) {
		String[] ver_arr={
			"J18L00301.00/1.1.e.05/1.2.6=110",
			"J18L00308.00/1.1.e.05/1.2.6=110",
			"3.0.3=300",
			"3.0.5=300",
			"3.0.6=320"
		};
		// StringTokenizer skips empty tokens, so a leading space keeps an empty first field
		// counted as a field.
		if(verinfo.length() > 0 && verinfo.charAt(0) == ';')
			verinfo=" "+verinfo;
		StringTokenizer st=new StringTokenizer(verinfo,";");
		if(st.countTokens() < 3)
			return -1;
		st.nextToken();
		st.nextToken();
		String verstr=st.nextToken();
		verstr=verstr.trim();
		for(int i=0;i<ver_arr.length;i++) {
			st=new StringTokenizer(ver_arr[i],"=");
			if(st.nextToken().equals(verstr))
				return Integer.parseInt(st.nextToken());
		}
		return 999;
	}
	/**
	 * Reads one byte at a time into a 4096-byte buffer and returns at '\n' without it, or early at
	 * a "> " prompt or a password prompt. A full buffer or a read timeout returns an empty line.
	 * The end of the stream and other errors return null.
	 */
	public String readLine(InputStream str) {		// separate in \n
		byte[] buf=new byte[4096];
		try {
			for(int i=0;i<buf.length;i++) {
				int c;
				if((c=str.read()) == -1)
					return null;
				byte b=(byte) c;
				if(b == '\n') {
					return( new String(buf,0,i) );
				}
				// Control characters except tab become spaces. So do bytes of 128 and above,
				// because they turn negative as signed bytes. A '\r' before '\n' therefore leaves
				// a trailing space.
				if(b < ' ' && b != '\t') b=' ';
				buf[i]=b;
				// if line ends with "> ", it is the evidence that a response has ended. 
				if( i > 0 &&  buf[i-1] == '>' && buf[i] == ' ') {
					return( new String(buf,0,i+1) );
				}
				// detect PASSWORD:
				if(i >= 8 && buf[i] == ':') {
					String prompt=new String(buf,0,i+1);
					if(prompt.toUpperCase().endsWith(pwd_prompt))
						return(prompt);
				}
			}
			return("");
		// read timeout
		} catch(InterruptedIOException e) {
			return("");			// filler
		} catch(Exception e) {
			return(null);		// error
		}
	}
	/**
	 * Rebuilds the text of the channel and line replies from the current field values plus the
	 * carrier table; both the clipboard copy and the snapshot files use it.
	 */
	public String copy() {
		String status_str="";
		// time
		status_str+="/****   " + datetime() +"   ****/\n";
		// channel
		status_str+="> bsp channel\n";
		status_str+="Actual Bit Rate (NEAR END FAST CHANNEL): " + mtext[0].getText() + "\n";
		status_str+="Actual Bit Rate (FAR END FAST CHANNEL): " + mtext[1].getText() + "\n";
		status_str+="Actual Bit Rate (NEAR END INTERLEAVED CHANNEL): " + mtext[2].getText() + "\n";
		status_str+="Actual Bit Rate (FAR END INTERLEAVED CHANNEL): " + mtext[3].getText() + "\n";
		status_str+="\n";
		// line
		status_str+="> bsp line\n";
		status_str+="Downstream Capacity Occupation : " + mtext[4].getText() + "\n";
		status_str+="Downstream Noise Margin  : " + mtext[6].getText() + "\n";
		status_str+="Downstream Attenuation   : " + mtext[8].getText() + "\n";
		status_str+="Downstream Output Power  : " + mtext[10].getText() + "\n";
		status_str+="Upstream Capacity Occupation : " + mtext[5].getText() + "\n";
		status_str+="Upstream Noise Margin  : " + mtext[7].getText() + "\n";
		status_str+="Upstream Attenuation   : " + mtext[9].getText() + "\n";
		status_str+="Upstream Output Power  : " + mtext[11].getText() + "\n";
		status_str+="Carrier Load (bits/tone)\n";
		// carrier load
		status_str+=carrier_frame.gettext() + "\n";
		return status_str;
	}
	public void save() {
		FileDialog fd=new FileDialog(main_frame);
		fd.setDirectory(pi.getDirName());
		fd.setFile(createFileName());
		fd.setMode(FileDialog.SAVE);
		fd.show();
		String file=fd.getFile();
		// getFile returns null when the dialog is cancelled.
		if(file == null)
			return;		// cancel
		save_file(fd.getDirectory() + file);
	}
	public void save_file(String pathname) {
		try {
			// With append false, an existing file of the same name is replaced.
			FileOutputStream fos=new FileOutputStream(pathname,false);
			fos.write(copy().getBytes());
			fos.close();
		} catch (Exception e) {
			new NoticeDialog(main_frame,"Fail to save file",e.toString(),true);
		}
	}
	/**
	 * Returns 0 on a read timeout and -1 on any other failure, so a quiet link can be told apart
	 * from a broken one.
	 */
	public int read(byte[] b) {
		try {
			return(is.read(b));
		} catch(InterruptedIOException e) {
			return 0;
		} catch(Exception e) {
			return -1;
		}
	}
	public boolean write(byte[] b) {
		try {
			os.write(b);
			return true;
		} catch(Exception e) {
			return false;	// error
		}
	}
	/**
	 * Starts a new monitor thread when none exists, for example after Stop; otherwise it wakes the
	 * parked one.
	 */
	public void restart() {
		if(th==null)
			start_child();
		else
			resume_child();
	}
}
