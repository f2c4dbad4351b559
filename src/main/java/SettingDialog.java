/*
 * Shows a modal form for the connection settings in a SettingInfo: a masked password, and a choice
 * between a serial port and TCP/IP. The serial ports are listed from those the javax.comm library
 * reports, and TCP/IP takes an address, a MAC address and an ARP command. SAVE checks the inputs,
 * copies them into the SettingInfo and writes it, staying open on a rejected entry or a failed
 * write. CANCEL disposes the form without changes.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;

class SettingDialog extends Dialog implements ActionListener {
  TextField pwd,ipaddr,macaddr,arpcmd;
  Checkbox serial;
  Checkbox tcpip;
  Choice portlist;
  Button ok,cancel;
  SettingInfo si;
  Frame parent;

  public SettingDialog (Frame parent,String title,SettingInfo si) {
    super(parent,title,true);
    this.parent = parent;
    this.si = si;
    
    // Sharing one CheckboxGroup turns Serial and TCP/IP into radio buttons, so at most one of them
    // is selected.
    CheckboxGroup method = new CheckboxGroup();
    Panel password = new Panel();
    password.setLayout(new GridLayout(2,2));  
    password.add(new Label("Password: "),0);
    password.add(pwd = new TextField(si.getPwd()),1);
    pwd.setEchoChar('*');
    password.add(new Label(""),2);
    password.add(new Label(""),3);

    Panel cn_method = new Panel();
    cn_method.setLayout(new BorderLayout());
    Panel m_serial = new Panel();
    Panel m_tcpip = new Panel();
    cn_method.add("North",m_serial);
    cn_method.add("South",m_tcpip);

    m_serial.setLayout(new GridLayout(2,2));
    Panel ser_flag = new Panel();
    m_serial.add(ser_flag,0);
    ser_flag.setLayout(new GridLayout(1,2));
    ser_flag.add(serial = new Checkbox("Serial",method,si.isSerial()),0);
    ser_flag.add(new Label("Port:"),1);
    m_serial.add(portlist = new Choice(),1);
    m_serial.add(new Label(""),2);
    m_serial.add(new Label(""),3);

    // get a list of all ports on this PC
    Enumeration portList = CommPortIdentifier.getPortIdentifiers();
    while (portList.hasMoreElements()) {
      CommPortIdentifier portId =
        (CommPortIdentifier) portList.nextElement();
      // Only serial-type ports are added, and the saved port name is then selected from among
      // them.
      if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
        portlist.add(portId.getName());
      }
    }
    portlist.select(si.getPort());

    m_tcpip.setLayout(new GridLayout(1,2));
    Panel tc_flag = new Panel();
    m_tcpip.add(tc_flag,0);
    tc_flag.setLayout(new GridLayout(3,2));
    tc_flag.add(tcpip = new Checkbox("TCP/IP",method,si.isTcpip()),0);
    tc_flag.add(new Label("IP Address:"),1);
    tc_flag.add(new Label(""),2);
    tc_flag.add(new Label("MAC Address:"),3);
    tc_flag.add(new Label(""),4);
    tc_flag.add(new Label("ARP Command:"),5);
    Panel clm_list = new Panel();
    m_tcpip.add(clm_list,1);
    clm_list.setLayout(new GridLayout(3,1));
    clm_list.add(ipaddr = new TextField(si.getIpaddr()),0);
    clm_list.add(macaddr = new TextField(si.getMacaddr()),1);
    clm_list.add(arpcmd = new TextField(si.getArpcmd()),2);
    
    //Button panel
    Panel button = new Panel();
    button.setLayout(new GridLayout(1,2));
    button.add(ok = new Button("SAVE"),0);
    button.add(cancel = new Button("CANCEL"),1);
    
    this.add("North",password);
    this.add("Center",cn_method);
    this.add("South",button);
    
    ok.setActionCommand(ok.getLabel());
    cancel.setActionCommand(cancel.getLabel());
    ok.addActionListener(this);
    cancel.addActionListener(this);

	// Uses the same placement as the preference dialog: the top-left corner goes to the parent's
	// center, and show blocks until this modal dialog is disposed.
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

    if (cmd.equals(ok.getActionCommand())) {
      // An empty password is always rejected. The IP address is required only when TCP/IP is
      // checked, so a serial setup may leave it blank.
      if (this.pwd.getText().equals("")) {
        new NoticeDialog(this.parent,"Input Error"
                        ,"Password is always needed when login the modem",true);
        return;
      }
      if (this.tcpip.getState() && this.ipaddr.getText().equals("")) {
        new NoticeDialog(this.parent,"Input Error"
                        ,"You must input IP Address if you want to connect by tcpip"
                        ,true);
        return;
      }
      this.si.setPwd(this.pwd.getText());
      // setSerial and setTcpip each force the other flag to the opposite value, so the later call
      // decides. The stored method follows the TCP/IP checkbox, and with neither box checked it
      // becomes serial.
      this.si.setSerial(this.serial.getState());
      this.si.setTcpip(this.tcpip.getState());
      this.si.setPort(this.portlist.getSelectedItem());
      this.si.setIpaddr(this.ipaddr.getText());
      this.si.setMacaddr(this.macaddr.getText());
      this.si.setArpcmd(this.arpcmd.getText());    
      if (!si.write()) {
        new NoticeDialog(this.parent,"Fail to save"
                        ,"Check permission of the file and directory, then try again"
                        ,true);
        return;
      }
    }
    // Reached on CANCEL, which leaves si untouched, and after a successful save.
    this.dispose();
  }
}
