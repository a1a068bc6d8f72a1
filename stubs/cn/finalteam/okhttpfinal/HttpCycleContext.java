/** Stand-in for okhttpfinal's HttpCycleContext (okhttpfinal is not served): names the group a request belongs to. */
package cn.finalteam.okhttpfinal;

public interface HttpCycleContext {
    String getHttpTaskKey();
}
