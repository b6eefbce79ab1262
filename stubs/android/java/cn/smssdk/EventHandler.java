/* Stand-in for the MobTech SMS SDK's EventHandler (not served by any registry): the callback SMSSDK answers through. */
package cn.smssdk;

public class EventHandler {

    /** 短信服务的回答：event 为 SMSSDK.EVENT_*，result 为 SMSSDK.RESULT_*，出错时 data 为 Throwable */
    public void afterEvent(int event, int result, Object data) {
    }
}
