// Stand-in for the Weibo SDK's WeiboException: no Weibo service here, so the stand-ins never throw it.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
