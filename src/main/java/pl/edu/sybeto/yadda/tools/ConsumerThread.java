/*
 * Runs a consumer on its own thread, fed through a small blocking queue. A producer calls produce
 * for each item and then finish, while run takes items and passes each one to consume, between
 * onStart and onFinish. An exception on the consumer thread is kept in ex and rethrown to the
 * producer by its next produce call or by finish.
 */
package pl.edu.sybeto.yadda.tools;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConsumerThread <T> extends Thread {
    protected Logger log= LoggerFactory.getLogger(this.getClass());
    public class Eof {
        
    }
    
    /**
     * Holds at most three pending items, so produce blocks while the consumer lags behind. The raw
     * type lets the Eof marker share the queue with the T items.
     */
    protected BlockingQueue entryQueue= new ArrayBlockingQueue(3);
    protected Thread owner;
    protected volatile Exception ex;
    
    
    public ConsumerThread(Thread owner) {
        super();
        setName(this.getClass().getName());
        this.owner= owner;
    }
    public void produce(T object) throws Exception {
        try {
            entryQueue.put(object);
            if (ex!=null) {
                throw ex;
            }
        } catch (InterruptedException e) {
            if (ex!=null) {
                throw ex;
            }
            throw e;
        }
        
    }
    public void finish() throws Exception {
        // The Eof marker ends the run loop once every earlier item has been consumed, and join
        // then waits for onFinish to complete.
        entryQueue.put(new Eof());
        try {
            join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (ex!=null) {
            throw ex;
        }
    }
    
    
    protected void onStart() throws Exception {
        
    }
    protected void onFinish() throws Exception {
        
    }
    
    
    protected abstract void consume(T object) throws Exception;
    
    
    public void run() {
        try {
            onStart();
            try {
                while (true) {
                    T item= null;
                    try {
                        Object rawItem= entryQueue.take();
                        if (rawItem instanceof ConsumerThread.Eof) {
                            break;
                        }
                        item= (T) rawItem;
                    } catch (InterruptedException e) {
                        break;
                    }
                    long start= System.currentTimeMillis();
                    consume(item);
                    long delta= System.currentTimeMillis()-start;
                    if (delta>1) {
                        log.debug(getName()+" took "+delta+"ms");
                    }
                }
            } finally {
                onFinish();
            }
        }  catch (Exception e) {
            ex= e;
            // Clearing the queue frees space, so a producer blocked in put can return and then see
            // ex.
            entryQueue.clear();
        }
    }


    
}
