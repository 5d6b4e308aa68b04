/*
 * An EventListener with empty bodies, so subclasses override only the callbacks they need.
 */
package com.camera.event;

import com.renretia.camManager.BCamera;

public class Event implements EventListener{
    @Override
    public void addEvent() {

    }

    @Override
    public void backEvent() {

    }

    @Override
    public void alarmEvent(BCamera bean, String msg, int tag) {

    }
}
