/*
 * A text view that, when inflated from XML, reads an optional prefix and suffix from its styled
 * attributes, loads the funny_quotes string array, shuffles it in place and shows one quote
 * between the prefix and suffix. stop() clears pending handler callbacks and any running view
 * animation. Detaching from the window, or being set to a visibility other than VISIBLE, calls
 * stop() while running is true.
 */
package com.lorbefen.android.loader.funnyloader;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorbefen.android.R;

import java.util.Arrays;
import java.util.Collections;

public class FunnyLoader extends AppCompatTextView {

  private Handler handler;

  private String[] quotes;
  private int quoteIndex = 0;

  private boolean running = false;

  private String suffix = "";
  private String prefix = "";

  public FunnyLoader(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * readAttributes must run before initView so that prefix and suffix are set before the first
   * setText.
   */
  public FunnyLoader(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    readAttributes(context, attrs);
    initView();
  }

  private void initView() {

    AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);

    AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

    running = false;
    handler = new Handler();

    quotes = getResources().getStringArray(R.array.funny_quotes);

    // Arrays.asList is backed by the array, so this shuffles quotes in place
    Collections.shuffle(Arrays.asList(quotes));

    setText(prefix + quotes[++quoteIndex] + suffix);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
        attrs, R.styleable.FunnyLoader, 0, 0
    );

    try {
      // A missing attribute yields null and is replaced with "", so concatenation never shows the
      // text "null".
      prefix = styledAttributes.getString(2) == null ? "" :
          styledAttributes.getString(2);

      suffix = styledAttributes.getString(1) == null ? "" :
          styledAttributes.getString(1);

      styledAttributes.getInteger(0, 2_000);

    } finally {
      // Recycling inside finally returns the TypedArray even if one of the reads throws.
      styledAttributes.recycle();
    }
  }

  private void cancelAnimation() {
    // A null token removes every pending callback and message on this handler.
    handler.removeCallbacksAndMessages(null);
    if (getAnimation() != null) {
      getAnimation().cancel();
    }
  }

  public void stop() {
    cancelAnimation();
    running = false;
  }

  @Override
  protected void onDetachedFromWindow() {
    if (running) {
      stop();
    }
    super.onDetachedFromWindow();
  }

  @Override
  public void setVisibility(int visibility) {
    // Applies to both INVISIBLE and GONE.
    if (visibility != View.VISIBLE && running) {
      stop();
    }
    super.setVisibility(visibility);
  }
}
