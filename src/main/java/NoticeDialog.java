import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Notice with an OK button. The title is shown in the dialog as well, since some callers put the
 * whole notice there and pass an empty message. A modal one returns from the constructor once OK
 * has closed it.
 */
class NoticeDialog extends Dialog implements ActionListener {
  Button ok;

  public NoticeDialog (Frame parent,String title,String message,boolean modal) {
    super(parent,title,modal);

    Panel text = new Panel();
    text.setLayout(new GridLayout(2,1));
    text.add(new Label(title),0);
    text.add(new Label(message),1);
    this.add("Center",text);
    this.add("South",buttons(this,ok = new Button("OK")));
    showAt(this,parent);
  }

  /**
   * A row of buttons whose action commands are their labels, all handled by one listener.
   */
  static Panel buttons (ActionListener listener,Button... button) {
    Panel row = new Panel();
    row.setLayout(new GridLayout(1,button.length));
    for (int i = 0; i < button.length; i++) {
      row.add(button[i],i);
      button[i].setActionCommand(button[i].getLabel());
      button[i].addActionListener(listener);
    }
    return row;
  }

  /**
   * Puts the dialog's top-left corner at the parent's centre, as SettingDialog and PreferDialog
   * do, and shows it; a modal one returns once it is closed. A hidden parent, such as Error
   * Analysis while it is closed, has no place on screen, so the dialog keeps its own.
   */
  static void showAt (Dialog dialog,Frame parent) {
    if (parent.isShowing()) {
      Point currentPosition = parent.getLocationOnScreen();
      Dimension parentSize = parent.getSize();
      currentPosition.x += parentSize.width/2;
      currentPosition.y += parentSize.height/2;
      dialog.setLocation(currentPosition);
    }
    dialog.pack();
    dialog.show();
  }

  public void actionPerformed (ActionEvent evt) {
    this.dispose();
  }
}
