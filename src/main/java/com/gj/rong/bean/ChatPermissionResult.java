/*
 * Gson maps both fields by their SerializedName keys, so renaming a field leaves the JSON mapping
 * intact.
 */
package com.gj.rong.bean;

import com.google.gson.annotations.SerializedName;

/** Whether the user may chat with a partner; when not, the server's reason. */
public class ChatPermissionResult {
    @SerializedName("isHaveChatPrivilege")
    public boolean isHaveChatPrivilege;
    @SerializedName("message")
    public String message;
}
