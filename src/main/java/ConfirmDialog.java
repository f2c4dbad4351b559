import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Modal question with YES and NO buttons. The constructor returns once either has closed it, and
 * get_status tells whether YES was pressed.
 */
class ConfirmDialog extends Dialog implements ActionListener {
  Button yes,no;
  boolean status = false;

  public ConfirmDialog (Frame parent,String message) {
    super(parent,"Confirm",true);

    this.add("Center",new Label(message));
    this.add("South",NoticeDialog.buttons(this,yes = new Button("YES"),no = new Button("NO")));
    NoticeDialog.showAt(this,parent);
  }

  public void actionPerformed (ActionEvent evt) {
    this.status = evt.getActionCommand().equals(yes.getActionCommand());
    this.dispose();
  }

  public boolean get_status () {
    return this.status;
  }
}
