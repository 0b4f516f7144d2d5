/*
 * Activity that, when created, runs the app initializer with itself and a null second argument,
 * then starts a BannerReloadThread on itself.
 */
package com.qo.android.filemanager;

import android.app.Activity;
import android.os.Bundle;

import unnamed.AppInitializer;
import unnamed.BannerReloadThread;

public class ReloadBannerActivity extends Activity
{
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      AppInitializer.initialize(this, null);

      new BannerReloadThread(this).start();
   }
}
