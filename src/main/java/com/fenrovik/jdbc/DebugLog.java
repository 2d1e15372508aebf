/*
 * Creates a new, uniquely named log file in a given directory and appends timestamped lines to it,
 * flushing after each write. The constructor picks the name, writes a header and keeps the
 * buffered writer. Every log method and finalize then use that writer. I/O errors inside the log
 * methods are swallowed, so a failed write does not reach the caller.
 */
package com.fenrovik.jdbc;

import java.io.IOException;

public class DebugLog {

  private java.io.BufferedWriter w;
  private static String OS = System.getProperty("os.name").toLowerCase();
    
  public DebugLog(String path, String charset) throws java.io.IOException {
    try {
      
      java.util.Calendar calendar =  java.util.Calendar.getInstance();
      // The name has the form jdbc_<year><month><day>_<hour><minute><second>.log, with each field
      // after the year padded to two digits.
      String filename ="jdbc_"+calendar.get(java.util.Calendar.YEAR);
      if (calendar.get(java.util.Calendar.MONTH)+1 < 10) 
        filename+="0"+(calendar.get(java.util.Calendar.MONTH)+1);
      else 
        filename+=(calendar.get(java.util.Calendar.MONTH)+1);
      if (calendar.get(java.util.Calendar.DAY_OF_MONTH) < 10) 
        filename+="0"+calendar.get(java.util.Calendar.DAY_OF_MONTH)+"_";
      else 
        filename+=calendar.get(java.util.Calendar.DAY_OF_MONTH)+"_";
      if (calendar.get(java.util.Calendar.HOUR_OF_DAY) < 10) 
        filename+="0"+calendar.get(java.util.Calendar.HOUR_OF_DAY);
      else 
        filename+=calendar.get(java.util.Calendar.HOUR_OF_DAY);
      
      if (calendar.get(java.util.Calendar.MINUTE) < 10) 
        filename+="0"+calendar.get(java.util.Calendar.MINUTE);
      else 
        filename+=calendar.get(java.util.Calendar.MINUTE);
      if (calendar.get(java.util.Calendar.SECOND) < 10) 
        filename+="0"+calendar.get(java.util.Calendar.SECOND);
      else 
        filename+=calendar.get(java.util.Calendar.SECOND);
      filename+=".log";


      // createNewFile returns false when the name exists, so up to 100 names are tried: the base
      // name, then base.1 through base.99; if all of them fail, the constructor throws.
      java.io.File file = new java.io.File(path, filename);
      int counter=1;
      int k=0;
      while(k < 100 && !file.createNewFile()) {         
        file = new java.io.File(path, filename+"."+(counter++));
        k++;
      }
      if (k >= 100) {
        throw new IOException(Translator.Cannot_create_logfile_at_this_location());
      }
      // Opens the file in append mode with the caller's charset.
      w = new java.io.BufferedWriter(
                          new java.io.OutputStreamWriter(
                                    new java.io.FileOutputStream(file
                                              .getAbsolutePath(), true),
                                    charset));
      w.write("Log opened: "+calendar.getTime());
      w.newLine();
      if (null != OS) {
    	  StringBuffer sb = new StringBuffer();
    	  sb.append(OS + " - ");
    	  sb.append(System.getProperty("os.version", "unknown version"));
    	  sb.append(" - ");
    	  sb.append(System.getProperty("os.arch", "unknown arch"));
    	  w.write("Running on " + sb.toString());
    	  w.newLine();
      }
      w.write("-------------------------------------------------------");
      w.newLine();
      w.flush();
      
      
    } catch (java.io.IOException e) {
      // Any I/O error from creating the file or writing the header is rethrown with a translated
      // prefix, and only the original message is kept.
      throw new java.io.IOException(Translator.Opening_log_failed()+e.getMessage());
    }
    
  }
  
  /**
   * The int argument is ignored.
   */
  public void log(String msg, int i) {
    log(msg);    
  }
  
  private String getCurrentTimeStamp() {
    // Creates a fresh SimpleDateFormat on each call, since that class is not thread-safe and
    // entries record the id of whichever thread logs.
    java.text.SimpleDateFormat sdfDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    java.util.Date now = new java.util.Date();
    return sdfDate.format(now);
  }

  public void log(String message) {
    try {
      // Each entry line holds the timestamp, the thread id and the message, separated by " - ".
      w.write(getCurrentTimeStamp()+" - "+Thread.currentThread().getId()+" - "+message+"\n");      
      w.flush();
    } catch (java.io.IOException e) {}
  }
  
  /**
   * Writes one "key: value" line per property, without a timestamp.
   */
  public void log(java.util.Properties p) {
    try {
      java.util.Enumeration e = p.keys();
      Object key;
      Object value;
      while (e.hasMoreElements()) {
        key=e.nextElement();
        value = p.get(key);
        w.write(key.toString()+": "+value.toString());
        w.newLine();
        w.flush();
      }
    } catch (java.io.IOException e) {}
  }

  public void log(Throwable e) {
    try {
      // Captures the full stack trace as text in memory so that it is written as a single log
      // entry.
      java.io.CharArrayWriter cw = new java.io.CharArrayWriter();
      e.printStackTrace(new java.io.PrintWriter(cw));      
      log(cw.toString(),0);      
    } catch (Throwable t) {
      log(Translator.Error_writing_log()+t.toString(),0);      
    }
  }
  
  /**
   * Closes the writer and calls super.finalize on both paths, ignoring any error from either.
   */
  public void finalize() {
    try {
      w.close();
    }catch (Throwable e) {
      try{
        super.finalize();
      }catch(Throwable et){}
      return;
    }
    try {
	super.finalize();
    }catch(Throwable et){}
  }
}
