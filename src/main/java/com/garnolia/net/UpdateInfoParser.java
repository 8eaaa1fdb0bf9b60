/*
 * Reads an update document from a stream as UTF-8 with a pull parser. It fills an UpdateInfo from
 * the text of version, description and apkurl elements at any depth. Tag names match
 * case-sensitively, and a later element with the same name overwrites an earlier one.
 */
package com.garnolia.net;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import com.garnolia.model.UpdateInfo;

public class UpdateInfoParser {
      public static UpdateInfo parse(InputStream is) {
                 XmlPullParser p = Xml.newPullParser();
                 UpdateInfo info = new UpdateInfo();
                 try {
                           p.setInput(is, "UTF-8");
                           int type = p.getEventType();
                            while (type != XmlPullParser.END_DOCUMENT) {
                                     switch (type) {

                                     case
XmlPullParser.START_TAG:
                                               if ("version".equals(p.getName()))
                                                         info.setVersion(p.nextText());
                                               else if ("description".equals(p.getName()))
                                                         info.setDescription(p.nextText());
                                               else if ("apkurl".equals(p.getName()))
                                                         info.setApkUrl(p.nextText());
                                               break;
                                     default:
                                               break;
                                     }
                                     type = p.next();

                          }

                    } catch (Exception e) {
                                     // Parse errors are only printed, so the caller gets whatever
                                     // fields were set before the failure, possibly all null.
                                     e.printStackTrace();
                    }

                 return info;
      }

}
