/*
 * Lets threads block in Await until another thread calls SetTrue, which wakes all waiters. The
 * flag then stays true, so later Await calls return at once until Reset clears it. A single lock
 * guards the flag.
 */
package com.tormetec.utils;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WaitableBool
{
	private class BooleanRef {	
		public boolean value;
	};
	
	private BooleanRef m_ref = null; 
	private Lock m_lock = null;
	private Condition m_becomesTrue = null;
	
	public WaitableBool()
	{
		m_ref = new BooleanRef();
		m_ref.value = false;
		
		m_lock = new ReentrantLock();
		m_becomesTrue = m_lock.newCondition();
	}
	
	public void Await()
	{		
		m_lock.lock();
		
		try
		{
			// The flag is rechecked after each wake to cover spurious wakeups, and also a Reset
			// that runs before the woken thread gets the lock back.
			while(!m_ref.value)
			{
				m_becomesTrue.await();
			}
		}
		catch(InterruptedException ex)
		{
			// An interrupt ends the wait; the thread's interrupt status is restored for the caller.
			Thread.currentThread().interrupt();
		}
		finally
		{				
			m_lock.unlock();
		}
	}
	
	public void SetTrue()
	{
		m_lock.lock();
		try
		{	
			m_ref.value = true;
			m_becomesTrue.signalAll();
		}
		finally
		{
			m_lock.unlock();
		}
	}
	
	public void Reset()
	{
		m_lock.lock();
		try
		{	
			// Reset signals nothing; threads already waiting stay blocked until the next SetTrue.
			m_ref.value = false;
		}
		finally
		{
			m_lock.unlock();
		}
	}	
}
