package com.landalia.entity;

import java.io.Serializable;

/** A Facebook login: the Facebook user id and the name shown to the user. */
public class FBLoginResult implements Serializable {
    public String id;
    public String name;
}
