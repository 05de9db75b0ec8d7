package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng share SDK's request types.
 */
public enum RequestType {
    SOCIAL
}
