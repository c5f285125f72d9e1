/*
 * Stand-in for the host's business event plug-in: the event service calls handleEvent once per
 * event.
 */
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    /** The default result: nothing for the event service to act on. */
    default Object handleEvent(KDBizEvent evt) {
        return null;
    }
}
