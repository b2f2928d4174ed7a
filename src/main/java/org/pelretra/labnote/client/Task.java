/*
 * A background thread that reports to one listener; cancel sets a flag subclasses can read and
 * wakes any thread waiting on the task's monitor.
 */
package org.pelretra.labnote.client;

public abstract class Task extends Thread{
	private TaskListener listener;
	protected boolean toCancel = false;

	public Task(TaskListener listener){
		this.listener = listener;
	}

	protected void updateListener(){
		listener.taskUpdate(this);
	}
	
	public abstract double getPercentage();
	public synchronized void cancel() {
		toCancel = true;		
		notifyAll();
	}

	public static interface TaskListener{
		public void taskUpdate(Task source);
		public void taskFinished(Task source);
	}
	
	public void taskFinished(){
		listener.taskUpdate(this);
		listener.taskFinished(this);
	}
	/**
	 * The listener sees a failure just like a normal finish; the exception is only printed.
	 */
	public void taskFailed(Exception e){
		e.printStackTrace();		
		taskFinished();
	}
	
	
}
