/*
 * Writes a plain-text debug log to a new file in the given directory. The file is named jdbc_ plus
 * the local year, month and day, an underscore, then hour, minute and second, each padded to two
 * digits (month 3 gives 03, 9:05:07 gives 090507). Each log call writes and flushes at once and
 * discards IOExceptions, so logging never fails the caller.
 */
package com.fenrovik.jdbc;

import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class DebugLog
{
	private BufferedWriter w;

	public DebugLog(String dir_name, String charset_name) throws IOException {
		try {
			Calendar c = Calendar.getInstance();
			String jdbc_file_name = "jdbc_" + c.get(Calendar.YEAR);
			if ( c.get(Calendar.MONTH) + 1 < 10 ) {
				jdbc_file_name += "0" + (c.get(Calendar.MONTH) + 1);
			} else {
				jdbc_file_name += "" + (c.get(Calendar.MONTH) + 1);
			}
			if ( c.get(Calendar.DATE) < 10 ) {
				jdbc_file_name += "0" + (c.get(Calendar.DATE));
			} else {
				jdbc_file_name += "" + (c.get(Calendar.DATE));
			}
			jdbc_file_name += "_";
			if ( c.get(Calendar.HOUR_OF_DAY) < 10) {
				jdbc_file_name += "0" + (c.get(Calendar.HOUR_OF_DAY));
			} else {
				jdbc_file_name += "" + (c.get(Calendar.HOUR_OF_DAY));
			}
			if ( c.get(Calendar.MINUTE) < 10) {
				jdbc_file_name += "0" + (c.get(Calendar.MINUTE));
			} else {
				jdbc_file_name += "" + (c.get(Calendar.MINUTE));
			}
			if( c.get(Calendar.SECOND) < 10) {
				jdbc_file_name += "0" + (c.get(Calendar.SECOND));
			} else {
				jdbc_file_name += "" + (c.get(Calendar.SECOND));
			}
			jdbc_file_name += ".log";
			File curFile = new File(dir_name, jdbc_file_name);
			int curA = 1;
			int maxA = 0;
			// on name clashes try numbered suffixes, giving up after 100 attempts
			while(!curFile.createNewFile()) {
				// Names tried are the base, then .1 through .99; at maxA 100 the loop breaks after
				// building .100 without trying it.
				curFile = new File(dir_name, jdbc_file_name + "." + curA++);
				if (++maxA >= 100) {
					break;
				}
			}
			if (maxA >= 100) {
				throw new IOException(Translator.Cannot_create_logfile_at_this_location());
			}
			// An unknown charset name fails here as an IOException, which the catch below rewraps
			// keeping only its message.
			w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(curFile.getAbsolutePath(), true), charset_name));
			
			w.write("Log opened: " + c.getTime());
			w.newLine();
			w.flush();
		}
		catch (IOException e) {
			throw new IOException(Translator.Opening_log_failed() + e.getMessage());
		}
	}
	/**
	 * The level is ignored.
	 */
	public void log(String m, int level) {
		log(m);
	}
	public void log (String m) {
		try {
			// One line per entry: current date, thread id and message joined by " - ".
			w.write(new java.util.Date() + " - " + Thread.currentThread().getId() + " - " + m + "\n");
			w.flush();
		} catch (IOException e) {
			// write failures are ignored
		}
	}
 
    /**
     * Writes each property as key: value on its own line with no timestamp; an IOException stops
     * the listing there.
     */
    public void log (Properties prop) {
        try {
             Enumeration enu = prop.keys();
             while (enu.hasMoreElements()) {
                 Object o = enu.nextElement();
                 Object v = prop.get(o);
                 w.write(o.toString()+": "+v.toString());
                 w.newLine();
                 w.flush();
             }
        } catch (IOException e) {
        }
    }
	/**
	 * The stack trace becomes one entry; if rendering fails, the translated error text is logged
	 * instead.
	 */
	public void log (Throwable t) {
		try {
			CharArrayWriter rpwriter = new CharArrayWriter();
			t.printStackTrace(new PrintWriter(rpwriter));
			log(rpwriter.toString(), 0);
		} catch (Throwable etwo) {
			log(Translator.Error_writing_log() + etwo.toString(), 0);
		}
	}
	/**
	 * super.finalize runs whether or not closing the writer fails.
	 */
	public void finalize() {
		try {
			w.close();
		} catch (Throwable t) {
			try {
				super.finalize();
			} catch (Throwable etwo) {}
			return;
		}
		try {
			super.finalize();
		} catch (Throwable t) {}	
	}
}
