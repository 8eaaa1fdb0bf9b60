/*
 * Downloads a URL synchronously into external storage, naming the file after the URL's last path
 * segment, and drives an optional ProgressDialog with the byte count. It blocks on network I/O, so
 * callers must run it off the main thread.
 */
package com.garnolia.net;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
      public static File downloadFile(String url, ProgressDialog pd) {
                 String filename = url.substring(url.lastIndexOf("/") + 1);
                 File file = new File(Environment.getExternalStorageDirectory(),
                                         filename);
                 // The old file is deleted first, so a non-200 response leaves no file on disk,
                 // yet the same File object is still returned. Callers have to check exists().
                 if (file.exists()) {
                           file.delete();
                    }

                 try {
                           HttpURLConnection uc = (HttpURLConnection) new URL(url)
                                                 .openConnection();
                           uc.setRequestMethod("GET");
                           uc.setConnectTimeout(5000);
                           int code = uc.getResponseCode();
                            if (code == 200) {
                                     if (pd != null)
                                              pd.setMax(uc.getContentLength());
                                     InputStream is = uc.getInputStream();
                                     FileOutputStream fos = new FileOutputStream(file);

                                     int len = 0;
                                     byte[] buffer = new byte[1024];
                                     int total = 0;
                                      while ((len = is.read(buffer)) != -1) {
                                                fos.write(buffer, 0, len);
                                                total += len;
                                                // 30 ms per chunk of at most 1024 bytes limits
                                                // throughput to roughly 34,000 bytes per second.
                                                Thread.sleep(30);
                                                 if (pd != null)
                                                            pd.setProgress(total);
                                          }
                                     fos.flush();
                                     fos.close();
                                     is.close();
                          }
                    } catch (Exception e) {
                                     e.printStackTrace();
                                     // Any failure, including a timeout mid-stream, removes the
                                     // partial file, but the returned File still points at that
                                     // path.
                                     file.delete();
                    }

                 return file;
      }

}
