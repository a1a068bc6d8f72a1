package indi.shengl.http;

import cn.finalteam.okhttpfinal.HttpCycleContext;

/**
 * 页面的网络请求生命周期：实现者以 getHttpTaskKey() 标识自己的请求，页面销毁时按这个 key 取消。
 */
public interface MyHttpCycleContext extends HttpCycleContext {
}
