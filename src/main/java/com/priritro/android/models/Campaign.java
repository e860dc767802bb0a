/*
 * Gson model of a campaign with id, code, title, description, active flag and begin and end times,
 * every field marked @Expose.
 */
package com.priritro.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Campaign {
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("code")
    public String code;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("active")
    public boolean active;
    /**
     * Begin and end stay as the server's strings; nothing here parses them as dates.
     */
    @Expose
    @SerializedName("begin_at")
    public String beginAt;
    @Expose
    @SerializedName("end_at")
    public String endAt;
}
