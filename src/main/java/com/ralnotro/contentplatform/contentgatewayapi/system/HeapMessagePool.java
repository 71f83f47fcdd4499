package com.ralnotro.contentplatform.contentgatewayapi.system;

import com.ralnotro.middleware.system.HeapMessage;
import com.ralnotro.middleware.system.IHeapMessageFactory;

/**
 * HeapMessage pool allows to reuse instances of HeapMessage and not to create them every time
 * new message is being published/recieved
 *
 */
public class HeapMessagePool implements IHeapMessageFactory {

    /**
     * Allocate pool of HeapMessages
     * @param poolSize defines maximal number of HeapMessage objects in the pool
     * @param byteArraySize indicates size of byte array buffer for internal HeapMessage object
     */
    public HeapMessagePool (int poolSize, int byteArraySize) {
        cachedHeapMessages = new HeapMessage[poolSize];
        this.poolSize = poolSize;
        this.byteArraySize = byteArraySize;

        for (int i = 0; i < poolSize; ++i) {
            // fill the pool through disposeHeapMessage
            disposeHeapMessage(new HeapMessage(byteArraySize, false));
        }
    }

    /**
     * Gives either cached object of HeapMessages or create new one if all cached messages were
     * consumed, see {@link #disposeHeapMessage}
     * @param messageType message type when new HeapMessage is created
     * @param messageSize message size when new HeapMessage is created
     * @return HeapMessage object can be acquired either from the cache or created,
     * for other message types the cache is not used
     */
    @Override
    public HeapMessage createHeapMessage(char messageType, int messageSize) {
        HeapMessage cachedHeapMessage;
        switch (messageType) {
            // only these message types may take a cached HeapMessage
            case '\u0002':
            case '\u0c07':
            case '\u2100':
            case '\u210b':
                synchronized (cachedHeapMessagesLock) {
                    if (cachedHeapMessagesCount > 0) {
                        cachedHeapMessage = cachedHeapMessages[cachedHeapMessagesCount - 1];
                        if (cachedHeapMessage.getMessage().length >= messageSize) {
                            cachedHeapMessagesCount -= 1;
                            cachedHeapMessages[cachedHeapMessagesCount] = null;
                            cachedHeapMessage.reset();
                            cachedHeapMessage.setMessageType(messageType);
                            return cachedHeapMessage;
                        }
                    }
                }
                return new HeapMessage(messageSize, false);
            default:
                return new HeapMessage(messageSize, false);
        }
    }

    /**
     * Indicates that the HeapMessage object can be cached and further used, see {@link #createHeapMessage}
     * @param heapMessage ready to be released HeapMessage object
     */
    public void disposeHeapMessage(HeapMessage heapMessage) {
        if (heapMessage.getMessage().length < byteArraySize) {
            return;
        }

        synchronized (cachedHeapMessagesLock) {
            if (cachedHeapMessagesCount < poolSize) {
                cachedHeapMessages[cachedHeapMessagesCount++] = heapMessage;
            }
        }
    }

    private final int poolSize;
    private final int byteArraySize;
    private final HeapMessage[] cachedHeapMessages;
    private Object cachedHeapMessagesLock = new Object();
    private int cachedHeapMessagesCount;
}
