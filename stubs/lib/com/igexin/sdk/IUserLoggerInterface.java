/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves: the log sink interface.
 */
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String s);
}
