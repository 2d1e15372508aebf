/*
 * Shows log text in an AWT window instead of a file: the constructor opens a 600 by 800 frame at
 * (0, 20) holding one TextArea, and each log overload appends lines to it without timestamps. The
 * frame listens to its own window events and disposes itself when closed.
 */
package com.fenrovik.jdbc;

import java.awt.Frame;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

public class DebugFrame extends Frame implements WindowListener
{
	TextArea output;
	
	public DebugFrame() {
		super("SQL debug info");
		this.setLocation(new Point(0, 20));
		this.setSize(600, 800);
		output = new TextArea();
		this.add(output);
		this.addWindowListener(this);
		this.setVisible(true);
	}
	/**
	 * The level is ignored.
	 */
	public void log(String m, int level) {
		output.append(m+"\n");
	}
	public void log(String m) {
		output.append(m+"\n");
	}
	public void log(Properties prop) {
		Enumeration enu = prop.keys();
		while (enu.hasMoreElements()) {
			Object o = enu.nextElement();
			Object v = prop.get(o);
			// Entries are key:value with no space, unlike DebugLog.
			output.append(o.toString()+":"+v.toString()+"\n");
		}
	}
	
	public void log (Throwable t) {
		try {
			CharArrayWriter rpwriter = new CharArrayWriter();
			PrintWriter wr = new PrintWriter(rpwriter);
			t.printStackTrace(wr);
			log(rpwriter.toString(), 0);
		} catch (Throwable etwo) {
			log("internal log error:"+etwo.toString(), 0);
		}
		
	}
	public void windowDeactivated(WindowEvent e) {}
	public void windowClosing(WindowEvent e)	{
		this.dispose();
	}
	public void windowClosed(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}

}
