/*
 * Holds the preference values and stores them in the tab-separated file modem.pref, resolved
 * against the working directory. The constructor starts from the field defaults and overrides each
 * one whose key appears in the file. write() replaces the file with every key, including those
 * that no dialog edits. The interval and threshold setters clamp negative input, while the other
 * setters store values as given.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

class PreferInfo {
  /**
   * A relative name, so reads and writes follow whatever the current working directory is.
   */
  String fname = "modem.pref";
  String dirname = "./";
  int loop_int = 5;
  int downup_int = 5;
  int err_much_int = 30;
  int err_on_int = 6;
  int err_off_int = 3;
  /**
   * ana_cycle, edigit, xadjust, yadjust and xrange have no widget in PreferDialog. They change
   * only through the file or their setters, and write() still saves them back.
   */
  int ana_cycle = 10;
  int edigit = 5;
  int xadjust = 5;
  int yadjust = 3;
  int xrange = 7;
  boolean negative_nm = true;
  boolean err_much = true;
  boolean err_con = true;
  boolean fec_inc = true;
  boolean crc_inc = true;
  boolean hec_inc = true;

  public PreferInfo  () {
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(this.fname));
      String buf;
      int pt;
      while ( (buf = br.readLine()) != null) {
        // Each line is a key, a tab, then a value, split at the first tab so the value may itself
        // contain tabs. Lines with no tab, or starting with one, are skipped, and so are unknown
        // keys.
        if ((pt = buf.indexOf('\t')) <= 0)
          continue;
        String kname = buf.substring(0,pt);
        String kval = buf.substring(pt + 1);
        if (kname.equals("dirname"))
          this.dirname = kval;
        else if (kname.equals("loop_int"))
          this.loop_int = Integer.parseInt(kval);
        else if (kname.equals("downup_int"))
          this.downup_int = Integer.parseInt(kval);
        else if (kname.equals("err_much_int"))
          this.err_much_int = Integer.parseInt(kval);
        else if (kname.equals("err_on_int"))
          this.err_on_int = Integer.parseInt(kval);
        else if (kname.equals("err_off_int"))
          this.err_off_int = Integer.parseInt(kval);
        else if (kname.equals("negative_nm")) {
          // Flags are stored as integers: 0 reads as false, and any other integer, such as 2 or
          // -1, reads as true.
          if ((Integer.parseInt(kval)) == 0)
            this.negative_nm = false;
          else
            this.negative_nm = true;
        }
        else if (kname.equals("err_much")) {
          if ((Integer.parseInt(kval)) == 0)
            this.err_much = false;
          else
            this.err_much = true;
        }
        else if (kname.equals("err_con")) {
          if ((Integer.parseInt(kval)) == 0)
            this.err_con = false;
          else
            this.err_con = true;
        }
        else if (kname.equals("fec_inc")) {
          if ((Integer.parseInt(kval)) == 0)
            this.fec_inc = false;
          else
            this.fec_inc = true;
        }
        else if (kname.equals("crc_inc")) {
          if ((Integer.parseInt(kval)) == 0)
            this.crc_inc = false;
          else
            this.crc_inc = true;
        }
        else if (kname.equals("hec_inc")) {
          if ((Integer.parseInt(kval)) == 0)
            this.hec_inc = false;
          else
            this.hec_inc = true;
        }
        else if (kname.equals("ana_cycle")) {
          this.ana_cycle = Integer.parseInt(kval);
        }
        else if (kname.equals("xadjust")) {
          this.xadjust = Integer.parseInt(kval);
        }  
        else if (kname.equals("yadjust")) {
          this.yadjust = Integer.parseInt(kval);
        }
        else if (kname.equals("xrange")) {
          this.xrange = Integer.parseInt(kval);
        }
        else if (kname.equals("edigit")) {
          this.edigit = Integer.parseInt(kval);
        }
      }
    }
    catch (Exception e) {
      // A missing or unreadable file, or a value that is not an integer, ends loading at that
      // point with no error reported. Keys read before it keep their new values, and the rest keep
      // their defaults.
      return;
    }
    finally {
      // Closes the reader on every path, including the early return; any failure during close is
      // ignored.
      try { if (br != null) br.close(); } catch (Exception e) {}
    }
  }

  public String getDirName () {
    return this.dirname;
  }

  public void setDirName (String dname) {
    // An empty directory falls back to "./", the same value as the default.
    if (dname.equals(""))
      dname = "./";
    this.dirname = dname;
  }

  public int getLoopInt () {
    return this.loop_int;
  }

  public int getDownupInt () {
    return this.downup_int;
  }
  
  public int getErrMuchInt () {
    return this.err_much_int;
  }

  public int getErrOnInt () {
    return this.err_on_int;
  }

  public int getErrOffInt () {
    return this.err_off_int;
  }

  public void setLoopInt (int li) {
    // A negative interval is stored as 0 (for example, -5 becomes 0); zero itself is accepted.
    if (li < 0)
      li = 0;
    this.loop_int = li;
  }

  public void setDownupInt (int di) {
    if (di < 0)
      di = 0;
    this.downup_int = di;
  }

  public void setErrMuchInt (int em) {
    // Unlike the intervals, a negative threshold becomes 1 rather than 0 (for example, -3 is
    // stored as 1), yet 0 passed in directly is kept.
    if (em < 0)
      em = 1;
    this.err_much_int = em;
  }
  
  public void setErrOnInt (int eo) {
    if (eo < 0)
      eo = 1;
    this.err_on_int = eo;
  }

  public void setErrOffInt (int ef) {
    if (ef < 0)
      ef = 1;    
    this.err_off_int = ef;
  }

  public boolean isNegativeNm () {
    return this.negative_nm;
  }

  public boolean isErrMuch () {
    return this.err_much;
  }

  public boolean isErrCon () {
    return this.err_con;
  }

  public void setNegativeNm (boolean s) {
    this.negative_nm = s;
  }

  public void setErrMuch (boolean s) {
    this.err_much = s;
  }

  public void setErrCon (boolean s) {
    this.err_con = s;
  }

  public boolean isFecInc () {
    return this.fec_inc;
  }

  public boolean isCrcInc () {
    return this.crc_inc;
  }

  public boolean isHecInc () {
    return this.hec_inc;
  }

  public int getAnaCycle () {
    return this.ana_cycle;
  }

  public int getEffDigit () {
    return this.edigit;
  }

  public void setFecInc (boolean s) {
    this.fec_inc = s;
  }

  public void setCrcInc (boolean s) {
    this.crc_inc = s;
  }

  public void setHecInc (boolean s) {
    this.hec_inc = s;
  }

  public void setAnaCycle (int s) {
    this.ana_cycle = s;
  }

  public void setEffDigit (int s) {
    this.edigit = s;
  }

  public int getXadjust () {
    return this.xadjust;
  }

  public void setXadjust (int xa) {
    this.xadjust = xa;
  }

  public int getYadjust () {
    return this.yadjust;
  }

  public void setYadjust (int ya) {
    this.yadjust = ya;
  }

  public int getXrange () {
    return this.xrange;
  } 

  public void setXrange (int xr) {
    this.xrange = xr;
  }

  /**
   * Rewrites the whole file, including keys the dialog does not edit, so those values are
   * preserved. Opening the file truncates it before any line is written. Returns false on any
   * exception or write error.
   */
  public boolean write () {
    PrintWriter pw;
    try {
      // false means overwrite rather than append, so each save leaves exactly the seventeen keys
      // written below.
      pw = new PrintWriter(new BufferedWriter(new FileWriter(this.fname,false)));
      pw.println("dirname" + '\t' + this.dirname);
      pw.println("loop_int" + '\t' + String.valueOf(this.loop_int));
      pw.println("downup_int" + '\t' + String.valueOf(this.downup_int));
      pw.println("err_much_int" + '\t' + String.valueOf(this.err_much_int));
      pw.println("err_on_int" + '\t' + String.valueOf(this.err_on_int));
      pw.println("err_off_int" + '\t' + String.valueOf(this.err_off_int));
      // Flags are written as 1 or 0, matching the constructor, which reads any non-zero value back
      // as true.
      pw.println("negative_nm" + '\t' + (this.negative_nm ? "1":"0"));
      pw.println("err_much" + '\t' + (this.err_much ? "1":"0"));
      pw.println("err_con" + '\t' + (this.err_con ? "1":"0"));
      pw.println("fec_inc" + '\t' + (this.fec_inc ? "1":"0"));
      pw.println("crc_inc" + '\t' + (this.crc_inc ? "1":"0"));
      pw.println("hec_inc" + '\t' + (this.hec_inc ? "1":"0"));
      pw.println("ana_cycle" + '\t' + String.valueOf(this.ana_cycle));
      pw.println("xadjust" + '\t' + String.valueOf(this.xadjust));
      pw.println("yadjust" + '\t' + String.valueOf(this.yadjust));
      pw.println("xrange" + '\t' + String.valueOf(this.xrange));
      pw.println("edigit" + '\t' + String.valueOf(this.edigit));
      pw.flush();
      pw.close();
    }
    catch (Exception e) {
      return false;
    }
    // PrintWriter reports I/O failures only through checkError rather than by throwing, so this is
    // where a failed write or close turns into false.
    return !pw.checkError();
  }

}
