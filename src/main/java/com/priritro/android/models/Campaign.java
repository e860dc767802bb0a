package com.priritro.android.models;

import com.google.gson.u.a;
import com.google.gson.u.c;

/**
 * beginAt and endAt are kept as raw strings and are not parsed here.
 */
public class Campaign {
    @a
    @c("id")
    public int id;
    @a
    @c("code")
    public String code;
    @a
    @c("title")
    public String title;
    @a
    @c("description")
    public String description;
    @a
    @c("active")
    public boolean active;
    @a
    @c("begin_at")
    public String beginAt;
    @a
    @c("end_at")
    public String endAt;
}
