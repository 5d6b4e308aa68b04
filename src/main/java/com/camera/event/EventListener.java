/*
 * The callbacks EventManager broadcasts to every registered listener.
 */
package com.camera.event;

import com.renretia.camManager.BCamera;

public interface EventListener {
    void addEvent();
    void backEvent();
    void alarmEvent(BCamera bean, String msg, int tag);
}
