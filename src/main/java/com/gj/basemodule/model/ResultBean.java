/*
 * Generic subtype that carries one typed payload beside the envelope fields.
 */
package com.gj.basemodule.model;

/** A socket frame whose data is one object. */
public class ResultBean<T> extends Result {
    public T data;
}
