// Stands in for the messaging framework's IHeapMessageFactory: where an application takes the messages it receives.
package com.ralnotro.middleware.system;

public interface IHeapMessageFactory
{
    HeapMessage createHeapMessage(char messageType, int messageSize);
}
