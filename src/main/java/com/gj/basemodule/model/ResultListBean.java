/*
 * The same envelope as Result, with the frame's data read as a list.
 */
package com.gj.basemodule.model;

import java.util.List;

/** A socket frame whose data is a list. */
public class ResultListBean<T> extends Result {
    public List<T> data;
}
