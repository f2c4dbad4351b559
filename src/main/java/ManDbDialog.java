import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Modal dialog that asks how to manipulate the error history: delete its oldest N entries, or
 * initialize it. The caller reads the choice after the constructor returns.
 */
class ManDbDialog extends Dialog implements ActionListener {
  Checkbox delete,init;
  TextField xto;
  Button ok,cancel;
  boolean okpushed = false;

  public ManDbDialog (Frame parent,String title) {
    super(parent,title,true);

    CheckboxGroup method = new CheckboxGroup();
    Panel body = new Panel();
    body.setLayout(new GridLayout(2,3));
    this.add("Center",body);
    body.add(delete = new Checkbox("Delete oldest",method,true));
    body.add(xto = new TextField(5));
    body.add(new Label("entries"));
    body.add(init = new Checkbox("Initialize",method,false));
    body.add(new Label(""));
    body.add(new Label(""));

    this.add("South",NoticeDialog.buttons(this,ok = new Button("OK"),cancel = new Button("CANCEL")));
    NoticeDialog.showAt(this,parent);
  }

  public void actionPerformed (ActionEvent evt) {
    this.okpushed = evt.getActionCommand().equals(ok.getActionCommand());
    this.dispose();
  }

  public boolean isOkPushed () {
    return this.okpushed;
  }

  public boolean isDeleteSelected () {
    return this.delete.getState();
  }

  public boolean isInitSelected () {
    return this.init.getState();
  }

  /**
   * A number that does not parse gives 0, which ErrorFrame.mandb refuses.
   */
  public int getXto () {
    try {
      return Integer.parseInt(this.xto.getText());
    }
    catch (Exception e) {
      return 0;
    }
  }
}
