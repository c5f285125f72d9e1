/*
 * Stand-in for the host's resource manager: the given text is the text in every language here.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
