package com.bellenix.rtv.data.remote;

import com.a.a.a.a.a_2;
import com.a.a.a.b.c;
import com.a.a.a.c.d;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.utils.Logger;

@Deprecated
public class PictureDelete implements Runnable {
  String filename;

  public PictureDelete(String filename) {
    this.filename = filename;
  }

  @Override
  public void run() {
    d delete = new d(MyApplication.getAppLogger(), filename);
    delete.a(new a_2() {
      @Override
      public void onSuccess(String key) {
        Logger.debug("PictureDelete", "del success: " + filename);
      }

      @Override
      public void onFailure(String s, c e) {
        Logger.log(60, "PictureDelete", "failed to delete " + s + "ossException: " + e.getMessage());
      }
    });
  }
}
