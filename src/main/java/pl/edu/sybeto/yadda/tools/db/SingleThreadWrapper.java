/*
 * Spring factory bean that wraps a target in a dynamic proxy, so that every call on the proxy runs
 * on one dedicated thread. afterPropertiesSet builds the handler, which starts that thread, and
 * then builds the proxy for the given interfaces. getObject returns the proxy, and destroy
 * interrupts the thread. Each invoke hands a request to the thread through one SynchronousQueue
 * and waits for the response on another.
 */
package pl.edu.sybeto.yadda.tools.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.SynchronousQueue;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class SingleThreadWrapper implements FactoryBean, InitializingBean, DisposableBean {

	 MyInvocationHandler ih;
	 Object target;
	 Class[] targetClasses;
	 Object proxy;
	
	
	class MyInvocationHandler implements InvocationHandler {
	
		protected class Request {
			protected Method method;
			protected Object[] args;
		}
	
		protected class Response {
			protected Object result;
			protected Throwable resultThrowable;
		}
		
	
		/**
		 * A SynchronousQueue has no capacity, so the caller's put blocks until the worker takes
		 * the request, and the worker's put blocks until a caller takes the response.
		 */
		protected SynchronousQueue<Request> requestQueue = new SynchronousQueue<Request>(); 
		protected SynchronousQueue<Response> responseQueue = new SynchronousQueue<Response>(); 
	
		protected Thread t;
		public MyInvocationHandler(final Object target) {
			super();
			t= (new Thread() {
	
				public String toString() {
					return "Wrapper thread for "+target.toString();
				}
				
				public void run() {
					try {
						while (true) {
							Request req= requestQueue.take();
							Response resp= new Response();
							try {
								// Method.invoke wraps exceptions from the target in
								// InvocationTargetException; the target's own one is handed back.
								resp.result= req.method.invoke(target, req.args);
							} catch (InvocationTargetException w) {
								resp.resultThrowable= w.getTargetException();
							} catch (Throwable w) {
								resp.resultThrowable= w;
							}
							responseQueue.put(resp);
						}
					} catch (InterruptedException e) {
						return;
					}
				}
			});
			t.start();
		}
	
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Request req= new Request();
			req.method= method;
			req.args= args;
			requestQueue.put(req);
			Response resp= responseQueue.take();
			if (resp.resultThrowable!=null) {
				// Rethrowing here carries an exception raised on the worker thread over to the
				// calling thread.
				throw resp.resultThrowable;
			} else {
				return resp.result;
			}
		}
		public void stop() {
			t.interrupt();
		}
	
	}

	public SingleThreadWrapper(Object target, Class[] targetClasses) {
		this.target= target;
		this.targetClasses= targetClasses;
	}

	public void afterPropertiesSet() throws Exception {
		ih = new MyInvocationHandler(target);
		// The proxy uses the class loader of the first interface and implements all of
		// targetClasses, so targetClasses needs at least one entry.
		proxy= Proxy.newProxyInstance(targetClasses[0].getClassLoader(),
		                 targetClasses,
		                 ih);
	}

	public void destroy() throws Exception {
		if (ih!=null) {
			ih.stop();
		}
	}

	public Object getObject() throws Exception {
		return proxy;
	}

	public Class getObjectType() {
		return null;
	}

	public boolean isSingleton() {
		return true;
	}

	
}
