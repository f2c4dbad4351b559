/*
 * Stand-in for the javax.comm class of Sun's Java Communications API, which no registry serves.
 * Only the members that the program calls; the work is handed on to jSerialComm.
 */
package javax.comm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
  public static final int PORT_SERIAL = 1;
  String name;

  CommPortIdentifier(String name) {
    this.name = name;
  }

  /** The machine's serial ports. */
  public static Enumeration getPortIdentifiers() {
    Vector v = new Vector();
    for (com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts())
      v.addElement(new CommPortIdentifier(p.getSystemPortPath()));
    return v.elements();
  }

  /** Any device path, a pty included. */
  public static CommPortIdentifier getPortIdentifier(String name) {
    return new CommPortIdentifier(name);
  }

  public int getPortType() {
    return PORT_SERIAL;
  }

  public String getName() {
    return name;
  }

  /** Reads block until at least one byte has arrived. */
  public SerialPort open(String owner, int timeout) throws IOException {
    com.fazecast.jSerialComm.SerialPort p = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
    p.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
    if (!p.openPort())
      throw new IOException("Cannot open " + name);
    return new SerialPort(p);
  }
}
