/*
 * Helpers that give a view a short press animation and that replay a synthetic vertical drag on a
 * view by dispatching touch events. The press helper installs a touch listener that starts a 100
 * ms nudge on press and a return nudge on release. Each swipe helper sends one down event, ten
 * move events and one up event. The down helper spreads them out with postDelayed, and the up
 * helper sends them all at once.
 */
package com.obbedex.store.utils;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class UiUtil {

	/**
	 * The listener returns false, so the touch is not consumed and the view's own click and press
	 * handling still get the event. Each call replaces any touch listener already set on the view.
	 */
	public static void attachPressAnimation(final View button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					animatePressDown(button);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					animatePressUp(button);
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Events move along y from 0 toward distance. For time 500 and distance 300, dTime is 50 and
	 * dx is 30, so moves at y 30, 60 … 300 are posted 50, 100 … 500 ms later, and the up at y 300
	 * is posted at 600 ms. A time under 10 gives dTime 0, which falls back to 50 ms, and distance
	 * 0 gives steps of 50.
	 */
	public static void simulateSwipeDown(final View rootview, int time, int distance) {
		int step = 10;

		long startTime = SystemClock.uptimeMillis();
		long current = SystemClock.uptimeMillis() + 100;
		MotionEvent ev1 = MotionEvent.obtain(startTime, current,
				MotionEvent.ACTION_DOWN, 0, 0, 0);
		rootview.dispatchTouchEvent(ev1);

		int dx = distance / step;
		int dTime = time / step;
		if (dTime == 0) {
			dTime = 50;
		}
		if (distance == 0) {
			dx = 50;
		}
		final MotionEvent ev4;
		for (int i = 1; i <= step; i++) {
			final MotionEvent ev = MotionEvent.obtain(
					dTime * i + startTime,
					dTime * i + current,
					MotionEvent.ACTION_MOVE,
					0,
					0 + dx * i, 0);
			// Only the down event is dispatched at once. Later events run from the view's message
			// queue.
			rootview.postDelayed(new Runnable() {
				@Override
				public void run() {
					rootview.dispatchTouchEvent(ev);
				}
			}, dTime * i);
		}

		ev4 = MotionEvent.obtain(
				startTime + dTime * step + 50,
				current + dTime * step + 50,
				MotionEvent.ACTION_UP,
				0,
				0 + distance, 0);
		rootview.postDelayed(new Runnable() {
			@Override
			public void run() {
				rootview.dispatchTouchEvent(ev4);
			}
		}, dTime * step + 100);
	}
	
/**
 * Sends the same sequence toward negative y, but every event is dispatched synchronously before
 * the method returns, so the eventTime values are the only timing a receiver sees.
 */
public static void simulateSwipeUp(View rootview, int time, int distance) {
		
		long startTime = SystemClock.uptimeMillis();
		long current = SystemClock.uptimeMillis() + 100;
		int step = 10;
		MotionEvent ev1 = MotionEvent.obtain(
				startTime,
				current, 
				MotionEvent.ACTION_DOWN,
				0,
				0 - 0,
				0);
		rootview.dispatchTouchEvent(ev1);
		
		int dx = distance/step;
		int dTime = time/step;
		if(dTime == 0) {
			dTime = 50;
		}
		if (distance == 0) {
			dx = 50;
		}
		for(int i=1; i<=step; ++i) {
			MotionEvent moveEvent = MotionEvent.obtain(
					dTime*i+startTime, 
					dTime*i+current, 
					MotionEvent.ACTION_MOVE,
					0,
					0 - dx * i, 0);
			rootview.dispatchTouchEvent(moveEvent);
		}
		MotionEvent ev3 = MotionEvent.obtain(
				startTime+dTime*step + 50,
				current+dTime*step + 50,
				MotionEvent.ACTION_UP,
				0,
				0 - distance,
				0);
		rootview.dispatchTouchEvent(ev3);
	}

	private static void animatePressDown(final View button) {
		final AnimatorSet downAnimator = new AnimatorSet();
		downAnimator.playTogether(ObjectAnimator.ofFloat(button, "translationX", new float[] { 0.0F, 1.0F }), ObjectAnimator.ofFloat(button, "translationY", new float[] { 0.0F, 1.0F }));
		downAnimator.setDuration(100);
		downAnimator.setInterpolator(new DecelerateInterpolator());
		downAnimator.start();
	}

	private static void animatePressUp(final View button) {
		final AnimatorSet upAnimator = new AnimatorSet();
		upAnimator.playTogether(ObjectAnimator.ofFloat(button, "translationX", new float[] { 1.0F, 0.0F }), ObjectAnimator.ofFloat(button, "translationY", new float[] { 1.0F, 0.0F }));
		upAnimator.setDuration(100);
		upAnimator.setInterpolator(new DecelerateInterpolator());
		upAnimator.start();
	}
}
