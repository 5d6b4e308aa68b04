/*
 * Declares a serializable container of Entity subtypes that exposes its items as a List.
 */
package com.camera.bean;

import java.io.Serializable;
import java.util.List;

public interface ListEntity<T extends Entity> extends Serializable{
	public List<T> getList();
}
