/*
 * An ImageView that shows a bitmap frame on the main thread and clears its decoding state when
 * detached. drawFrameTask and recycleTask run through a main-looper handler, so they touch the
 * view and its fields only on the UI thread. run() is the Runnable body for the decode thread. It
 * posts the recycle only if a stop was requested, then drops the thread reference. Detaching sets
 * the stop flags and posts the recycle itself.
 */
package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class GifImageView extends ImageView implements View.OnTouchListener, Runnable {

  /**
   * Bound to the main looper, so work posted from the decode thread runs on the UI thread.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private RingBuffer gifDecoder;
  private Bitmap frame;
  private boolean running;
  private boolean started;
  private Thread decodeThread;
  private boolean stopRequested;
  private PickLoader.DownloadListener listener = null;
  private long startTime = -1;

  private final Runnable drawFrameTask = new Runnable() {
    @Override
    public void run() {
      // The recycled check is needed because drawing a recycled bitmap throws.
      if (GifImageView.this.frame != null && !GifImageView.this.frame.isRecycled()) {
        GifImageView.this.setImageBitmap(GifImageView.this.frame);
      }
    }
  };

  private final Runnable recycleTask = new Runnable() {
    @Override
    public void run() {
      GifImageView.this.frame = null;
      GifImageView.this.gifDecoder = null;
      GifImageView.this.decodeThread = null;
      GifImageView.this.stopRequested = false;
    }
  };

  public GifImageView(Context context) {
    super(context);
  }

  public GifImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void run() {
    if (this.stopRequested) {
      this.mainHandler.post(this.recycleTask);
    }

    this.decodeThread = null;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    switch (motionEvent.getAction()) {
      default:
        // This always returns false, so touches are never consumed here and reach other handlers
        // such as click listeners.
        return false;
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    this.running = false;
    this.started = false;
    this.stopRequested = true;
    // The recycle is posted rather than run inline, so any draw task already queued runs before
    // the frame is cleared.
    mainHandler.post(recycleTask);
  }
}
