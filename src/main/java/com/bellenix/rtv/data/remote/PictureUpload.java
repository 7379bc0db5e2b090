package com.bellenix.rtv.data.remote;

import com.a.a.a.b.c;
import com.a.a.a.c.d;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.utils.Logger;

import java.io.FileNotFoundException;

@Deprecated
public class PictureUpload implements Runnable {
  String fname = null;
  String url = null;

  public PictureUpload(String filename) {
    fname = filename;
  }

  @Override
  public void run() {
    try {
      d upload = new d(MyApplication.getAppLogger(), "00RtvPic/" + fname);
      upload.a(MyApplication.getInstance().getFilesDir().toString() + "/" + fname, "JPEG");
      upload.a();
      url = upload.b();
    } catch (FileNotFoundException e) {
      Logger.log(60, "PctureUpload", "FileNotFoundException: " + e.getMessage() + " for pic: " + fname);
    } catch (c e) {
      Logger.log(60, "PctureUpload", "OSSException: " + e.getMessage() + " for pic: " + fname);
    }
  }

  public String getUrl() {
    return url;
  }
}
