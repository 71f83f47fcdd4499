// Stands in for the messaging framework's IComponent: what an end point hands the messages addressed to one of its ports.
package com.ralnotro.middleware.system;

import com.ralnotro.middleware.StatusCode;

public interface IComponent
{
    /** A message nobody asked for: a push from a server, a break, a statistics tick. */
    StatusCode onMessage(HeapMessage message);

    StatusCode onRequest(HeapMessage message);

    /** A reply to a request that the component posted. */
    StatusCode onResponse(HeapMessage message);
}
