/*
 * Subclasses JPush's JCommonService without adding members, inheriting all its behavior.
 */
package com.jalrelix.android.receiver;

import cn.jpush.android.service.JCommonService;

public class MyJpushServer extends JCommonService {

}
