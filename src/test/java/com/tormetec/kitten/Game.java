/*
 * Runs a Callable on a new thread while the test thread keeps pumping the Robolectric main looper,
 * so code that posts to the main thread and then waits can finish. Call is Start followed by
 * Finish.
 */
package com.tormetec.kitten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLooper;

/**
 * Calls the Java side as the native game does, from a thread of its own, while the main looper
 * runs.
 */
public class Game
{
	public static <T> FutureTask<T> Start(Callable<T> call)
	{
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		return task;
	}

	public static <T> T Finish(FutureTask<T> task) throws Exception
	{
		// Without idling here, work the task posted to the main looper would never run, and a task
		// waiting on it would never end.
		while (!task.isDone())
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		// One last idle runs anything posted just before the task finished. get then returns the
		// value, or rethrows the task's failure wrapped in an ExecutionException.
		ShadowLooper.idleMainLooper();
		return task.get();
	}

	public static <T> T Call(Callable<T> call) throws Exception
	{
		return Finish(Start(call));
	}

	/** Runs the main looper until the activity has started an intent sender, such as the store's. */
	public static IntentSenderRequest AwaitIntentSender(Activity activity) throws InterruptedException
	{
		// Waits with no time limit.
		while (shadowOf(activity).getLastIntentSenderRequest() == null)
		{
			Thread.sleep(5);
			ShadowLooper.idleMainLooper();
		}
		return shadowOf(activity).getLastIntentSenderRequest();
	}
}
