/*
 * Shows a modal form for editing the preferences held in a PreferInfo: the data directory, the
 * loop and down/up intervals, the warning switches and their thresholds, and which of FEC, CRC and
 * HEC count toward the total. The constructor fills every widget from the PreferInfo getters, lays
 * them out, and then blocks in show() until the dialog is disposed. On SAVE, actionPerformed
 * parses the numeric fields, copies every value back through the setters and calls write(). An
 * input or write failure shows a NoticeDialog and leaves the form open, while CANCEL and a
 * successful save dispose it.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreferDialog extends Dialog implements ActionListener {
  TextField loop_int,downup_int;
  TextField err_much_int,err_on_int,err_off_int;
  TextField dirname;
  Checkbox negative_nm;
  Checkbox err_much,err_con;
  Checkbox fec_inc,crc_inc,hec_inc;
  Button ok,cancel,view;
  PreferInfo pi;
  Frame parent;

  /**
   * The dialog is modal and the constructor ends with show(), so construction returns only after
   * the dialog closes, and the caller can read pi straight afterwards.
   */
  public PreferDialog (Frame parent,String title, PreferInfo pi) {
    super(parent,title,true);
    this.parent = parent;
    this.pi = pi;
    
    Panel dir = new Panel(); 
    dir.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
    this.add("North",dir);
    dir.add(new Label("Data Directory:"));
    dir.add(dirname = new TextField(30));
    dir.add(view = new Button("View"));
    dirname.setText(pi.getDirName());

    Panel body = new Panel();
    body.setLayout(new BorderLayout());
    this.add("Center",body);
    Panel im = new Panel();
    im.setLayout(new FlowLayout(FlowLayout.LEFT,2,2)); 
    body.add("North",im);
    Panel im_title = new Panel();
    im_title.setLayout(new GridLayout(2,1));
    im.add(im_title);
    im_title.add(new Label("Interval"),0);
    im_title.add(new Label(""),1);
    Panel im_name = new Panel();
    im_name.setLayout(new GridLayout(2,1));
    im.add(im_name);
    im_name.add(new Label("loop"),0);
    im_name.add(new Label("down/up"),1);
    Panel im_val = new Panel();
    im_val.setLayout(new GridLayout(2,2));
    im.add(im_val);
    im_val.add(loop_int = new TextField(String.valueOf(pi.getLoopInt()))
              ,0);
    im_val.add(new Label("sec"),1);
    im_val.add(downup_int = new TextField(String.valueOf(pi.getDownupInt()))
              ,2);
    im_val.add(new Label("sec"),3);

    Panel war = new Panel();
    war.setLayout(new FlowLayout(FlowLayout.LEFT,2,2)); 
    body.add("Center",war);
    Panel war_title = new Panel();
    war_title.setLayout(new GridLayout(4,1));
    war.add(war_title);
    war_title.add(new Label("Warning"),0);
    war_title.add(new Label(""),1);
    war_title.add(new Label(""),2);
    war_title.add(new Label(""),3);
    Panel war_en = new Panel();
    war_en.setLayout(new GridLayout(4,1));
    war.add(war_en);
    war_en.add(negative_nm = new Checkbox("Negative Noise Margin",pi.isNegativeNm())
              ,0);
    war_en.add(err_much = new Checkbox("Errors Too Much Increase",pi.isErrMuch())
              ,1);
    war_en.add(err_con = new Checkbox("Errors Continuous Increase",pi.isErrCon())
              ,2);
    war_en.add(new Label("    Reset after unchanged"),3);
    Panel war_val = new Panel();
    war_val.setLayout(new GridLayout(4,2));
    war.add(war_val);
    // Two blank cells leave the first row empty beside the Negative Noise Margin checkbox. This
    // puts the threshold field beside Errors Too Much Increase, the on count beside Errors
    // Continuous Increase, and the off count beside the reset label.
    war_val.add(new Label(""),0);
    war_val.add(new Label(""),1);
    war_val.add(err_much_int = new TextField(String.valueOf(pi.getErrMuchInt()))
               ,2);
    war_val.add(new Label("#/loop"),3);
    war_val.add(err_on_int = new TextField(String.valueOf(pi.getErrOnInt()))
               ,4);
    war_val.add(new Label("loops"),5);
    war_val.add(err_off_int = new TextField(String.valueOf(pi.getErrOffInt()))
               ,6);
    war_val.add(new Label("loops"),7);

    Panel tot = new Panel();
    tot.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));  
    body.add("South",tot);
    tot.add(new Label("TOTAL includes:"));
    tot.add(fec_inc = new Checkbox("FEC",pi.isFecInc()));
    tot.add(crc_inc = new Checkbox("CRC",pi.isCrcInc()));
    tot.add(hec_inc = new Checkbox("HEC",pi.isHecInc()));

    Panel bottom = new Panel();
    this.add("South",bottom);
    bottom.setLayout(new GridLayout(1,2));
    bottom.add(ok = new Button("SAVE"),0);
    bottom.add(cancel = new Button("CANCEL"),1);


    view.setActionCommand(view.getLabel());
    ok.setActionCommand(ok.getLabel());
    cancel.setActionCommand(cancel.getLabel());
    view.addActionListener(this);
    ok.addActionListener(this);
    cancel.addActionListener(this);

	// Moves the dialog's top-left corner to the parent's center; for example, a parent at
	// (100,100) sized 400x300 puts the dialog at (300,250). getLocationOnScreen requires the
	// parent to be showing on screen.
	Point currentPosition = parent.getLocationOnScreen();
	Dimension parentSize = parent.getSize();
	currentPosition.x += parentSize.width/2;
	currentPosition.y += parentSize.height/2;
	this.setLocation(currentPosition);
    this.pack();
	this.show();
  }
  
  public void actionPerformed (ActionEvent evt) {
	String cmd = evt.getActionCommand();
    int li,du,em,eo,ef;
    li = du = em = eo = ef = 0;

    // View opens a file chooser that starts in the working directory, and only the chosen file's
    // directory is kept. A cancelled chooser gives a null file and leaves the field unchanged, and
    // the return keeps this dialog open.
    if (cmd.equals(view.getActionCommand())) {
      FileDialog fd = new FileDialog(parent);
      fd.setDirectory("./");
      fd.setMode(FileDialog.LOAD);
      fd.show();
      String dirname = fd.getDirectory();
      String filename = fd.getFile();
      if (filename != null && !filename.equals("")) {
        this.dirname.setText(dirname);
      }
      return;
    }
    else if (cmd.equals(ok.getActionCommand())) {
      // All five fields are parsed before any setter runs, so an entry such as "abc" or "5 "
      // leaves pi untouched. Negative numbers still parse; the PreferInfo setters clamp them.
      try {
        li = Integer.parseInt(this.loop_int.getText());
        du = Integer.parseInt(this.downup_int.getText());
        em = Integer.parseInt(this.err_much_int.getText());
        eo = Integer.parseInt(this.err_on_int.getText());
        ef = Integer.parseInt(this.err_off_int.getText());
      }
      catch (Exception e) {
        new NoticeDialog(this.parent,"Input Error","Please input Numeric value"
                         ,true);
        return;
      }
      pi.setDirName(this.dirname.getText());
      pi.setLoopInt(li);
      pi.setDownupInt(du);
      pi.setErrMuchInt(em);
      pi.setErrOnInt(eo);
      pi.setErrOffInt(ef);
      pi.setNegativeNm(this.negative_nm.getState());
      pi.setErrMuch(this.err_much.getState());
      pi.setErrCon(this.err_con.getState());
      pi.setFecInc(this.fec_inc.getState());
      pi.setCrcInc(this.crc_inc.getState());
      pi.setHecInc(this.hec_inc.getState());
      // The setters have already updated pi, so after a failed write the in-memory values differ
      // from the file, and the form stays open for another attempt.
      if (!pi.write()) {
        new NoticeDialog(this.parent,"Fail to save"
                        ,"Check permission of the file and directory, then try again"
                        ,true);
        return;
      }

    }
    // Reached by CANCEL without touching pi, and by SAVE only after a successful write.
    this.dispose();
  }

}
