/*
 * Holds the connection settings and stores them as tab-separated key/value lines in modem.conf in
 * the working directory. The constructor overrides the defaults from the file, and write()
 * replaces the file. The loader and the setters both keep the serial and tcpip flags opposite to
 * each other.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

class SettingInfo {
  String fname = "modem.conf";
  String pwd = "";
  boolean serial = false;
  boolean tcpip = true;      
  String port = "";
  String ipaddr = "";
  String macaddr = "";
  String arpcmd = "";

  public SettingInfo () {
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(fname));
      String buf;
      int pt;
      while ( (buf = br.readLine()) != null) {
        // Uses the same line format as the preferences file: each line is split at its first tab,
        // and lines without a tab, lines starting with one, and unknown keys are skipped.
        if ((pt = buf.indexOf('\t')) <= 0)
          continue;
        String kname = buf.substring(0,pt);
        String kval = buf.substring(pt + 1);
        if (kname.equals("pwd"))
          this.pwd = kval;
        else if (kname.equals("method") && kval.equals("serial")) {
          this.serial = true;
          this.tcpip = false;
        }
        else if (kname.equals("method") && kval.equals("tcpip")) {
          this.serial = false;
          this.tcpip = true;
        }
        else if (kname.equals("port"))
          this.port = kval;
        else if (kname.equals("ipaddr"))
          this.ipaddr = kval;
        else if (kname.equals("macaddr"))
          this.macaddr = kval;
        else if (kname.equals("arpcmd"))
          this.arpcmd = kval;
      }
    }
    catch (Exception e) {
      // Any exception, most often a missing file, replaces the address and password with fixed
      // fallbacks, even if earlier lines had already set them. The other fields keep whatever was
      // read.
      this.ipaddr = "172.16.255.254";
      this.pwd = "PASSWORD_PLACEHOLDER";
      return;
    }   
    finally {
      try { if (br != null) br.close(); } catch (Exception e) {}
    }
  }

  public String getPwd () {
    return this.pwd;
  }

  public boolean isSerial () {
    return this.serial;
  }

  public String getPort () {
    return this.port;
  }

  public boolean isTcpip () {
    return this.tcpip;
  }

  public String getIpaddr () {
    return this.ipaddr;
  }
  
  public String getMacaddr () {
    return this.macaddr;
  }

  public String getArpcmd () {
    return this.arpcmd;
  }

  public void setPwd (String pswd) {
    this.pwd = pswd;
  }

  public void setSerial (boolean s) {
    this.serial = s;
    if (s) this.tcpip = false;
    else this.tcpip = true;
   }

  public void setPort (String p) {
    this.port = p;
  }

  public void setTcpip (boolean s) {
    this.tcpip = s;
    if (s) this.serial = false;
    else this.serial = true;
  }

  public void setIpaddr (String ip) {
    this.ipaddr = ip;
  }

  public void setMacaddr (String ma) {
    this.macaddr = ma;
  }

  public void setArpcmd (String ac) {
    this.arpcmd = ac;
  }

  public boolean write () {
    PrintWriter pw;
    try {
      pw = new PrintWriter(new BufferedWriter(new FileWriter(fname,false)));

      pw.println("pwd" + '\t' + this.pwd);
      // Only the method is written, not the two flags: serial writes serial and anything else
      // writes tcpip, and the constructor reads this back into the same pair of flags.
      if (this.serial){
        pw.println("method" + '\t' + "serial");
      }
      else {
        pw.println("method" + '\t' + "tcpip");
      }
      pw.println("port" + '\t' + this.port);
      pw.println("ipaddr" + '\t' + this.ipaddr);
      pw.println("macaddr" + '\t' + this.macaddr);
      pw.println("arpcmd" + '\t' + this.arpcmd);
  
      pw.flush();
      pw.close();
    }
    catch (Exception e) {
      return false;
    }
    // PrintWriter does not throw on write errors, so checkError is what turns one into false.
    return !pw.checkError();
  }
}
