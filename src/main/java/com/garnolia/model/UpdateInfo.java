/*
 * Holds the version, description and APK URL that UpdateInfoParser reads from an update document.
 * Every field starts null and changes only through its setter.
 */
package com.garnolia.model;

public class UpdateInfo {
      private String version;
      private String description;
      private String apkUrl;

public String getVersion() {
                 return version;
    }
      public void setVersion(String version) {
                 this.version = version;
      }
      public String getDescription() {
                 return description;
    }
      public void setDescription(String description) {
                 this.description = description;
      }
      public String getApkUrl() {
                 return apkUrl;
      }
      public void setApkUrl(String apkUrl) {
                 this.apkUrl = apkUrl;
      }

}
