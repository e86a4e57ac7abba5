/*
 * A singleton that runs submitted tasks on one shared fixed pool of five threads; extra tasks wait
 * in the queue until a thread is free.
 */
package com.lorlaro.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {
	private  static ThreadPoolFactory instance = new ThreadPoolFactory();
	   int max = 5;
	   /**
	    * max must be declared before this line, because field initializers run in order and a pool
	    * size of 0 would throw.
	    */
	   private ExecutorService executor  = Executors.newFixedThreadPool(max);

	   private ThreadPoolFactory(){
		   
	   }
	   
	   public static ThreadPoolFactory getInstance(){
		   return   instance;
	   }
	   
	   public void execute(Runnable run){
		   // The Future from submit is discarded, so an exception thrown by a task is kept in it
		   // and not reported anywhere.
		   executor.submit(run);
	   }
	}
