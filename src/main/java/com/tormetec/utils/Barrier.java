/*
 * Wraps a CyclicBarrier so callers handle no checked exceptions. Await returns once the set number
 * of threads have called it, and the barrier then resets for another round.
 */
package com.tormetec.utils;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * Holds each thread that calls Await until the given number of threads have called it.
 */
public class Barrier
{
	private CyclicBarrier m_barrier = null;
	
	public Barrier(int parties)
	{
		m_barrier = new CyclicBarrier(parties);
	}
	
	public void Await()
	{
		try
		{
			m_barrier.await();
		}
		catch(InterruptedException | BrokenBarrierException ex)
		{
			// An interrupt simply ends the wait, as in WaitableBool
		}
	}
}
