package com.camera.bean;

import java.io.Serializable;

/**
 * Base of the beans kept in the object cache (ListEntity elements).
 */
public class Entity implements Serializable {
    /**
     * A fixed serialVersionUID keeps cached objects readable across compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
}
