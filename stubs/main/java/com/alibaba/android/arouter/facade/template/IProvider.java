/*
 * Stand-in for ARouter (com.alibaba:arouter-api): see launcher/ARouter.java.
 */
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

/** A service reached through ARouter.navigation(Class). */
public interface IProvider {
    void init(Context context);
}
