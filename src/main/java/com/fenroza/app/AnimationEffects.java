/*
 * Maps an integer type code to an AnimationEffect. Each nested class pairs a start pose set in
 * setInitialState with the animator calls in animateToState that undo it. Where the sliding and
 * rotating effects use direction, it multiplies their offsets, so the view starts on one side or
 * the other. Codes with no case get NoEffect, which leaves the view alone.
 */
package com.fenroza.app;

import android.view.View;
import android.view.ViewPropertyAnimator;

public final class AnimationEffects
{
  /**
   * For example, forType(12) returns a FadeEffect, and forType(7) falls to the default and returns
   * a NoEffect.
   */
  public static AnimationEffect forType(int type)
  {
    AnimationEffect effect;
    switch (type)
    {
    case 2:
      effect = new FlipXEffect();
      break;
    case 3:
      effect = new FlipYEffect();
      break;
    case 15:
      effect = new HorizontalSlideEffect();
      break;
    case 16:
      effect = new RotateYSlideEffect();
      break;
    case 12:
      effect = new FadeEffect();
      break;
    case 14:
      effect = new VerticalFadeSlideEffect();
      break;
    default:
      effect = new NoEffect();
    }
    return effect;
  }

  static final class FadeEffect
    implements AnimationEffect
  {
    @Override
    public final void setInitialState(View view, int direction)
    {
      view.setAlpha(0.0F);
    }

    @Override
    public final void animateToState(View view, int direction, ViewPropertyAnimator animator)
    {
      animator.alpha(1.0F);
    }
  }

  static final class HorizontalSlideEffect
    implements AnimationEffect
  {
    @Override
    public final void setInitialState(View view, int direction)
    {
      // The halving uses integer division: for a width of 301 and a direction of -1, the view
      // starts at -150, half a width to the left.
      view.setTranslationX(direction*(view.getWidth() / 2));
    }

    @Override
    public final void animateToState(View view, int direction, ViewPropertyAnimator animator)
    {
      animator.translationX(0.0F);
    }
  }

  static final class VerticalFadeSlideEffect
    implements AnimationEffect
  {
    @Override
    public final void setInitialState(View view, int direction)
    {
      view.setAlpha(0.3F);
      // Starts a whole view height away at 30% opacity, then slides back and fades to fully opaque
      // together.
      view.setTranslationY(direction*view.getHeight());
    }

    @Override
    public final void animateToState(View view, int direction, ViewPropertyAnimator animator)
    {
      animator.translationY(0.0F).alpha(1.0F);
    }
  }

  static final class FlipYEffect
    implements AnimationEffect
  {
    @Override
    public final void setInitialState(View view, int direction)
    {
      // The pivot is the left edge at mid-height, so the view turns edge-on around that edge.
      view.setPivotX(0.0F);
      view.setPivotY(view.getHeight() / 2);
      view.setRotationY(90.0F);
    }

    @Override
    public final void animateToState(View view, int direction, ViewPropertyAnimator animator)
    {
      // This is a relative rotation, so it ends at 0 only if setInitialState has set 90 first.
      animator.rotationYBy(-90.0F);
    }
  }

  static final class RotateYSlideEffect
    implements AnimationEffect
  {
    @Override
    public final void setInitialState(View view, int direction)
    {
      view.setPivotX(view.getWidth() / 2);
      view.setPivotY(view.getHeight() / 2);
      // With a direction of 1 the view starts turned 90° and shifted one width right;
      // animateToState sets absolute zeros, so the end pose does not depend on the start.
      view.setRotationY(90 * direction);
      view.setTranslationX(view.getWidth()*direction);
    }

    @Override
    public final void animateToState(View view, int direction, ViewPropertyAnimator animator)
    {
      animator.rotationY(0.0F);
      animator.translationX(0.0F);
    }
  }

  static final class FlipXEffect
    implements AnimationEffect
  {
    @Override
    public final void setInitialState(View view, int direction)
    {
      view.setPivotX(view.getWidth() / 2);
      view.setPivotY(view.getHeight() / 2);
      view.setRotationX(90 * direction);
      view.setTranslationY(view.getHeight()*direction);
    }

    @Override
    public final void animateToState(View view, int direction, ViewPropertyAnimator animator)
    {
      // Both calls are relative: with a direction of 1, rotationX goes from 90 to 0 and
      // translationY from one height to 0, assuming the view had no other offset before
      // setInitialState.
      animator.rotationXBy(-90*direction);
      animator.translationYBy(-view.getHeight()*direction);
    }
  }

  static final class NoEffect
    implements AnimationEffect
  {
    @Override
    public final void setInitialState(View view, int direction)
    {
    }

    @Override
    public final void animateToState(View view, int direction, ViewPropertyAnimator animator)
    {
    }
  }
}
