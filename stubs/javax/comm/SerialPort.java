/*
 * Stand-in for the javax.comm class of Sun's Java Communications API, which no registry serves.
 * Only the members that the program calls; the work is handed on to jSerialComm.
 */
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
  com.fazecast.jSerialComm.SerialPort port;

  SerialPort(com.fazecast.jSerialComm.SerialPort port) {
    this.port = port;
  }

  /** jSerialComm numbers data bits, stop bits and parity as javax.comm does. */
  public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) {
    port.setComPortParameters(baud, dataBits, stopBits, parity);
  }

  public InputStream getInputStream() {
    return port.getInputStream();
  }

  public OutputStream getOutputStream() {
    return port.getOutputStream();
  }

  public void close() {
    port.closePort();
  }
}
