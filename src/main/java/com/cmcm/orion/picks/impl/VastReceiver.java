/*
 * Turns screen, unlock and volume broadcasts into callbacks on weakly held listeners. register
 * creates the single receiver on the application context. unregister removes it only when the
 * listener list is empty. userPresent tracks whether the user counts as present. It is set after a
 * broadcast in which at least one listener was told onUserPresent, and cleared on screen off. This
 * lets presence fire again only after the screen has turned off, whether it comes from an unlock
 * or from the screen turning on without a keyguard.
 */
package com.cmcm.orion.picks.impl;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VastReceiver extends BroadcastReceiver {
  private static VastReceiver instance = null;
  private static boolean userPresent = false;


  /**
   * 保存监听对象
   */
  private static final List<WeakReference<PickLoader.DownloadListener>> listeners = new ArrayList<WeakReference<PickLoader.DownloadListener>>();

  public VastReceiver() {

  }

  /**
   * 添加监听
   *
   * @param listener
   */
  public static void addListener(PickLoader.DownloadListener listener) {
    if (null != listener) {
      listeners.add(new WeakReference<PickLoader.DownloadListener>(listener));
    }
  }

  /**
   * Listeners are matched by identity and only the first match is removed. A null argument removes
   * the first reference whose listener has been collected.
   */
  public static void removeListener(PickLoader.DownloadListener listener) {
    WeakReference<PickLoader.DownloadListener> tmp = null;
    for (WeakReference<PickLoader.DownloadListener> listenerWeakReference : listeners) {
      if (listenerWeakReference.get() == listener) {
        tmp = listenerWeakReference;
        break;
      }
    }

    if (null != tmp) {
      listeners.remove(tmp);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Whether the user has just become present is decided once for the broadcast: every listener
    // is told, then the flag is set.
    boolean becamePresent = false;
    for (WeakReference<PickLoader.DownloadListener> wl : listeners) {
      if (null == wl)
        continue;

      PickLoader.DownloadListener sl = wl.get();
      if (null != sl) {
        String action = intent.getAction();
        // The flag is reset only when a live listener exists, so that the next unlock or unlocked
        // screen-on fires onUserPresent again.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
          userPresent = false;
          sl.onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
          // The flag is set only after the loop, so every listener gets onUserPresent for the same
          // unlock broadcast.
          if (!userPresent) {
            becamePresent = true;
            sl.onUserPresent();
          }
        } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
          sl.onVolumeChanged();
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
          // 不处理
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
          if (userPresent == false) {
            boolean locked = true;
            if (context != null) {
              KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
              if (km != null) {
                // Before Jelly Bean, and when there is no context or KeyguardManager, the screen
                // counts as locked, so presence waits for USER_PRESENT.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                  locked = km.isKeyguardLocked();
                } else {
                  locked = true;
                }
              }
            }
            if (!locked) {
              becamePresent = true;
              sl.onUserPresent();
            }
          }
        }
      }
    }
    if (becamePresent) {
      userPresent = true;
    }
  }

  public static void register(Context context) {
    // Only the first call registers. It uses the application context, so the registration is not
    // tied to the caller's activity.
    if (null != context && null == instance) {
      instance = new VastReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      filter.addAction(Intent.ACTION_USER_PRESENT);
      filter.addAction(Intent.ACTION_SCREEN_ON);
      filter.addAction("android.media.VOLUME_CHANGED_ACTION");
      filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
      context.getApplicationContext().registerReceiver(instance, filter);
    }
  }

  public static void unregister(Context context) {
    // The receiver is kept while any reference, live or collected, remains in the list.
    if (null != context && null != instance && listeners.size() == 0) {
      context.getApplicationContext().unregisterReceiver(instance);
      instance = null;
    }
  }
}
