/*
 * Places a view in a start state, then adds the calls that return it to its resting state onto the
 * given animator.
 */
package com.fenroza.app;

import android.view.View;
import android.view.ViewPropertyAnimator;

public abstract interface AnimationEffect
{
  public abstract void setInitialState(View view, int direction);

  public abstract void animateToState(View view, int direction, ViewPropertyAnimator animator);
}
