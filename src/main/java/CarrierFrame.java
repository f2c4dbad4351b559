/*
 * Shows line parameters and bits-per-tone plots for a current and a previous data set side by
 * side. READ opens a .bit file, and read_file passes each line to setScr. setScr puts keyword
 * lines into one of 14 fields and collects lines holding "[" into that set's TextArea, with "////"
 * between two blocks. getarray turns a block into 256 per-tone values, and paintCallBack plots up
 * to two blocks per set. mouseMovedCallBack reports the tone and value under the cursor using the
 * ymax left by the last paint, while getIndex, setItem and copy_to_prev fill the current fields
 * and copy them to the previous set.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

class CarrierFrame extends Frame implements WindowListener,ActionListener { 

  TextArea current, prev;
  Button draw, close, current_clr, prev_clr, prev_read, current_read;
  GraphPanel graph;
  Checkbox current_box, prev_box;
  /**
   * Each set has fourteen read-only fields. Field 2*r is the downstream value and 2*r+1 the
   * upstream value for label row r, so fields 12 and 13 are the Carrier Load totals.
   */
  TextField[] current_line, prev_line;
  TextField pos;
  Label[] clabel, plabel;
  /**
   * Index 0 colours the first plot block of a set and index 1 the second.
   */
  Color[] current_color = {Color.cyan, Color.blue};
  Color[] prev_color = {Color.red, Color.orange};
  /**
   * This is the largest bit count found by the last paintCallBack; mouseMovedCallBack scales the
   * cursor height with it.
   */
  int ymax;
  PreferInfo pi;

  public CarrierFrame(Frame f, String s, PreferInfo p)
  {
    super(s); 
    pi = p;
    addWindowListener(this);

    setLayout(new BorderLayout());
    setBackground(Color.pink);
    setForeground(Color.black);
    Panel pan1 = new Panel();
    pan1.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    pan1.add(draw = new Button("DRAW")); 
    pan1.add(new Label(" "));
    pan1.add(close = new Button("CLOSE")); 
    pan1.add(new Label(" "));
    pan1.add(new Label("Position")); 
    pan1.add(pos = new TextField(15));
    pos.setEditable(false);
    pos.setBackground(getBackground());
    pos.setForeground(getForeground());

    Panel pan2 = new Panel();
    pan2.setLayout(new GridLayout(2, 1));
    graph = new GraphPanel(this);
    Panel pan3 = new Panel();
    pan2.add(graph, 0);
    pan2.add(pan3, 1);
    pan3.setLayout(new GridLayout(1,2));

    Panel pan3_1 = new Panel();
    Panel pan3_2 = new Panel();
    pan3.add(pan3_1, 0);
    pan3.add(pan3_2, 1);
    pan3_1.setLayout(new BorderLayout());
    pan3_2.setLayout(new BorderLayout());
    Panel pan4_1 = new Panel();
    Panel pan4_2 = new Panel();
    // Each grid has eight rows of three cells: a header row, then for each label row its label,
    // downstream field and upstream field. ii steps through the cells in that order.
    pan4_1.setLayout(new GridLayout(8, 3));
    pan4_2.setLayout(new GridLayout(8, 3));
    current_line = new TextField[14];
    prev_line = new TextField[14];
    for ( int i = 0; i < 14; i++ ) {
      current_line[i] = new TextField();
      current_line[i].setEditable(false);
      current_line[i].setBackground(getBackground());
      current_line[i].setForeground(getForeground());
      prev_line[i] = new TextField();
      prev_line[i].setEditable(false);
      prev_line[i].setBackground(getBackground());
      prev_line[i].setForeground(getForeground());
    }
    clabel = new Label[7];
    plabel = new Label[7];
    for ( int i = 0; i < 7; i++ ) {
      clabel[i] = new Label();
      plabel[i] = new Label();
    }
    clabel[0].setText("Fast Channel");
    plabel[0].setText("Fast Channel");
    clabel[1].setText("Interleaved Channel");
    plabel[1].setText("Interleaved Channel");
    clabel[2].setText("Capacity Occupation");
    plabel[2].setText("Capacity Occupation");
    clabel[3].setText("Noise Margin");
    plabel[3].setText("Noise Margin");
    clabel[4].setText("Attenuation");
    plabel[4].setText("Attenuation");
    clabel[5].setText("Output Power");
    plabel[5].setText("Output Power");
    clabel[6].setText("Carrier Load");
    plabel[6].setText("Carrier Load");

    pan4_1.add(new Label("Current"), 0);
    pan4_1.add(new Label("Downstream"), 1);
    pan4_1.add(new Label("Upstream"), 2);
    pan4_2.add(new Label("Previous"), 0);
    pan4_2.add(new Label("Downstream"), 1);
    pan4_2.add(new Label("Upstream"), 2);

    int ii = 3;
    for ( int i = 0; i < 7; i++ ) {
      pan4_1.add(clabel[i], ii);
      pan4_2.add(plabel[i], ii);

      ii++;
      pan4_1.add(current_line[2*i], ii);
      pan4_2.add(prev_line[2*i], ii);

      ii++;
      pan4_1.add(current_line[2*i+1], ii);
      pan4_2.add(prev_line[2*i+1], ii);
      ii++;
    }

    pan3_1.add("Center", pan4_1);
    pan3_2.add("Center", pan4_2);
    pan3_1.add("South", current = new TextArea(4, 45));
    current.setEditable(false);
    pan3_2.add("South", prev = new TextArea(4, 45));
    prev.setEditable(false);

    current.setForeground(current_color[1]);
    prev.setForeground(prev_color[0]);

    Panel pan5 = new Panel();
    pan5.setLayout(new GridLayout(1,2));

    Panel pan6_1 = new Panel();
    Panel pan6_2 = new Panel();
    pan5.add(pan6_1, 0);
    pan5.add(pan6_2, 1);
    pan6_1.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    pan6_2.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

    pan6_1.add(current_box = new Checkbox("Current", true));
    pan6_1.add(current_clr = new Button("CLR"));
    pan6_1.add(new Label(" "));
    pan6_1.add(current_read = new Button("READ"));
    pan6_1.add(new Label(" "));
    pan6_2.add(prev_box = new Checkbox("Previous", true));
    pan6_2.add(prev_clr = new Button("CLR"));
    pan6_2.add(new Label(" "));
    pan6_2.add(prev_read = new Button("READ"));

    add("North", pan1);
    add("Center", pan2);
    add("South", pan5);

    // Each button gets its own action command, which actionPerformed compares to tell the buttons
    // apart.
    draw.setActionCommand("draw");
    draw.addActionListener(this);
    close.setActionCommand("close");
    close.addActionListener(this);
    current_clr.setActionCommand("current_clr");
    current_clr.addActionListener(this);
    prev_clr.setActionCommand("prev_clr");
    prev_clr.addActionListener(this);
    prev_read.setActionCommand("prev_read");
    prev_read.addActionListener(this);
    current_read.setActionCommand("current_read");
    current_read.addActionListener(this);

    pack();

  }

  /**
   * Replaces the current plot text and redraws the graph at once.
   */
  public void settext(String s) {
    current.setText(s);
    graph.update(graph.getGraphics());
  }

  public String gettext() {
    return current.getText();
  }
  //-- Event actions --

  public void actionPerformed(ActionEvent e)
  {
    // CLR empties a set's fields and plot text without redrawing; DRAW redraws with whatever text
    // is present.
    String command = e.getActionCommand();

    if ( command.equals(draw.getActionCommand()) ) {
      graph.update(graph.getGraphics());
    }
    else if( command.equals(close.getActionCommand()) ){
      setVisible(false);
    }
    else if ( command.equals(current_clr.getActionCommand()) ) {
      for ( int i = 0; i < current_line.length; i++ ) {
        current_line[i].setText("");
      }
      current.setText("");
    }
    else if ( command.equals(prev_clr.getActionCommand()) ) {
      for ( int i = 0; i < prev_line.length; i++ ) {
        prev_line[i].setText("");
      }
      prev.setText("");
    }
    else if ( command.equals(prev_read.getActionCommand()) ) {
      read_file(prev, prev_line);
    }
    else if ( command.equals(current_read.getActionCommand()) ) {
      read_file(current, current_line);
    }
  }

  public void windowOpened(WindowEvent e) {}
  /**
   * Closing only hides the frame, so its fields and plots are still there when it is shown again.
   */
  public void windowClosing(WindowEvent e) {
    setVisible(false);
  }
  public void windowClosed(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent w) {}
  public void windowDeactivated(WindowEvent w) {}

  public void read_file(TextArea text, TextField[] line_text) {
    String line;
    String pre_line = "";
    FileDialog fs = new FileDialog(this);
    fs.setDirectory(pi.getDirName());
    fs.setFile("*.bit");
    fs.setMode(FileDialog.LOAD);
    fs.show();
    String file_name = fs.getFile();
    // Cancelling the dialog leaves everything unchanged.
    if ( file_name == null ) return;
    String load_name = fs.getDirectory() + file_name;
    // Any exception in this block, from opening the file through the totals, ends the read
    // silently and skips the graph redraw.
    try {
      BufferedReader in = new BufferedReader(new FileReader(load_name));

      // Fields and text are cleared only after the file has opened, so a file that cannot be
      // opened leaves the old data shown.
      text.setText("");
      boolean exist_plot = false;
      boolean plot_encount = false;
      for ( int i = 0; i < line_text.length; i++ ) line_text[i].setText("");
      while ( (line=in.readLine()) != null ) {
        // a second block of "[" lines is separated from the first by "////"
        if ( pre_line.indexOf("[") >= 0 && line.indexOf("[") < 0 ) plot_encount = true;
        // plot_encount turns true once a run of "[" lines has ended. The next "[" line starts a
        // second block and gets the single "////" separator, and any later runs join that second
        // block.
        if ( plot_encount && line.indexOf("[") >= 0 ) {
          if ( !exist_plot ) text.append("////\n");
          exist_plot = true;
        }
        setScr(line, text, line_text);
        pre_line = line;
      }
      in.close(); 

      int[] bits;

      // With a single block, the totals are split by tone. Tones 0..31 go to field 13 (upstream)
      // and tones 32..255 to field 12 (downstream).
      if ( !exist_plot && (bits=getarray(text.getText())) != null ) {
        int total1=0, total2=0;
        for ( int i = 0; i < 32; i++ ) total1 += bits[i];
        for ( int i = 32; i < 256; i++ ) total2 += bits[i];
        line_text[12].setText(String.valueOf(total2));
        line_text[13].setText(String.valueOf(total1));
      }
      else if ( exist_plot ) {
        int[] bit; 
        int k = 0;
        // The delimiter set is only the '/' character, so any run of slashes splits blocks. k=0
        // fills field 12 and k=1 fills field 13.
        StringTokenizer st = new StringTokenizer(text.getText(), "////");
        for ( ; st.hasMoreTokens(); k++ ) {
          bit = getarray(st.nextToken()); 
          int total=0, total1=0, total2=0;
          for ( int i = 0; i < bit.length; i++ ) total += bit[i];
          for ( int i = 0; i < 32; i++ ) total1 += bit[i];
          for ( int i = 32; i < 38; i++ ) total2 += bit[i];
          // The first block also shows, in brackets, the sums of tones 0..31 and tones 32..37.
          if ( k == 0 ) line_text[12+k].setText(String.valueOf(total) + " [" + String.valueOf(total1) + "," + String.valueOf(total2) + "]");
          else  line_text[12+k].setText(String.valueOf(total));
        }
      }
      graph.update(graph.getGraphics());
    }
    catch(Exception e) { return; }
  }

  public void setScr(String s, TextArea plottext, TextField[] line_text) {
    String ss = s;
    int index;
    // Only the label part, up to and including the first ':', is upper-cased. Keywords there
    // therefore match in any case, while the value keeps its case. A ':' at position 0 leaves the
    // line as it is.
    if ((index = s.indexOf(":")) > 0) {
      String s1 = s.substring(index+1);
      String s2 = s.substring(0, index+1);
      ss = s2.toUpperCase()+s1;
    }
    // Most keyword tests need a position above 0, so a keyword at the very start of a line is not
    // taken. Downstream or NEAR END goes to the even field, and upstream or FAR END to the odd
    // one.
    if ( (ss.indexOf("NEAR END") > 0 || ss.indexOf("DOWNSTREAM") > 0) 
          && ss.indexOf("FAST CHANNEL") > 0 ) {
      line_text[0].setText(decompose(ss));
    }
    else if ( (ss.indexOf("FAR END") > 0 || ss.indexOf("UPSTREAM") > 0) 
          && ss.indexOf("FAST CHANNEL") > 0 ) {
      line_text[1].setText(decompose(ss));
    }
    // This chain starts with if, not else, so a fast-channel line is still tested here. Order
    // decides the slot: a line naming both DOWNSTREAM and UPSTREAM lands in the downstream slot,
    // and CAPACITY is tried before NOISE, ATTENUATION and OUTPUT.
    if ( (ss.indexOf("NEAR END") > 0 || ss.indexOf("DOWNSTREAM") > 0) 
                   && ss.indexOf("INTERLEAVED CHANNEL") > 0 ) {
      line_text[2].setText(decompose(ss));
    }
    else if ( (ss.indexOf("FAR END") > 0 || ss.indexOf("UPSTREAM") > 0) 
                   && ss.indexOf("INTERLEAVED CHANNEL") > 0 ) {
      line_text[3].setText(decompose(ss));
    }
    else if ( ss.indexOf("DOWNSTREAM") >= 0 
              && ss.indexOf("CAPACITY") > 0 ) {
      line_text[4].setText(decompose(ss));
    }
    else if ( ss.indexOf("UPSTREAM") >= 0 
              && ss.indexOf("CAPACITY") > 0 ) {
      line_text[5].setText(decompose(ss));
    }
    else if ( (ss.indexOf("DOWNSTREAM") >= 0) 
               && ss.indexOf("NOISE") > 0 ) {
      line_text[6].setText(decompose(ss));
    }
    else if ( (ss.indexOf("UPSTREAM") >= 0) 
               && ss.indexOf("NOISE") > 0 ) {
      line_text[7].setText(decompose(ss));
    }
    else if ( (ss.indexOf("DOWNSTREAM") >= 0) 
               && ss.indexOf("ATTENUATION") > 0 ) {
      line_text[8].setText(decompose(ss));
    }
    else if ( (ss.indexOf("UPSTREAM") >= 0) 
               && ss.indexOf("ATTENUATION") > 0 ) {
      line_text[9].setText(decompose(ss));
    }
    else if ( (ss.indexOf("DOWNSTREAM") >= 0) 
               && ss.indexOf("OUTPUT") >= 0 ) {
      line_text[10].setText(decompose(ss));
    }
    else if ( (ss.indexOf("UPSTREAM") >= 0) 
               && ss.indexOf("OUTPUT") >= 0 ) {
      line_text[11].setText(decompose(ss));
    }
    else if ( ss.indexOf("[") >= 0 ) {
      plottext.append(ss+"\n");
    }
  }

  /**
   * Returns the trimmed text after the first ':', or the whole trimmed line when there is none.
   * "NOISE MARGIN: 6.0 dB " gives "6.0 dB".
   */
  public String decompose(String s) {
    int index = s.indexOf(":");
    if ( index < 0 ) return s.trim();
    return s.substring(index+1).trim();
  }

  public void paintCallBack() {
    // There is one 256-point polyline per block and two blocks per set. x spreads tones 0..255
    // over the graph width, and y first holds raw bit counts, starting at 0.
    Point[][] pt = new Point[2][256];
    Point[][] tpt = new Point[2][256];
    int ymax = 0;
    Point size = graph.getGraphSize();
    for ( int i = 0; i < 2; i++ ) {
      for ( int j = 0; j < 256; j++ ) {
        pt[i][j] = new Point(j*size.x/255, ymax);
        tpt[i][j] = new Point(j*size.x/255, ymax);
      }
    }
    int[] plen = new int[2];
    // A block that getarray rejects still counts toward plen[0], but its points stay at 0.
    StringTokenizer pst = new StringTokenizer(prev.getText(), "////");
    // plen[0] counts blocks, up to the two that the arrays hold. A block that is no table stays at 0.
    for ( plen[0] = 0; plen[0] < 2 && pst.hasMoreTokens(); plen[0]++ ) {
      int[] d = getarray(pst.nextToken()); 
      for ( int j = 0; d != null && j < d.length; j++ ) pt[plen[0]][j].y = d[j];
    }
    int[] len = new int[2];
    StringTokenizer st = new StringTokenizer(current.getText(), "////");
    for ( len[0] = 0; len[0] < 2 && st.hasMoreTokens(); len[0]++ ) {
      int[] d = getarray(st.nextToken()); 
      for ( int j = 0; d != null && j < d.length; j++ ) tpt[len[0]][j].y = d[j];
    }

    // Only checked sets count toward ymax, so an unchecked set does not affect the scale.
    if ( prev_box.getState() ) {
      for ( int i = 0; i < plen[0]; i++ ) {
        for ( int j = 0; j < 256; j++ ) {
          if ( pt[i][j].y > ymax ) ymax = pt[i][j].y;
        }
      }
    }
    if ( current_box.getState() ) {
      for ( int i = 0; i < len[0]; i++ ) {
        for ( int j = 0; j < 256; j++ ) {
          if ( tpt[i][j].y > ymax ) ymax = tpt[i][j].y;
        }
      }
    }

    this.ymax = ymax;
    // A ymax of 0 means there is nothing to draw, and returning here also keeps the scaling below
    // from dividing by zero.
    if ( ymax == 0 ) return;
    graph.drawAxis("Tone", "Bits MAX:"+String.valueOf(ymax));
    if ( prev_box.getState() ) {
      for ( int i = 0; i < plen[0]; i++ ) {
        for ( int j = 0; j < 256; j++ ) {
          // Bit counts are scaled to pixels: with ymax 15 and a height of 300, a tone with 5 bits
          // goes to 100.
          pt[i][j].y = pt[i][j].y*size.y/ymax;
        }
      }
      for ( int i = 0; i < plen[0]; i++ ) {
        graph.drawLinar(pt[i], prev_color[i]);
      }
    }
    if ( current_box.getState() ) {
      for ( int i = 0; i < len[0]; i++ ) {
        for ( int j = 0; j < 256; j++ ) {
          tpt[i][j].y = tpt[i][j].y*size.y/ymax;
        }
      }
      for ( int i = 0; i < len[0]; i++ ) {
        graph.drawLinar(tpt[i], current_color[i]);
      }
    }
  }

  public void mouseMovedCallBack(MouseEvent e) {
    Point size = graph.getGraphSize();
    int time = 0, value = 0;
    String str = "";
    // x maps back to a tone from 0 to 255, and the height above the panel bottom maps back to a
    // bit count using the last paint's ymax. Tone 32 shows as "[32]=138khz,..." because 4.3125*32
    // is 138.
    time = e.getX()*255/size.x;
    value = ymax*(graph.getSize().height-e.getY())/size.y;

    str += "[";
    str += String.valueOf(time);
    str += "]";
    str += "=";
    str += String.valueOf((int)(4.3125*time));
    str += "khz";
    str += ",";
    str += String.valueOf(value);
    pos.setText(str);
  }

  public void mouseExitedCallBack(MouseEvent e) {
    pos.setText("Put Cursor on Graph");
  }

  public int[] getarray(String bit) {
    int[] d =new int[256];
    if ( bit.equals("") ) return d;
    StringTokenizer st = new StringTokenizer(bit, "\n");
    // A table must have 64 lines for 256 tones or 8 lines for 32 tones. Slots past the parsed
    // tones stay 0, and an empty string returns all zeros.
    if ( st.countTokens() != 64 && st.countTokens() != 8 ) return null;
    int k = 0;
    while ( st.hasMoreTokens() ) {
      String line = st.nextToken();
      // The delimiter set is '-', so five tokens mean a leading label, which is skipped, followed
      // by four values per line.
      StringTokenizer st2 = new StringTokenizer(line, "--");
      if ( st2.countTokens() != 5 ) return null;
      st2.nextToken();
      while ( st2.hasMoreTokens() ) {
        String token = st2.nextToken().trim();
        int index;
        // A value like "12[3]" keeps only "12". A "[" at position 0 is left in, so the parse fails
        // and null is returned.
        if ((index = token.indexOf("[")) > 0) token = token.substring(0, index);
        token = token.trim();
        try { d[k] = Integer.parseInt(token); k++; }
        catch(Exception e) { return null; }
      } 
    }
    return d;
  }

  /**
   * Returns the row whose label text matches exactly, or -1 if none does. Row r owns fields 2r and
   * 2r+1 for setItem.
   */
  public int getIndex(String title) {
    for ( int i = 0; i < clabel.length; i++ ) {
      if ( title.equals(clabel[i].getText()) ) return i;
    }
    return -1;
  }

  /**
   * Writes one current-set field. An out-of-range i returns false and changes nothing.
   */
  public boolean setItem(int i, String s) {
    if ( i < current_line.length && i >= 0 ) {
      current_line[i].setText(s);
      return true;
    }
    return false;
  }

  /**
   * Copies the 14 current fields and the plot text to the previous set; the graph is not redrawn
   * here.
   */
  public void copy_to_prev() {
    for ( int i = 0; i < current_line.length; i++ ) {
      prev_line[i].setText(current_line[i].getText());
    }
    prev.setText(current.getText());
  }
}
