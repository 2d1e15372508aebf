package com.fenrovik.jdbc.importExport;

import com.fenrovik.jdbc.DebugLog;
import com.fenrovik.jdbc.EXADriver;
import com.fenrovik.jdbc.Translator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class implements the Thread in import/export which serves one HTTP
 * transfer of local files (upload on GET, download on PUT).
 */
public class HTTPThread extends Thread {

	private HttpPush hp = null;
	private String[] fileNames = null;
	private String cookie = null;
	private boolean connected = false;
	private boolean interrupted = false;

	public IOException ioException;
	public Error error;
	public RuntimeException runtimeException;
	public InterruptedException interruptException;

	final DebugLog debug;
	final PrintStream logPrinterOut;
	final PrintStream logPrinterErr;

	/**
	 * Sets the flag before closing, so the interrupt checks in HttpPush.connect see it. Closing
	 * the socket also ends any blocked read. hp must be non-null.
	 */
	public void InterruptThread() throws IOException {
		interrupted = true;
		hp.close();
	}

	public boolean ThreadWasInterrupted() {
		return interrupted;
	}

	public HTTPThread(HttpPush hp, String[] fileNames, String cookie, DebugLog debug, PrintStream logPrinterOut,
			PrintStream logPrinterErr) {
		this.hp = hp;
		this.fileNames = fileNames;
		this.cookie = cookie;
		this.debug = debug;
		this.logPrinterOut = logPrinterOut;
		this.logPrinterErr = logPrinterErr;
		logOut("HTTPThread successfully constructed");
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * At most one of the four public exception fields is set per run. checkForErrors reads them
	 * from the calling thread.
	 */
	public void run() {
		try {
			hp.connect(this);

			// now we have the first line of the request:
			String cmd = hp.getCommand();
			String url = hp.getURL();
			// compare cookie
			if (!url.endsWith(cookie)) {
				// Caught by the IOException handler below, which closes the socket and stores the
				// exception.
				throw new java.io.IOException(Translator.WrongCookieRecieved());
			} // end if
			// and here is the request header...
			HashMap hd = hp.getHeader();

			// log the request line and header
			logOut("[" + cmd + ": " + url + "]");
			for (Iterator i = hd.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				String key = (String) e.getKey();
				String val = (String) e.getValue();
				logOut("<" + key + ": " + val + ">");
			} // end for

			// Starts as "" so the SecurityException handler can still build a message if no file
			// name has been taken yet.
			String thisfilename = "";

			try {
				if (cmd.equals("GET")) {
					// tell the user which files are uploaded

					if (!(fileNames.length == 1 && fileNames[0].equals("System.in"))) {
						// this is for normal data, not input from "System.in"
						for (int i = 0; i < fileNames.length; i++) {
							// Every file is checked before the push, so a missing or unreadable
							// file gets a 404 or 401 before any 200 header is written.
							thisfilename = fileNames[i];

							File test = new File(thisfilename);
							if (null == test || false == test.exists()) {
								logOut(Translator.File(thisfilename) + " " + Translator.not_found());
								throw new FileNotFoundException(Translator.File(thisfilename) + " "
										+ Translator.not_found());
							} // end if

							if (!test.canRead()) {
								logOut(Translator.File(thisfilename) + " " + Translator.Permission_denied());
								throw new FileNotFoundException(Translator.File(thisfilename) + " "
										+ Translator.Permission_denied());
							} // end if
							logOut(Translator.UploadFileFrom(thisfilename));
						} // end for
					} // end if
					// now do the real file transfer ...
					hp.push(new HttpPushTool.PushFiles(fileNames));
				} // end if
				else if (cmd.equals("PUT")) {
					// Header names are stored exactly as sent, so this lookup is case-sensitive.
					// The value keeps the space after the colon, which is why it is trimmed below.
					String append = (String) hd.get("X-Append");
					// PUT writes only to the first file name. Any others are ignored.
					thisfilename = fileNames[0];

					if (append != null && append.trim().equalsIgnoreCase("yes")) {
						logOut(Translator.DownloadToFile_Append(thisfilename));
						// append file
						hp.pull(new HttpPushTool.PullFile(thisfilename, true));
					}
					else {
						logOut(Translator.DownloadToFile_Replace(thisfilename));
						// now do the real file transfer ...
						// replace file
						hp.pull(new HttpPushTool.PullFile(thisfilename, false));
					} // end else
				} // end else if

				// Commands other than GET and PUT get no response; the socket is just closed.
				hp.close();
				return;
			} catch (SecurityException e) {
				logOut(Translator.File(thisfilename) + " " + Translator.Permission_denied());
				throw new FileNotFoundException(Translator.File(thisfilename) + " " + Translator.Permission_denied());
			} // end catch

		} catch (FileNotFoundException e) {
			try {
				String msg = e.toString();
				// 401 and 404 are told apart only by the translated text inside the message.
				// toString adds the class name, so a substring search is used.
				if (msg != null && msg.indexOf(Translator.Permission_denied()) >= 0) {
					hp.pushPermissionDenied(msg);
				} // end if
				else {
					hp.pushFileNotFound(msg);
				} // end else
			} // end try
			catch (Exception ex) {
			} // end catch
			try {
				hp.close();
			} catch (Exception ignore) {
			}
			logErr("Error:");
			logErr(e.toString());
			ioException = e;
		} catch (IOException e) {
			try {
				hp.close();
			} catch (Exception ignore) {
			}
			logErr("Error:");
			logErr(e);
			ioException = e;
		} catch (InterruptedException e) {
			try {
				hp.close();
			} catch (Exception ignore) {
			}
			logOut("Interrupted:" + e.toString());
			interruptException = e;
		} catch (RuntimeException e) {
			try {
				hp.close();
			} catch (Exception ignore) {
			}
			logOut("RuntimeException:" + e.toString());
			runtimeException = e;
		} catch (Error e) {
			// Errors are stored without logging and without closing the socket.
			error = e;
		}

	} // end run

	/**
	 * Check for stored exception - if exists, throw stored exception. Otherwise
	 * wait for the transfer to finish.
	 * 
	 * @throws IOException stored exception, or if the thread has not finished
	 */
	public void checkForErrors() throws IOException {

		// Stored exceptions are rethrown in this order. interruptException is never rethrown.
		if (ioException != null)
			throw ioException;
		if (runtimeException != null)
			throw runtimeException;
		if (error != null)
			throw error;

		// Wait a few on transmission status transfer (fast for data, more slow for
		// errors)
		try {
			int i = 0;
			// sleep is the static Thread.sleep, so it pauses the calling thread. This polls for
			// about 5 seconds at most while connected, then joins for up to 2 seconds more.
			while (isConnected() && (i++ < 4999)) {
				sleep(1); // wait 1 msecs and then check again ...
			} // end while
			join(2000); // Last on socket transmission for 2 secs then skip
		} // end try
		catch (InterruptedException e) {
		} // ignore

		// looks as if 2 secs did not have finished the http upload protocol - now
		// throw error ...
		if (isAlive()) {
			// The thread is left running. Only the caller is told.
			throw new IOException(Translator.ThreadFromImportExportHasNotBeenFinished());
		} // end if

		// The transfer may have failed while waiting, so the stored exceptions are checked again.
		if (ioException != null)
			throw ioException;
		if (runtimeException != null)
			throw runtimeException;
		if (error != null)
			throw error;
	} // end checkForErrors

	/**
	 * Print first argument to the debug log and to out if they are not null.
	 */
	public void logOut(String s) {
		if (debug != null) {
			debug.log(getClass().getSimpleName() + ": " + s);
		} // end if
		if (logPrinterOut != null) {
			logPrinterOut.println(getClass().getSimpleName() + ": " + s);
		} // end if
	} // end logOut

	/**
	 * Print first argument to the debug log and to err if they are not null.
	 */
	public void logErr(String s) {
		if (debug != null) {
			debug.log(getClass().getSimpleName() + ": " + s);
		} // end if
		if (logPrinterErr != null) {
			logPrinterErr.println(getClass().getSimpleName() + ": " + s);
		} // end if
	} // end logErr

	/**
	 * Print first argument (a throwable) to the debug log and to err if they are
	 * not null.
	 */
	public void logErr(Throwable t) {
		if (debug != null) {
			EXADriver.debugError(getClass().getSimpleName() + ": ", t, debug);
		} // end if
		if (logPrinterErr != null) {
			t.printStackTrace(logPrinterErr);
		} // end if
	} // end logErr

	/**
	 * Called by HttpPush.connect once the request is about to be read. close calls
	 * NowDisconnected, which ends the polling in checkForErrors.
	 */
	public synchronized void NowConnected() {
		connected = true;
	}

	public synchronized void NowDisconnected() {
		connected = false;
	}

} // end class HTTPThread
