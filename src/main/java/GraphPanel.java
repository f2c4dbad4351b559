import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Graph of Bitmap Analysis (CarrierFrame) and Error Analysis (ErrorFrame). Painting calls the
 * owner's paintCallBack, which draws through the draw methods below. Their points are x from the
 * panel's left edge and y upward from its bottom edge, up to getGraphSize(); the margins above
 * and to the right of the plot hold the labels.
 */
class GraphPanel extends Panel {
  Frame owner;
  Graphics gr;
  int xsplit = 8, ysplit = 4;		// grid divisions
  int top = 30, right = 70;			// label margins

  public GraphPanel(Frame f) {
    owner = f;
    setBackground(Color.black);
    MouseAdapter ma = new MouseAdapter() {
      public void mouseMoved(MouseEvent e) {
        if ( owner instanceof CarrierFrame ) ((CarrierFrame)owner).mouseMovedCallBack(e);
        else ((ErrorFrame)owner).mouseMovedCallBack(e);
      }
      public void mouseExited(MouseEvent e) {
        if ( owner instanceof CarrierFrame ) ((CarrierFrame)owner).mouseExitedCallBack(e);
        else ((ErrorFrame)owner).mouseExitedCallBack(e);
      }
    };
    addMouseListener(ma);
    addMouseMotionListener(ma);
  }

  // getGraphics() is null while the panel is not displayable
  public synchronized void update(Graphics g) {
    if ( g == null ) return;
    g.clearRect(0, 0, getSize().width, getSize().height);
    paint(g);
  }

  public synchronized void paint(Graphics g) {
    gr = g;
    if ( owner instanceof CarrierFrame ) ((CarrierFrame)owner).paintCallBack();
    else ((ErrorFrame)owner).paintCallBack();
  }

  public Point getGraphSize() {
    return new Point(getSize().width - right, getSize().height - top);
  }

  public void setGraphAdjust(int xsplit, int ysplit) {
    if ( xsplit > 0 ) this.xsplit = xsplit;
    if ( ysplit > 0 ) this.ysplit = ysplit;
  }

  // screen y of a graph y
  int sy(int y) {
    return getSize().height - 1 - y;
  }

  public void drawAxis(String xlabel, String ylabel) {
    Point size = getGraphSize();
    gr.setColor(Color.darkGray);
    for ( int i = 1; i <= xsplit; i++ ) {
      int x = i*size.x/xsplit;
      gr.drawLine(x, sy(0), x, sy(size.y));
    }
    for ( int i = 1; i <= ysplit; i++ ) {
      int y = i*size.y/ysplit;
      gr.drawLine(0, sy(y), size.x, sy(y));
    }
    gr.setColor(Color.white);
    gr.drawLine(0, sy(0), size.x, sy(0));
    gr.drawLine(0, sy(0), 0, sy(size.y));
    gr.drawString(xlabel, size.x + 4, sy(0));
    gr.drawString(ylabel, 2, sy(size.y) - 4);
  }

  public void drawLinar(Point[] p, Color c) {
    gr.setColor(c);
    for ( int i = 1; i < p.length; i++ )
      gr.drawLine(p[i-1].x, sy(p[i-1].y), p[i].x, sy(p[i].y));
  }

  // each value holds from the point before up to its own x
  public void drawStep(Point[] p, Color c) {
    gr.setColor(c);
    for ( int i = 1; i < p.length; i++ ) {
      gr.drawLine(p[i-1].x, sy(p[i-1].y), p[i-1].x, sy(p[i].y));
      gr.drawLine(p[i-1].x, sy(p[i].y), p[i].x, sy(p[i].y));
    }
  }

  public void drawSplit(Point p, Color c) {
    gr.setColor(c);
    gr.drawLine(0, sy(p.y), p.x, sy(p.y));
  }

  public void drawStr(Point p, String s, Color c) {
    gr.setColor(c);
    gr.drawString(s, p.x, sy(p.y));
  }
}
