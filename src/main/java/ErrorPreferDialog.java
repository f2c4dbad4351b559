/*
 * Builds a five-row grid of labelled fields filled from the PreferInfo getters when it opens,
 * shows itself modally through NoticeDialog.showAt, and handles both buttons in actionPerformed.
 * SAVE parses every field before calling any setter, so a bad entry leaves the PreferInfo as it
 * was. Each refusal shows a modal notice and returns without disposing, so the dialog stays open
 * with the user's text for another try.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Modal dialog for the analysis preferences that only ErrorFrame reads. SAVE sets them in the
 * PreferInfo and writes its file, and closes only if all numbers parse and the write succeeds.
 * CANCEL closes without touching it.
 */
class ErrorPreferDialog extends Dialog implements ActionListener {
  TextField ana_cycle,edigit,xadjust,yadjust,xrange;
  Button ok,cancel;
  PreferInfo pi;
  Frame parent;

  /**
   * showAt blocks on this modal dialog, so the constructor returns only after a successful SAVE or
   * a CANCEL has disposed it.
   */
  public ErrorPreferDialog (Frame parent,String title, PreferInfo pi) {
    super(parent,title,true);
    this.parent = parent;
    this.pi = pi;

    Panel body = new Panel();
    // Each row is label, field, unit; the empty label in the Effective Digits row fills its third
    // cell so later rows stay aligned.
    body.setLayout(new GridLayout(5,3));
    this.add("Center",body);
    body.add(new Label("Analysis Cycle"));
    body.add(ana_cycle = new TextField(String.valueOf(pi.getAnaCycle())));
    body.add(new Label("min"));
    body.add(new Label("Effective Digits"));
    body.add(edigit = new TextField(String.valueOf(pi.getEffDigit())));
    body.add(new Label(""));
    body.add(new Label("X Adjust"));
    body.add(xadjust = new TextField(String.valueOf(pi.getXadjust())));
    body.add(new Label("days"));
    body.add(new Label("Y Adjust"));
    body.add(yadjust = new TextField(String.valueOf(pi.getYadjust())));
    body.add(new Label("x median"));
    body.add(new Label("X Range"));
    body.add(xrange = new TextField(String.valueOf(pi.getXrange())));
    body.add(new Label("days"));

    this.add("South",NoticeDialog.buttons(this,ok = new Button("SAVE"),cancel = new Button("CANCEL")));
    NoticeDialog.showAt(this,parent);
  }

  public void actionPerformed (ActionEvent evt) {
	String cmd = evt.getActionCommand();
    int ac,ed,xa,ya,xr;

    // CANCEL, or any other command, skips this block and goes straight to dispose.
    if (cmd.equals(ok.getActionCommand())) {
      // All five must be whole numbers: "3.5" in Effective Digits makes parseInt throw, and no
      // setter has run yet.
      try {
        ac = Integer.parseInt(this.ana_cycle.getText());
        ed = Integer.parseInt(this.edigit.getText());
        xa = Integer.parseInt(this.xadjust.getText());
        ya = Integer.parseInt(this.yadjust.getText());
        xr = Integer.parseInt(this.xrange.getText());
      }
      catch (Exception e) {
        // The notice is modal, so this handler waits until its OK is pressed, then returns with
        // the dialog still shown.
        new NoticeDialog(this.parent,"Input Error","Please input Numeric value"
                         ,true);
        return;
      }
      // The setters run before the write, so after a failed write the in-memory PreferInfo already
      // holds the new values while the dialog stays open.
      pi.setAnaCycle(ac);
      pi.setEffDigit(ed);
      pi.setXadjust(xa);
      pi.setYadjust(ya);
      pi.setXrange(xr);
      // A false return keeps the dialog open so the user can fix the file's permissions and press
      // SAVE again.
      if (!pi.write()) {
        new NoticeDialog(this.parent,"Fail to save"
                        ,"Check permission of the file and directory, then try again"
                        ,true);
        return;
      }
    }
    this.dispose();
  }
}
