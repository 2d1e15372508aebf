package com.fenrovik.jdbc;

/**
 * Cancel moves through three stages: requested (mustCancel), initiated, done (canceled). Each step
 * is taken by a synchronized method.
 */
public class ExecutionStatus {
	//whether a cancel shall be executed
	private boolean mustCancel = false;

	//whether the cancel has already been executed
	private boolean canceled = false;
	
	public boolean executionFinnished = false;
	public boolean stillExecuting = false;
	public boolean cancelInitiated = false;

	public synchronized void cancel(){
		// A cancel after one has completed is ignored, so a finished cancel is never requested
		// again.
		if(true==canceled)
			return;
		mustCancel = true;
	}
	
	public synchronized boolean isCanceled(){
		return canceled;
	}
	
	//takes a pending cancel request and marks the cancel as initiated
	public synchronized boolean mustCancel(){
		// Consumes the request: it returns true once per cancel() call and then moves the state to
		// initiated.
		if(false==mustCancel)
			return false;
		mustCancel = false;
		cancelInitiated = true;
		return true;
	}
	
	//takes an initiated cancel and marks it as done
	public synchronized boolean cancelInitiated(){
		if(false==cancelInitiated)
			return false;
		cancelInitiated = false;
		canceled = true;
		return true;
	}
	
	/**
	 * True at any stage of a cancel, including one only requested.
	 */
	public synchronized boolean wasCanceled(){
		if(cancelInitiated || canceled || mustCancel){
			return true;
		}else{
			return false;
		}
	}
}
