/*
 * Lists the three push services the code distinguishes: FCM, PUSH_KIT, MI_PUSH.
 */
package push;

public enum PushService {
    FCM,
    PUSH_KIT,
    MI_PUSH
}
