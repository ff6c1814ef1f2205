/*
 * Dispatches Bundle-carrying messages to one of three static helpers on o, passing the owner
 * captured at construction, and drops every other message code.
 */
package com.huawei.hms.update.e;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

// Forwards messages 101-103 with their Bundle payload to the owning instance.
class p extends Handler
{
    final o a;

    p(o owner)
    {
        super();
        a = owner;
    }

    public void handleMessage(Message message)
    {
        // The cast runs before the message code is checked, so every message sent here must carry
        // a Bundle or null as obj.
        Bundle bundle = (Bundle)message.obj;
        switch(message.what)
        {
        default:
            return;

        case 101:
            o.access$5500(a, bundle);
            break;

        case 102:
            o.access$7700(a, bundle);
            break;

        case 103:
            o.access$7800(a, bundle);
            break;
        }
    }
}
