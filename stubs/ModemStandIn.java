/*
 * Stand-in for the ADSL modem, a device that is not rebuilt here. It serves, on port 23 of this
 * machine, the console dialogue that modem.java speaks: the password prompt, the echo of each
 * command ended by CR, the reply lines ended by CRLF and the "> " prompt. Its replies are worked
 * out from its own state: the carrier table, the error counters and the line state.
 *
 * java -cp target/classes ModemStandIn [pwd=P] [ver=V] [nmdown=N] [nmup=N] [step=N] [serial]
 *   pwd     the password (default admin)
 *   ver     the version in "isfs cat info" (default 3.0.6)
 *   nmdown  downstream noise margin in dB, may be negative (default 6.5); nmup likewise (12.0)
 *   step    how much every FEC/CRC/HEC counter grows at each "bsp perf" (default 0)
 *   serial  a console already logged in, for a serial line bridged to it by socat
 */
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

class ModemStandIn {
	volatile String pwd="admin";
	volatile String version="3.0.6";
	volatile double nm_down=6.5,nm_up=12.0;
	volatile int step=0;
	volatile boolean serial=false;

	int[] bits=new int[256];		// bits per tone: upstream 6-31, downstream 32-255
	long[][][] counter=new long[2][2][3];	// [near/far][fast/interleaved][FEC/CRC/HEC]
	int lines=0,swaps=0;
	boolean up=true;
	long up_at=0;				// the line reaches SHOWTIME at this time after bsp up
	InputStream is;
	OutputStream os;

	public static void main(String[] args) throws IOException {
		ModemStandIn m=new ModemStandIn();
		for(int i=0;i<args.length;i++) {
			String key=args[i],val="";
			int pt=key.indexOf("=");
			if(pt > 0) {
				val=key.substring(pt+1);
				key=key.substring(0,pt);
			}
			if(key.equals("pwd")) m.pwd=val;
			else if(key.equals("ver")) m.version=val;
			else if(key.equals("nmdown")) m.nm_down=Double.parseDouble(val);
			else if(key.equals("nmup")) m.nm_up=Double.parseDouble(val);
			else if(key.equals("step")) m.step=Integer.parseInt(val);
			else if(key.equals("serial")) m.serial=true;
			else throw new IllegalArgumentException("unknown knob " + args[i]);
		}
		m.listen();
	}

	public ModemStandIn() {
		for(int i=6;i<32;i++)
			bits[i]=2+(i-6)/5;
		for(int i=32;i<256;i++)
			bits[i]=13-(i-32)/20;
	}

	/**
	 * Serves one connection at a time, then the next.
	 */
	public void listen() throws IOException {
		ServerSocket ss=new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(),23));
		for(;;) {
			Socket s=ss.accept();
			try {
				session(s.getInputStream(),s.getOutputStream());
			} catch(Exception e) {}
			s.close();
		}
	}

	void session(InputStream in,OutputStream out) throws Exception {
		is=in;
		os=out;
		boolean login=serial;
		if(! login)
			send("PASSWORD:");
		String cmd;
		while((cmd=readCmd()) != null) {
			if(! login) {
				login=cmd.equals(pwd);
				send(login ? "\r\n> " : "\r\nPASSWORD:");
				continue;
			}
			send(cmd + "\r\n");
			if(cmd.equals("restart")) {
				// reboot: deaf for two seconds, then the login prompt of a fresh start
				Thread.sleep(2000);
				is.skip(is.available());
				counter=new long[2][2][3];
				up=true;
				up_at=0;
				login=false;
				send("Boot: modem started\r\nPASSWORD:");
				continue;
			}
			send(reply(cmd) + "> ");
			if(cmd.equals("bsp down")) {
				up=false;
				if(events()) {
					Thread.sleep(500);
					send("Line State : IDLE\r\n");
				}
			} else if(cmd.equals("bsp up")) {
				up=true;
				up_at=System.currentTimeMillis()+3000;
				if(events()) {
					Thread.sleep(3000);
					send("Line State : SHOWTIME_L0\r\n");
				}
			}
		}
	}

	/**
	 * Versions 3.0.3 and later, and any version on a serial console, report line state changes
	 * unasked. Older ones over TCP only answer "bsp mode".
	 */
	boolean events() {
		if(serial)
			return true;
		String[] v=version.split("\\.");
		int[] since={3,0,3};
		try {
			for(int i=0;i<3;i++)
				if(Integer.parseInt(v[i]) != since[i])
					return Integer.parseInt(v[i]) > since[i];
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	String state() {
		if(! up)
			return "IDLE";
		return System.currentTimeMillis() < up_at ? "TRAINING" : "SHOWTIME_L0";
	}

	String reply(String cmd) {
		String r="";
		if(cmd.equals(""))
			return r;
		if(cmd.equals("home"))
			return "Current directory : /\r\n";
		if(cmd.equals("event unshow"))
			return "Event display off\r\n";
		if(cmd.equals("ip disable etherb"))
			return "Interface etherb disabled\r\n";
		if(cmd.equals("isfs cat info"))
			return "ADSL Modem;ATU-R;" + version + ";Annex A\r\n";
		if(cmd.equals("bsp down"))
			return "Line going down\r\n";
		if(cmd.equals("bsp up"))
			return "Line training started\r\n";
		if(cmd.equals("bsp mode"))
			return "Line Mode : G.dmt\r\nLine State : " + state() + "\r\n";
		int down=0,upst=0;
		for(int i=0;i<32;i++)
			upst+=bits[i];
		for(int i=32;i<256;i++)
			down+=bits[i];
		if(cmd.equals("bsp channel")) {
			// 4000 symbols a second: the interleaved rate in kbps is 4 times the bits per symbol
			r+="Actual Bit Rate (NEAR END FAST CHANNEL): 0\r\n";
			r+="Actual Bit Rate (FAR END FAST CHANNEL): 0\r\n";
			r+="Actual Bit Rate (NEAR END INTERLEAVED CHANNEL): " + (up ? 4*down : 0) + "\r\n";
			r+="Actual Bit Rate (FAR END INTERLEAVED CHANNEL): " + (up ? 4*upst : 0) + "\r\n";
			return r;
		}
		if(cmd.equals("bsp line")) {
			// every third table has one tone changed by a bit
			if(++lines%3 == 0) {
				int t=32+(swaps++*53)%224;
				bits[t]+=(bits[t]%2 == 0) ? 1 : -1;
			}
			r+="Downstream Capacity Occupation : " + 100*down/(15*224) + "\r\n";
			r+="Upstream Capacity Occupation : " + 100*upst/(15*26) + "\r\n";
			r+="Downstream Noise Margin : " + nm_down + "\r\n";
			r+="Upstream Noise Margin : " + nm_up + "\r\n";
			r+="Downstream Attenuation : 30.5\r\n";
			r+="Upstream Attenuation : 16.0\r\n";
			r+="Downstream Output Power : 19.8\r\n";
			r+="Upstream Output Power : 12.3\r\n";
			r+="Carrier Load (bits/tone)\r\n";
			for(int i=0;i<256;i+=4)
				r+=String.format("[%3d] - %d - %d - %d - %d\r\n",i,bits[i],bits[i+1],bits[i+2],bits[i+3]);
			return r;
		}
		if(cmd.equals("bsp perf")) {
			String[] end={"NEAR END","FAR END"};
			String[] chan={"FAST CHANNEL","INTERLEAVED CHANNEL"};
			String[] kind={"FEC","CRC","HEC"};
			for(int i=0;i<2;i++) {
				r+=end[i] + "\r\n";
				for(int j=0;j<2;j++) {
					r+=chan[j] + "\r\n";
					for(int k=0;k<3;k++) {
						counter[i][j][k]+=step;
						r+=kind[k] + " : " + counter[i][j][k] + "\r\n";
					}
				}
			}
			return r;
		}
		return "Error : unknown command " + cmd + "\r\n";
	}

	/**
	 * A command ends with CR; LF is ignored. null at the end of the stream.
	 */
	String readCmd() throws IOException {
		String cmd="";
		int c;
		while((c=is.read()) != 13) {
			if(c == -1)
				return null;
			if(c != 10)
				cmd+=(char) c;
		}
		return cmd;
	}

	void send(String s) throws IOException {
		os.write(s.getBytes());
		os.flush();
	}
}
