/*
 * Appends timestamped debug lines to the file named by Config.fileLogName while Config.fileLog is
 * set. One static writer is shared, and writing, flushing and closing go through lock; init opens
 * it in append mode and must run before d writes anything, flush pushes buffered lines out, and
 * close stops logging until the next init. Each line carries time, thread name and the calling
 * class, method and line.
 */
package plasma.graphics.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import plasma.editor.ver2.config.Config;

public class FileLog {
  
  private static PrintWriter file;
  /**
   * SimpleDateFormat is not thread-safe, so it is only used inside the lock.
   */
  @SuppressLint("SimpleDateFormat")
  private static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
  private static final Object lock = new Object();
  
  /**
   * Returns true only when the file was opened; an open failure goes to Android's log and returns
   * false.
   */
  public static boolean init(){
    boolean res = false;
    
    synchronized (lock) {
      if (file != null){
        file.close();
      }
      
      if (Config.fileLog) {
        try {
          // Passing true appends to an existing file rather than truncating it.
          FileOutputStream fos = new FileOutputStream(new File(Config.fileLogName), true);
          file = new PrintWriter(fos);
          d("Log file inited");
          res = true;
        } catch (Throwable e) {
          Log.e("FileLog", "unable to open file", e);
        }
      } else {
        if (file != null){
          file.close();
        }
      }
    } 
    
    return res;
  }
  
  /**
   * The writer has no auto-flush, so lines stay buffered until flush or close.
   */
  public static void flush(){
    synchronized (lock) {
      if (file != null) {
        file.flush();
      }
    }
  }
  
  public static void close(){
    synchronized (lock) {
      if (file != null){
        d("Log file closed");
        file.close();
      }
      file = null;
    }
  }
  
  public static void d(String message){
    d(message, null);
  }
  
  /**
   * The null check outside the lock skips locking when no file is open; it is repeated inside
   * because close may run in between.
   */
  public static void d(String message, Throwable e){
    if (!Config.fileLog){
      return;
    }
    if (file == null)  return;
    synchronized (lock) {
      if (file == null)  return;
      StringBuilder sb = new StringBuilder();
      sb.append('[').append(sdf.format(new Date())).append(']');
      sb.append('[').append(Thread.currentThread().getName()).append(']');
      StackTraceElement ste = null;
      boolean d = false;
      StackTraceElement [] stes = Thread.currentThread().getStackTrace();
      // Finds the caller: skips frames until the run of frames named d (both overloads) and takes
      // the first frame after it; if none follows, ste ends null and no caller fields are written.
      for (int i =0; i < stes.length; i++){
        ste = stes[i];
        if ("d".equals(ste.getMethodName())){
          d = true;
        } else if (d){
          break;
        }
        ste = null;
      }
      if (ste != null){
        sb.append('[').append(ste.getClassName()).append(']');
        sb.append('[').append(ste.getMethodName()).append(']');
        sb.append('[').append(ste.getLineNumber()).append(']');
      }
      sb.append(' ');
      sb.append(message);
      if (e != null){
        sb.append('\n');
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);
        e.printStackTrace(pw);
        pw.close();
        sb.append(baos.toString());
      }
      file.println(sb.toString());
    }
  }
}
