/*
 * Subclasses the com.igexin.sdk PushService without adding or overriding anything, so all
 * behaviour comes from that class.
 */
package cn.quabevio.getui;

import com.igexin.sdk.PushService;

public class PatooPushService extends PushService {
}
