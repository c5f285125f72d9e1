/*
 * Stand-in for the host's multi-language text: language name to text, written {"zh_CN": "..."} in
 * the data.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> {

    /** The text in the request's language, else in zh_CN. */
    public String getLocaleValue() {
        RequestContext context = RequestContext.get();
        String lang = context == null || context.getLang() == null ? "zh_CN" : context.getLang().name();
        return containsKey(lang) ? get(lang) : get("zh_CN");
    }
}
