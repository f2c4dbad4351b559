import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Command Input: a command typed in the field is sent with a CR when Enter is pressed, and what
 * the modem sends shows in the text area. The monitor is suspended while this is open; closing it
 * stops the reader, so the monitor has the stream to itself again, and restarts the monitor.
 */
class CmdFrame extends Frame implements Runnable,ActionListener {
  modem parent;
  TextField cmd;
  TextArea output;
  Thread reader;
  volatile boolean reading=true;	// set false by close on the event thread

  public CmdFrame(modem parent,String title) {
    super(title);
    this.parent=parent;
    setLayout(new BorderLayout());
    setBackground(Color.pink);
    setForeground(Color.black);
    Panel pan=new Panel();
    pan.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
    pan.add(new Label("Command"));
    pan.add(cmd=new TextField(40));
    add("North",pan);
    add("Center",output=new TextArea(20,60));
    output.setEditable(false);
    cmd.addActionListener(this);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    pack();
    reader=new Thread(this);
    reader.start();
  }

  public void actionPerformed(ActionEvent ae) {
    if(! parent.write((cmd.getText() + "\r").getBytes()) )
      output.append("Fail to send " + cmd.getText() + "\n");
    cmd.setText("");
  }

  /**
   * Reads only what has arrived, so the reader never waits inside a read and ends as soon as it
   * is told to. A closed stream (-1) ends it too.
   */
  public void run() {
    byte[] buf=new byte[4096];
    int n=0;
    while(reading && n >= 0) {
      try {
        if(parent.is.available() > 0)
          n=parent.read(buf);
        else {
          n=0;
          Thread.sleep(100);
        }
      } catch(Exception e) {
        n=-1;
      }
      if(n > 0)
        output.append(new String(buf,0,n).replace("\r",""));
    }
  }

  public void close() {
    reading=false;
    try {
      reader.join();
    } catch(Exception e) {}
    dispose();
    parent.restart();
  }
}
