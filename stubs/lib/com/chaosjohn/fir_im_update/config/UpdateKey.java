/*
 * Stand-in for the fir.im update library's UpdateKey (com.chaosjohn.fir_im_update), which no
 * registry serves: the fir.im account settings the app sets at start.
 */
package com.chaosjohn.fir_im_update.config;

public class UpdateKey {
    public static String API_TOKEN = "";
    public static String APP_ID = "";
}
