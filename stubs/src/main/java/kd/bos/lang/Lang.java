/*
 * Stand-in for the host's request languages.
 */
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US
}
