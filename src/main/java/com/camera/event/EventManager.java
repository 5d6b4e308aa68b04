/*
 * A process-wide singleton that keeps registered Event objects in a Vector. It passes each
 * addEvent, alarmEvent or backEvent call to every one of them in registration order, on the
 * caller's thread.
 */
package com.camera.event;

import com.renretia.camManager.BCamera;

import java.util.Vector;

public class EventManager {
    private static EventManager instance = null;
    /**
     * Duplicates are kept: an Event registered twice gets each broadcast twice, and one remove
     * call drops only one copy.
     */
    private Vector<Event> events = new Vector<>();

    public void registerEventListener(Event event) {
        events.add(event);
    }

    /**
     * 注销监听事件
     *
     * @param event
     *            事件类
     */
    public void unRegisterEventListener(Event event) {
        events.remove(event);
    }

    private static synchronized void initEventManager() {
        if (instance == null) {
            instance = new EventManager();
        }
    }

    /**
     * 获取EventManager实例
     */
    public static EventManager getEventManager() {
        // The unlocked check skips the lock once an instance exists. initEventManager checks again
        // under the class lock before creating one.
        if (instance == null) {
            initEventManager();
        }
        return instance;
    }

    public void addEvent() {
        for (Event event : events) {
            event.addEvent();
        }
    }

    public void alarmEvent(BCamera bean, String msg, int tag) {
        for (Event event : events) {
            event.alarmEvent(bean, msg, tag);
        }
    }

    public void backEvent() {
        for (Event event : events) {
            event.backEvent();
        }
    }
}
