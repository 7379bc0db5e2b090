/*
 * Routes Android messages to a handler that a thread subclass binds later, keeping them in a
 * locked pending list until then. bindHandler flushes that list in arrival order. finish empties
 * it, sends one last message, and from then on every further dispatch is dropped. cancelMessages
 * removes messages by what code from whichever side currently holds them.
 */
package com.bellenix.rtv.utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Locale;

public class MessageThread extends Thread {
    public String tag = "MyThreadBase";

    private ArrayList pendingMessages = new ArrayList();
    public Handler handler = null;
    private boolean closing = false;
    
    
    
    /**
     * The final message goes out before closing is set, so the closing check does not drop it.
     */
    protected final void finish( Message finishMsg ) {
    	this.clearPendingMessages();
    	if( null != finishMsg ) {
    		dispatchMessage(finishMsg);
    	}
    	closing = true;
    }

    public final void clearPendingMessages() {
        synchronized (pendingMessages) {
            if (pendingMessages.size() > 0) {
                pendingMessages.clear();
            }
        }
    }

    public final boolean cancelMessages(int msgWhat) {
        boolean rt = false;

        // When a bound handler holds the code, only its queue is purged; the pending list is
        // searched only when that is not the case.
        if (null != handler && handler.hasMessages(msgWhat)) {
            handler.removeMessages(msgWhat);
            rt = true;
        } else {
            synchronized (pendingMessages) {
                if (pendingMessages.size() > 0) {
                    // Walking from the end means a removal never shifts indexes still to be
                    // checked; removing index 3 of 5 leaves 0 to 2 in place.
                    int index = pendingMessages.size() - 1;
                    while (index >= 0) {
                        Message msg = (Message) pendingMessages.get(index);
                        if (msg.what == msgWhat) {
                            pendingMessages.remove(index);
                            rt = true;
                        }
                        --index;
                    }
                }
            }
        }

        return rt;
    }

    public final void obtainAndDispatch(int what, int arg1, int what2, Object obj) {
    	// Message.obtain is given the current handler as target, which may still be null while the
    	// message waits in the pending list.
    	dispatchMessage(Message.obtain(handler, what, arg1, what2, obj));
    }

    public final void dispatchMessage(Message msg) {
        if(null == msg) {
            return;
        }
        
        if( closing ) {
        	Logger.a(tag, String.format(Locale.US, "dispatchMsg drop 0x%x in closing", msg.what));
        }
        else if (null != handler) {
            if (null != msg)
                handler.sendMessage(msg);
        } else {
            if (null != msg)
                synchronized (pendingMessages) {
                	// the thread may have set its handler and flushed the pending messages since the check above
                	if (null != handler) handler.sendMessage(msg); else pendingMessages.add(msg);
                	pendingMessages.size();
                }
        }
    }

    public final void dispatchDelayedMessage(Message msg, long delayedTime) {
    	if( closing ) {
        	Logger.a(tag, String.format(Locale.US, "dispatchDelayMsg drop 0x%x in closing", msg.what));
    	}
    	else if (null != msg) {
	        if (null != handler)
	            handler.sendMessageDelayed(msg, delayedTime);
	        else
	            synchronized (pendingMessages) {
	            	pendingMessages.add(msg);
	            }
    		}
    	}

	/**
	 * If a handler was already bound, the pending list is discarded before rebinding. Otherwise,
	 * pending messages are sent to the new handler from the front, in queue order.
	 */
	protected final void bindHandler(Handler handler2) {
		if (null != this.handler) {
			synchronized (pendingMessages) {
				int msgSize = pendingMessages.size();
				if (msgSize != 0) {
					pendingMessages.clear();
				}
			}
		}

		handler = handler2;
		if (null != this.handler) {
			synchronized (pendingMessages) {
				int size = pendingMessages.size();
				while (size != 0) {
					this.handler.sendMessage((Message) pendingMessages.remove(0));
					--size;
				}
			}
		}
	}

}
